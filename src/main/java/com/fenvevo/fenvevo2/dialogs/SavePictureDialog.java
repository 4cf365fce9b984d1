/*
 * Shows a preview of one or more bitmaps with a name field, a favourites toggle, and share, save
 * and cancel buttons. With several frames and the GIF type, a background thread cycles the preview
 * every gifSpeed milliseconds until onDestroy clears runGIF; otherwise the first bitmap is shown
 * as a still image. Save needs a non-blank name not already used by a picture in My Drawings, My
 * GIFs or My QR Codes. It then hands the favourites state, type and name to the listener and
 * dismisses. Share writes every frame to MediaStore and sends the resulting URIs through a
 * chooser.
 */
package com.fenvevo.fenvevo2.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.category.Category;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SavePictureDialog extends DialogFragment {

    /**
     * Type codes for typeTitle; they choose the dialog title and are passed back unchanged to the
     * listener.
     */
    public static final int IMAGE_TITLE = 0;
    public static final int GIF_TITLE = 1;
    public static final int QR_TITLE = 2;

    private int typeTitle = 0;

    private ArrayList<Bitmap> bitmaps;

    private SavePictureListener listener;

    private TextView title;

    private ImageView pictureImage;

    private Activity activity;

    /**
     * Delay between preview frames, in milliseconds, passed to Thread.sleep.
     */
    private int gifSpeed;

    private PersistentAssetStorage storage;

    /**
     * Loop flag for the preview thread; it is set true before the thread starts and false in
     * onDestroy.
     */
    private boolean runGIF;

    private LinearLayout favoritesBtn;

    private LinearLayout shareBtn;

    private EditText saveEditText;


    /**
     * bitmaps must be non-null, since its size is logged here, and must hold at least one bitmap
     * for the preview.
     */
    public SavePictureDialog(Activity activity, PersistentAssetStorage storage, ArrayList<Bitmap> bitmaps,int gifSpeed, int typeTitle, SavePictureListener listener) {
        this.activity = activity;
        this.storage = storage;
        this.bitmaps = bitmaps;
        this.gifSpeed = gifSpeed;
        this.typeTitle = typeTitle;
        this.listener = listener;
        Log.d("save_log", "SavePictureDialog: number slides = " +bitmaps.size());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Opens the keyboard with the dialog, since the name field takes focus in onCreateView.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.getWindow().setGravity(Gravity.CENTER);

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        relativeLayout.setLayoutParams(relativeLayoutParams);
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_save_picture, container, false);

        saveEditText = view.findViewById(R.id.input_text);
        saveEditText.requestFocus();
        pictureImage = view.findViewById(R.id.picture_image);

        title = view.findViewById(R.id.title);
        String tstr;

        // Animation needs both more than one frame and the GIF type; a GIF with a single frame
        // takes the still branch.
        if(bitmaps.size() > 1 && typeTitle == GIF_TITLE){
            runGIF = true;
            tstr = getString(R.string.save_gif);

            // cycles through the frames until the dialog is destroyed
            Thread thread = new Thread(() -> {

                    while(runGIF) {
                        for (int i = 0; i < bitmaps.size(); i++) {
                            if (i >= bitmaps.size())
                                i = 0;

                            Bitmap gifImg = bitmaps.get(i);
                            // Filtering is turned off so scaled frames keep hard pixel edges
                            // instead of being smoothed.
                            final BitmapDrawable drawable = new BitmapDrawable(gifImg);
                            drawable.setFilterBitmap(false);

                            // Views may only be changed on the UI thread, so each frame is posted
                            // there.
                            activity.runOnUiThread(() -> pictureImage.setImageDrawable(drawable));

                            try {
                                // An interrupt only cuts the current wait short; the loop keeps
                                // going while runGIF is true.
                                Thread.currentThread().sleep(gifSpeed);
                            } catch (InterruptedException e) {
                            }

                        }
                    }
            });

            thread.start();

        }else {
            String stringRId = getString(R.string.save_image);

            // GIF_TITLE gets the GIF title, any other type than IMAGE_TITLE gets the QR title here.
            tstr = getString(typeTitle == GIF_TITLE ? R.string.save_gif : typeTitle != IMAGE_TITLE ? R.string.save_qr : R.string.save_image);

            Bitmap imgPicture = bitmaps.get(0);
            final BitmapDrawable drawable = new BitmapDrawable(imgPicture);
            drawable.setFilterBitmap(false);
            pictureImage.setImageDrawable(drawable);
        }

        title.setText(tstr);

        favoritesBtn = view.findViewById(R.id.favoritesBtn);
        // The toggle keeps its state only in the view's selected flag, which Save reads and passes
        // as the listener's isPrivate argument.
        favoritesBtn.setOnClickListener(v -> {
            favoritesBtn.setSelected(!favoritesBtn.isSelected());
        });

        shareBtn = view.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(v -> {
            sharedPicture();
        });

        Button saveBtn = view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(v -> {
            // The blank check trims the text, but the uniqueness check and the listener get the
            // text as typed, spaces included.
            if(saveEditText.getText().toString().trim().length() > 0){
                boolean isUniq = checkFileName(saveEditText.getText().toString());
                if(isUniq) {
                    listener.onSavePictureClick(favoritesBtn.isSelected(), typeTitle, saveEditText.getText().toString());
                    this.dismiss();
                } else
                    App.Companion.viewToast(activity, R.string.name_already_exists_for_picture);

            } else
                Toast.makeText(getActivity(), R.string.image_name_required, Toast.LENGTH_SHORT).show();
        });

        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(v -> {
            this.dismiss();
        });

        return view;
    }

    /**
     * Returns false when name equals, case-sensitively, any picture name in a category called My
     * Drawings, My GIFs or My QR Codes. Category names are trimmed and compared ignoring case.
     * Pictures in other categories do not count.
     */
    private boolean checkFileName(String name) {
        List<Category> categories = storage.getCategoriesList();
        List<String> fileNames = new ArrayList<>();

        for (Category c : storage.getCategoriesList()){
            if(c.getName().trim().equalsIgnoreCase("My Drawings") || c.getName().trim().equalsIgnoreCase("My GIFs") || c.getName().trim().equalsIgnoreCase("My QR Codes")){
                for(CategoryPicture pict : c.getPictures()){
                    fileNames.add(pict.getName());
                }

            }
        }

        for (String scatNames : fileNames){
            if(scatNames.equals(name))
                return false;
        }

        return true;
    }

    /**
     * Adds each frame to MediaStore as a JPEG at quality 100, written through the URI MediaStore
     * gives. All the URIs go out in one ACTION_SEND_MULTIPLE chooser.
     */
    private void sharedPicture() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        List<Uri> images = new ArrayList<>();

        for(Bitmap bitmap : this.bitmaps){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            String picName = "fenvevo" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            try {
                ContentValues values = new ContentValues(2);
                values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, picName);
                Uri image = activity.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // If writing fails, the MediaStore row just inserted is deleted and the error is
                // rethrown to the outer catch, which logs it; that frame is then left out of the
                // share.
                try (OutputStream fo = activity.getContentResolver().openOutputStream(image)) {
                    fo.write(stream.toByteArray());
                } catch (IOException e) {
                    activity.getContentResolver().delete(image, null, null);
                    throw e;
                }
                images.add(image);

            } catch (IOException e) {
                Log.e("share_picture_log", "onCreateView: ", e);
            }

            Log.d("share_picture_log", "sharedPicture: " + picName);
        }


        // Every frame is a JPEG, so one MIME type covers the list; an empty list still opens the
        // chooser.
        intent.setType("image/jpeg");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) images);
        startActivity(Intent.createChooser(intent, activity.getString(R.string.share_picture)));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preview thread checks this only after each full pass through the frames, so it may
        // run up to one more cycle.
        this.runGIF = false;
    }


    /**
     * isPrivate carries the favourites toggle state; type is the typeTitle given to the
     * constructor.
     */
    public interface SavePictureListener{
        void onSavePictureClick(boolean isPrivate, int type, String name);
    }

}
