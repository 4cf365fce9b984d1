/*
 * Builds and drives the on-screen tile for one CategoryPicture. The constructor decodes the
 * picture's image once, from the app's assets when the picture is persistent and from the app's
 * private files otherwise. getThumbnailView inflates the tile, binds its widgets, shows the name,
 * favorite and synchronized state, and sends every button press to the PictureThumbnailInterface
 * listener. The checked, highlighted and selected flags are kept in fields and turned into visuals
 * by redrawView. The setters that touch widgets use views bound in getThumbnailView, so that
 * method must run before them.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

/**
 *
 * Thumbnail element for the picture category view
 *
 */
public class PictureThumbnail {
    /**
     * One of three display flags that redrawView combines; selected takes priority over highlited,
     * which takes priority over the plain background.
     */
    private boolean selected = false;
    private boolean checked;
    private boolean highlited = false;
    private ImageView mainIcon;
    private ImageView loadedMarker;
    private BitmapDrawable icon;
    private TextView thumbname;
    private ImageButton garbageButton;
    private ImageButton paintButton;
    private ImageButton eyeButton;
    private ImageButton favButton;
    private boolean favorited;
    private View view;
    /**
     * Bitmap shown on the favorite button when the picture is favorited; favIconPass is shown
     * otherwise.
     */
    private Bitmap favIconAct;
    private Bitmap favIconPass;
    private LinearLayout toolLayout;
    private CategoryPicture picture;
    private AppCompatActivity activity;
    private PictureThumbnailInterface listener;
    /**
     * Copied from the picture in getThumbnailView, so getPictureID returns 0 until a view has been
     * built.
     */
    private int pictID;

    /**
     * The image is decoded here, before any view exists; if loading fails, icon stays null and the
     * tile keeps the image from its layout.
     */
    public PictureThumbnail(AppCompatActivity activity, AssetManager manager, CategoryPicture pict, PictureThumbnailInterface listener, Bitmap favIcon1, Bitmap favIcon2)
    {
        this.activity = activity;
        picture = pict;
        favIconAct = favIcon1;
        favIconPass = favIcon2;
        this.listener = listener;
        checked = false;

        // Load the picture bitmap (if possible with error detection)
        if (picture.isPersistent()) {
            try {
                InputStream stream = manager.open(picture.getPath());
                // The drawable decodes the whole stream when it is built, so the stream can be
                // closed right after; disabling filtering keeps pixel edges hard when the image is
                // scaled.
                icon = new BitmapDrawable(stream);
                icon.setFilterBitmap(false);
                stream.close();
            } catch (IOException e) {
                icon = null;
            }
        } else {
            try {
                // Non-persistent pictures are files in the app's private storage, opened by the
                // name stored as their path.
                FileInputStream stream = this.activity.openFileInput(picture.getPath());
                icon = new BitmapDrawable(stream);
                icon.setFilterBitmap(false);
                stream.close();
            } catch (IOException e) {
                Logger.INSTANCE.e(" Own storage error :" + picture.getPath() + "not found, or error");
            }
        }
    }

    public View getThumbnailView(LayoutInflater layoutInflator, ViewGroup root)
    {
        // Each call inflates a new view and rebinds every widget field, so later setter calls
        // affect only the most recently built view.
        view = layoutInflator.inflate(R.layout.thumbnail_layout, null);
        loadedMarker = (ImageView)view.findViewById(R.id.thumbcheck);
        mainIcon = (ImageView)view.findViewById(R.id.thumbnailimage);
        garbageButton = (ImageButton)view.findViewById(R.id.thumbgarbbutton);
        eyeButton = (ImageButton)view.findViewById(R.id.thumbeyebutton);
        paintButton = (ImageButton)view.findViewById(R.id.thumbpaintbbutton);
        favButton = (ImageButton)view.findViewById(R.id.thumbfavorbutton);
        toolLayout = (LinearLayout)view.findViewById(R.id.thtoollayout);
        thumbname = (TextView)view.findViewById(R.id.thumbname);

        thumbname.setText(picture.getName());
        pictID = picture.getID();

        if (icon != null)
            mainIcon.setImageDrawable(icon);

        updateFavoriteIcon();

        // The check marker is visible only for pictures that are synchronized.
        setLoadedToDevice(picture.isSynchronized());

        // SET UP INTERACTIONS
        mainIcon.setOnClickListener(view -> listener.setChecked(picture));

        // Method to handle the fav button press
        favButton.setOnClickListener(view -> {
            // While the listener reports select mode 1, the favorite button does nothing; the mode
            // check is skipped when no listener is set.
            if (listener != null)
                if (listener.getSelectMode() == 1)
                    return;

            // The listener decides whether the favorite state changes; the thumbnail never sets it
            // on the picture itself.
            if (picture.isFavorited())
                listener.tryToUnfavorite(picture);
            else
                listener.tryToFavorite(picture);
            // The state is read back after the listener call, so the icon shows the actual result,
            // including a refused request.
            setFavoriteIcon(picture.isFavorited());
        });

        // Method to handle the eye button press
        eyeButton.setOnClickListener(view -> listener.tryToView(picture));

        // Method to handle the eraser (garbage) button press
        garbageButton.setOnClickListener(view -> listener.tryToErase(picture));

        // Method to handle the paint button press
        paintButton.setOnClickListener(view -> listener.tryToPaint(picture));

        // Clipping to the outline makes the image and the tool bar follow the shape of their
        // backgrounds.
        mainIcon.setClipToOutline(true);
        toolLayout.setClipToOutline(true);

        // Make sure it is hilighted if appropriate
        if (picture.isSynchronized()) {
            // Only the picture that SynchronizedPictures reports as current starts out
            // highlighted.
            if (SynchronizedPictures.getCurrent() == picture.getID())
                setHilighted(true);
        }

        // Applies the current flags to the newly bound widgets, since the fields may have been set
        // before this view existed.
        redrawView();
        return view;
    }

