/*
 * List adapter that shows pictures as rows with an image, a "Display" label and a check mark on
 * the selected one. It reads from its own ArrayList, set with setPictures, and overrides getCount
 * and getItem to use it. For each row, getView loads the bitmap from assets or private storage,
 * marks the row whose name matches selectedName ignoring case, and highlights the synchronized
 * picture that is current.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.SynchronizedPictures;
import com.fenvevo.fenvevo2.utils.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PicturesListAdapter extends ArrayAdapter<CategoryPicture> {

    private final AppCompatActivity activity;
    private ViewGroup container;
    /**
     * This list, not ArrayAdapter's internal storage, is what the list shows.
     */
    private ArrayList<CategoryPicture> pictures;
    private String selectedName = "";

    /**
     * Hold the widgets of the row that was built last; each getView overwrites them.
     */
    private ImageView icon;
    private ImageView gb;
    private TextView name;
    private LinearLayout mainLayout;


    public PicturesListAdapter(AppCompatActivity activity, ViewGroup container) {
        super (activity, R.layout.thumbnail_list_item_layout);

        this.activity = activity;
        this.container = container;
        pictures = new ArrayList<>();
    }

    public void setPictures(ArrayList<CategoryPicture> pictures) {
        // The caller's list is stored as is, not copied, so later changes to it show up in the
        // adapter.
        this.pictures = pictures;
    }

    public void setSelectedName(String name) {
        selectedName = name;
    }

    /**
     * Linear search returning the first case-insensitive name match, or -1. For example,
     * selectedName "sunset" with names ["Sea", "SUNSET"] returns 1.
     */
    public int getSelectedPosition() {
        if (selectedName == null)
            return -1;
        else {
            for (int i = 0; i < pictures.size(); i++) {
                if (pictures.get(i).getName().equalsIgnoreCase(selectedName))
                    return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so the recycled convertView from the framework is
        // not reused.
        convertView = activity.getLayoutInflater().inflate(R.layout.thumbnail_list_item_layout, null);

        mainLayout = convertView.findViewById(R.id.thumblistitemlayout);
        icon = convertView.findViewById(R.id.thicon);
        name = convertView.findViewById(R.id.catnamelist);
        gb = convertView.findViewById(R.id.gb);

        // Load the image from corresponding place
        CategoryPicture pict = getItem(position);
        // The bitmap is decoded again each time a row is built; if decoding returns null, the icon
        // keeps its layout image.
        InputStream stream;
        try {
            // Load the bitmap from asset if it is assets otherwise from memory
            if (pict.isPersistent()) {
                stream = activity.getAssets().open(pict.getPath());
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
            } else {
                FileInputStream inStream = activity.openFileInput(pict.getPath());
                Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                inStream.close();
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
            }
        } catch (IOException e) {
            // On a read failure the row is still returned, showing its name and check mark.
            Logger.INSTANCE.e("PictureListadapter IOException");
        }

        // Add the green check if it is the selected one
        if (pict.getName().equalsIgnoreCase(selectedName))
            gb.setImageResource(R.drawable.ic_check);
        else
            gb.setImageBitmap(null);

        // The label is the picture name prefixed with "Display ".
        name.setText("Display " + pict.getName());

        // The text is white in both branches; only a synchronized picture that is current also
        // gets the active background on its icon.
        if (pict.isSynchronized()) {
            name.setTextColor(0xffffffff);
            if (SynchronizedPictures.getCurrent() == pict.getID()) {
                icon.setBackgroundResource(R.drawable.thumbnailbgact);
            }
        }
        else
            name.setTextColor(0xffffffff);

        return convertView;
    }

    /**
     * Fenvevo notifies change to Android
     */
    private void notifyChanged() {
        notifyDataSetChanged();
    }

    /**
     * Return the size of the list
     * @return
     */
    public int getCount() {
        // Overridden so the list's size comes from the adapter's own list.
        return pictures.size();
    }

    /**
     * Return a picture on the list.
     * @param position
     * @return
     */
    public CategoryPicture getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return pictures.get(position);
    }
}