    //region GETTERS AND SETTERS

    /**
     * Updates the favorite icon based on current has status
     */
    public void updateFavoriteIcon()  {
        // The icon is re-read from the picture, so calling this after an outside change brings the
        // button up to date.
        setFavoriteIcon(picture.isFavorited());
        view.invalidate();
    }

    private void setFavoriteIcon(boolean favorited) {
        if (favorited)
            favButton.setImageBitmap(favIconAct);
        else
            favButton.setImageBitmap(favIconPass);
    }


    public int getPictureID () {
        return pictID;
    }

    public CategoryPicture getPicture() {
        return picture;
    }

    /**
     * When checked, redrawView shows the tool bar and draws the image at half opacity.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        redrawView();
    }

    /**
     * The marker is made INVISIBLE rather than GONE, so the tile layout keeps the same size either
     * way.
     */
    public void setLoadedToDevice(boolean sync)
    {
        if (sync) {
            loadedMarker.setVisibility(View.VISIBLE);
        } else {
            loadedMarker.setVisibility(View.INVISIBLE);
        }
    }

    public void setHilighted(boolean hilited) {
        highlited = hilited;
        redrawView();
    }

    /**
     * The tool bar and opacity are reset at once, and redrawView then applies the selected
     * background, which overrides the checked look.
     */
    public void setSelected(boolean select) {
        selected = select;
        toolLayout.setVisibility(View.INVISIBLE);
        mainIcon.setAlpha(1.0f);
        redrawView();
    }

    /**
     * The steps run in priority order, each later one overwriting the earlier: plain background,
     * then highlight, then selection. For example, checked plus selected gives the selected
     * background, hidden tools and full opacity.
     */
    private void redrawView() {
        if (checked)
        {
            toolLayout.setVisibility(View.VISIBLE);
            mainIcon.setAlpha(0.5f);
        } else {
            toolLayout.setVisibility(View.INVISIBLE);
            mainIcon.setAlpha(1.0f);
        }

        mainIcon.setBackgroundResource(R.drawable.thumbnailbg);

        if (highlited) {
            mainIcon.setBackgroundResource(R.drawable.thumbnailbgact);
        }

        if (selected) {
            mainIcon.setBackgroundResource(R.drawable.thumbnailbgsel);
            toolLayout.setVisibility(View.INVISIBLE);
            mainIcon.setAlpha(1.0f);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Disabling the favorite button blocks its click listener but leaves the icon as it is.
     */
    public void setFavActive(boolean favActive){
        favButton.setEnabled(favActive);
    }

    /**
     * Callbacks by which the thumbnail passes every user action, each with its picture, to the
     * screen that owns it.
     */
    public interface PictureThumbnailInterface {
        int getSelectMode();
        void viewNotifMaxItem();
        void setChecked(CategoryPicture picture);
        void tryToFavorite(CategoryPicture picture);
        void tryToUnfavorite(CategoryPicture picture);
        void tryToPaint(CategoryPicture picture);
        void tryToView(CategoryPicture picture);
        void tryToErase(CategoryPicture picture);
    }
}
