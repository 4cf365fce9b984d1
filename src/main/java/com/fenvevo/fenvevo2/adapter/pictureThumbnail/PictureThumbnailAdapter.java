/*
 * Fills a RecyclerView grid with picture thumbnails from a list of CategoryPicture objects. Each
 * image is read from app assets when the picture is persistent, otherwise from the app's private
 * files, and GIF pictures cycle through their frame files on a per-cell CountDownTimer. The click
 * handlers set up in onBindViewHolder change flags on the shared CategoryPicture objects (checked,
 * selected, favorited, highlighted), report to the PictureThumbnailInterface listener, then redraw
 * every cell through notifyList. selectMode picks between single-pick mode (0) and multi-select
 * mode, which is capped at ten pictures. Timers are cancelled on detach and restarted on attach.
 */
package com.fenvevo.fenvevo2.adapter.pictureThumbnail;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.data.config.Config;
import com.fenvevo.fenvevo2.utils.Logger;
import com.fenvevo.fenvevo2.visualcomponents.PictureThumbnail;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureThumbnailAdapter extends RecyclerView.Adapter<PictureThumbnailAdapter.ViewHolder> {
    /**
     * Cap enforced in the multi-select branch of the content click handler; deselecting still
     * works once the cap is reached.
     */
    private static final int MAX_SELECTED_PICTURE = 10;
    private Activity activity;
    private List<Runnable> gifList = new ArrayList<>();
    private List<CategoryPicture> pictureList;
    /**
     * One {gif size, position} pair per picture, built by setGifPositionList; notifyList sets the
     * second element of every pair back to 0.
     */
    private List<int[]> gifPositionList;
    /**
     * Like the two lists below, sized to the picture list and filled with false by
     * setGifPositionList.
     */
    private List<Boolean> checkList;
    private List<Boolean> highlitedList;
    private List<Boolean> selectedList;
    private PictureThumbnail.PictureThumbnailInterface listener;
    /**
     * Set to the RecyclerView in onCreateViewHolder; onBindViewHolder reads its width to size each
     * cell, so binding depends on a holder having been created first.
     */
    private ViewGroup container;
    /**
     * 0 sends taps to the single-pick branch of the content click handler; any other value takes
     * the multi-select branch.
     */
    private int selectMode = 0;
    /**
     * Set by the content click handler when a cell has been tapped more than once before its 200
     * ms check runs.
     */
    private boolean isDoubleClick = false;
    private RxDeviceConnector rxConnector;
    private Handler doubleClickHandler = new Handler();
    private Runnable doubleClickRunnable = () -> isDoubleClick = false;
    private int pictureClickId = 0;

    public PictureThumbnailAdapter(Activity activity, List<CategoryPicture> pictureList,
                                   PictureThumbnail.PictureThumbnailInterface listener) {
        this.pictureList = pictureList;
        this.listener = listener;
        this.activity = activity;
        // Supplies the id of the picture currently on the device, which decides which synchronized
        // thumbnail is highlighted.
        rxConnector = App.Companion.getRxDeviceConnector();
        // Builds the side lists so they have one entry per picture from the start.
        setGifPositionList(pictureList);
    }

    public List<CategoryPicture> getPictureList() {
        return pictureList;
    }

    /**
     * Rebuilds the side lists for the new pictures but does not notify the RecyclerView; the
     * caller has to refresh the view itself.
     */
    public void setPictureList(List<CategoryPicture> pictureList) {
        this.pictureList = pictureList;
        setGifPositionList(pictureList);
    }

    /**
     * Replaces all four side lists rather than appending, so their size and order always follow
     * the given list; an empty list yields four empty lists.
     */
    private void setGifPositionList(List<CategoryPicture> pictureList) {
        this.gifPositionList = new ArrayList<>();
        this.checkList = new ArrayList<>();
        this.highlitedList = new ArrayList<>();
        this.selectedList = new ArrayList<>();
        for (CategoryPicture cp : pictureList) {
            int[] value = new int[]{cp.getGifSize(), 0};
            this.gifPositionList.add(value);
            this.checkList.add(false);
            this.highlitedList.add(false);
            this.selectedList.add(false);
        }
    }

    /**
     * Mode 1 clears only the checked flags and keeps existing selections; any other mode clears
     * both selected and checked, so leaving multi-select drops the selection. Both paths redraw
     * every cell.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        if (selectMode == 1) {
            for (int i = 0; i < pictureList.size(); i++) {
                CategoryPicture cp = pictureList.get(i);
                cp.setChecked(false);
                pictureList.set(i, cp);
            }
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < pictureList.size(); i++) {
                CategoryPicture cp = pictureList.get(i);
                cp.setSelected(false);
                cp.setChecked(false);
                pictureList.set(i, cp);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumbnail_layout, parent, false);
        this.container = parent;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PictureThumbnailAdapter.ViewHolder holder, int listPosition) {
        CategoryPicture picture = this.pictureList.get(listPosition);

        ViewGroup.LayoutParams params = holder.contentLayout.getLayoutParams();
        params.height = params.width;
        // The cell becomes a square half the grid's width; for a 1080 px wide RecyclerView that is
        // 540 x 540, and the int cast truncates, so 1081 px also gives 540.
        holder.contentLayout.setLayoutParams(new ViewGroup.LayoutParams((int) (container.getWidth() * 0.5), (int) (container.getWidth() * 0.5)));

        AssetManager assManager = activity.getAssets();


        holder.thumbname.setText(picture.getName());

        // A recycled holder can still carry the timer of the picture it showed before; cancelling
        // it keeps two animations from writing into the same ImageView.
        if (holder.timer != null) {
            holder.timer.cancel();
            holder.timer = null;
        }
        // Still pictures are drawn once here; persistent ones open their path inside the assets,
        // the others open the same kind of path in the app's private files.
        if (!picture.isGIF()) {
            if (picture.isPersistent()) {
                try {
                    InputStream ims = assManager.open(picture.getPath());

                    BitmapDrawable d = new BitmapDrawable(ims);
                    // Disables bitmap filtering, so when the thumbnail is scaled up its pixels
                    // stay sharp instead of being smoothed.
                    d.setFilterBitmap(false);
                    holder.mainIcon.setImageDrawable(d);
                    ims.close();
                } catch (IOException ex) {

                }
            } else {
                try {
                    FileInputStream is = this.activity.openFileInput(picture.getPath());

                    BitmapDrawable d = new BitmapDrawable(is);
                    d.setFilterBitmap(false);
                    holder.mainIcon.setImageDrawable(d);
                    is.close();
                } catch (IOException e) {
                    Logger.INSTANCE.e(" Own storage error :" + picture.getPath() + "not found, or error");
                }
            }
        } else {
            if (picture.isPersistent()) {
                try {
                    // numberPicture is not reset when a holder is rebound, so the frame index
                    // carries over; if it is past the end of this picture's frames it restarts at
                    // 0, e.g. index 5 with 3 frames becomes 0.
                    int number = holder.numberPicture;
                    if (number >= picture.getGifPaths().size()) {
                        number = 0;
                        holder.numberPicture = 0;
                    }
                    InputStream ims = null;
                    // An IndexOutOfBoundsException on the chosen frame falls back to the first
                    // frame.
                    try {
                        ims = assManager.open(picture.getGifPaths().get(number));
                    } catch (IndexOutOfBoundsException e) {
                        ims = assManager.open(picture.getGifPaths().get(0));
                    }
                    BitmapDrawable d = new BitmapDrawable(ims);
                    d.setFilterBitmap(false);
                    holder.mainIcon.setImageDrawable(d);
                    ims.close();
                } catch (IOException ex) {

                }
            } else {
                try {
                    int number = holder.numberPicture;
                    if (number >= picture.getGifPaths().size()) {
                        number = 0;
                        holder.numberPicture = 0;
                    }
                    FileInputStream is = null;
                    try {
                        is = this.activity.openFileInput(picture.getGifPaths().get(number));
                    } catch (IndexOutOfBoundsException e) {
                        is = this.activity.openFileInput(picture.getGifPaths().get(0));
                    }
                    BitmapDrawable d = new BitmapDrawable(is);
                    d.setFilterBitmap(false);
                    holder.mainIcon.setImageDrawable(d);
                    is.close();

                } catch (IOException e) {
                    Logger.INSTANCE.e(" Own storage error :" + picture.getPath() + "not found, or error");
                }
            }

            // The timer runs for 10,000,000 ms and ticks every Config speedAnimation ms. Each tick
            // draws the frame at numberPicture and then advances the index, wrapping at the end,
            // so with 4 frames it shows 0, 1, 2, 3, 0 and so on.
            holder.timer = new CountDownTimer(10000000, Config.INSTANCE.getSpeedAnimation()) {
                public void onTick(long millisUntilFinished) {
                    // The whole list leaving the window detaches no single cell, so the timer
                    // stops itself here.
                    if (!holder.itemView.isAttachedToWindow()) {
                        cancel();
                        return;
                    }
                    try {
                        if (picture.isPersistent()) {
                            try {
                                InputStream ims = assManager.open(picture.getGifPaths().get(holder.numberPicture));
                                BitmapDrawable d = new BitmapDrawable(ims);
                                d.setFilterBitmap(false);
                                holder.mainIcon.setImageDrawable(d);
                                ims.close();
                            } catch (IOException ex) {

                            }
                        } else {
                            try {
                                FileInputStream is = activity.openFileInput(picture.getGifPaths().get(holder.numberPicture));

                                BitmapDrawable d = new BitmapDrawable(is);
                                d.setFilterBitmap(false);
                                holder.mainIcon.setImageDrawable(d);
                                is.close();

                            } catch (IOException e) {
                                Logger.INSTANCE.e(" Own storage error :" + picture.getPath() + "not found, or error");
                            }
                        }
                        holder.numberPicture++;
                        // Wraps the index so the next tick starts the loop again from the first
                        // frame.
                        if (holder.numberPicture >= picture.getGifPaths().size()) {
                            holder.numberPicture = 0;
                        }
                    } catch (IndexOutOfBoundsException e) {

                    }
                }

                // Nothing happens when the run ends; the animation only resumes when the cell is
                // rebound or reattached, which starts a new run.
                public void onFinish() {
                }
            };
            holder.timer.start();

        }

        if (picture.isFavorited()) {
            holder.favButton.setImageResource(R.drawable.ic_star_dark_active);
        } else {
            holder.favButton.setImageResource(R.drawable.ic_star_dark_passive);
        }


        // In single-pick mode, taps are counted per cell and each tap schedules a check 200 ms
        // later. Two taps 150 ms apart give: the check at 200 ms sees 2 and opens the picture,
        // then resets to 0; the check at 350 ms sees 0 and does nothing. A lone tap sees 1 and
        // toggles the checked state.
        holder.contentLayout.setOnClickListener(view -> {
            if (selectMode == 0) {
                holder.numberClick++;
                isDoubleClick = holder.numberClick > 1;

                new Handler().postDelayed(() -> {
                    if (holder.numberClick == 1) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            CategoryPicture cp = pictureList.get(i);
                            // Entries are matched by ID. The match gets the inverse of the bound
                            // picture's checked flag and every other entry is unchecked, so one
                            // tap moves the check mark from any other picture to this one.
                            if (cp.getID() == picture.getID()) {
                                cp.setChecked(!picture.isChecked());
                                pictureList.set(i, cp);
                            } else {
                                cp.setChecked(false);
                                pictureList.set(i, cp);
                            }
                        }
                        listener.setChecked(picture);
                        notifyList();
                        holder.numberClick = 0;
                    } else if (holder.numberClick >= 2) {
                        listener.tryToView(picture);
                        holder.numberClick = 0;
                    }
                }, 200);

            } else {
                // Counts selections across the whole list. At the cap, tapping an unselected
                // picture only shows the listener's notice, while tapping a selected one still
                // deselects it, e.g. 10 selected becomes 9.
                int counter = 0;

                for (CategoryPicture cp : pictureList) {
                    if (cp.isSelected()) {
                        counter++;
                    }
                }
                if (counter >= MAX_SELECTED_PICTURE && !picture.isSelected()) {
                    listener.viewNotifMaxItem();
                    return;
                }
                // The copy is used only to work out the toggled value; the change itself lands on
                // the bound picture, which is written back at the position it was bound to.
                CategoryPicture cp = new CategoryPicture(picture);
                cp.setSelected(!cp.isSelected());
                picture.setSelected(cp.isSelected());
                pictureList.set(listPosition, picture);
                listener.setChecked(picture);
                notifyList();
            }
        });


        // Favoriting is ignored while the listener reports select mode 1; otherwise the listener
        // is told first, then the local flag flips and all cells are redrawn so the star icon
        // updates.
        holder.favButton.setOnClickListener(v -> {
            if(listener != null && listener.getSelectMode() == 1){
                return;
            }
            if (picture.isFavorited()) {
                this.listener.tryToUnfavorite(picture);
                picture.setFavorited(false);
            } else {
                this.listener.tryToFavorite(picture);
                picture.setFavorited(true);
            }

            notifyList();
        });

        holder.eyeButton.setOnClickListener(view -> {
            this.listener.tryToView(picture);
        });
        // The highlight is cleared before the listener is asked to erase, so the device marker
        // does not stay active on that picture.
        holder.garbageButton.setOnClickListener(view -> {
            picture.setHighlited(false);
            this.listener.tryToErase(picture);
        });

        holder.paintButton.setOnClickListener(view -> {
            this.listener.tryToPaint(picture);
        });

        holder.mainIcon.setClipToOutline(true);
        holder.toolLayout.setClipToOutline(true);

        // Synchronized pictures get the device marker, and only the one whose ID equals the
        // connector's current picture id is highlighted. Unsynchronized pictures keep their
        // highlight flag unchanged here.
        if (picture.isSynchronized()) {
            holder.loadedMarker.setVisibility(View.VISIBLE);
            holder.loadedMarker.setImageResource(R.drawable.ic_menu_device_pass);
            if (rxConnector.getCurrentPictureId() == picture.getID()) {
                picture.setHighlited(true);
            } else {
                picture.setHighlited(false);
            }
            pictureList.set(listPosition, picture);
        }
        // A checked picture shows its tool row and the active frame; otherwise the tools are
        // hidden and the icon is made fully opaque again.
        if (picture.isChecked()) {
            holder.toolLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setBackgroundResource(R.drawable.thumbnailbgact);
        } else {
            holder.toolLayout.setVisibility(View.INVISIBLE);
            holder.imageLayout.setBackgroundResource(R.drawable.thumbnailbgt);
            holder.mainIcon.setAlpha(1f);
        }

        holder.mainIcon.setBackgroundResource(R.drawable.thumbnailbg);
        // The marker icon is chosen from the highlight flag. The final check hides it for any
        // unsynchronized picture, overriding the VISIBLE set above, so a highlighted but
        // unsynchronized picture shows no marker.
        if (picture.isHighlited()) {
            holder.loadedMarker.setVisibility(View.VISIBLE);
            holder.loadedMarker.setImageResource(R.drawable.ic_menu_devices_act);
        }
        if (!picture.isHighlited()) {
            holder.loadedMarker.setImageResource(R.drawable.ic_menu_device_pass);
        }
        if (!picture.isSynchronized()) {
            holder.loadedMarker.setVisibility(View.GONE);
        }
        // Applied last so that selection styling wins over checked styling: active frame, tools
        // hidden.
        if (picture.isSelected()) {
            holder.imageLayout.setBackgroundResource(R.drawable.thumbnailbgact);
            holder.toolLayout.setVisibility(View.INVISIBLE);
            holder.mainIcon.setAlpha(1f);
        }
    }

    /**
     * Resets every stored GIF position to 0, then rebinds all cells, which also restarts each
     * visible GIF timer.
     */
    public void notifyList() {
        for (int i = 0; i < this.gifPositionList.size(); i++) {
            this.gifPositionList.set(i, new int[]{this.gifPositionList.get(i)[0], 0});
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every checked flag without notifying the RecyclerView; the change shows only after
     * the next refresh.
     */
    public void removeChecked() {
        for (int i = 0; i < pictureList.size(); i++) {
            CategoryPicture cp = pictureList.get(i);
            cp.setChecked(false);
            pictureList.set(i, cp);
        }
    }

    /**
     * With select false and a negative id, every checked flag is cleared and selections are left
     * alone. In every other case, selected is toggled on pictures with that ID rather than set to
     * select, so calling setSelected(true, id) on an already selected picture deselects it.
     */
    public void setSelected(boolean select, int idPicture) {
        if (!select && idPicture < 0) {
            for (int i = 0; i < pictureList.size(); i++) {
                CategoryPicture cp = pictureList.get(i);
                cp.setChecked(false);
                pictureList.set(i, cp);
            }
        } else {

            for (int i = 0; i < pictureList.size(); i++) {
                CategoryPicture cp = pictureList.get(i);
                if (cp.getID() == idPicture) {
                    cp.setSelected(!cp.isSelected());
                    pictureList.set(i, cp);
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list in grid order, but it holds the same CategoryPicture objects, so changing
     * them also changes what the grid shows.
     */
    public List<CategoryPicture> getSelectedList() {
        List<CategoryPicture> selected = new ArrayList<>();
        for (int i = 0; i < pictureList.size(); i++) {
            if (pictureList.get(i).isSelected()) {
                selected.add(pictureList.get(i));
            }
        }
        return selected;
    }

    /**
     * Same as getSelectedList, filtered on the favorited flag.
     */
    public List<CategoryPicture> getFavoriteList() {
        List<CategoryPicture> favorited = new ArrayList<>();
        for (int i = 0; i < pictureList.size(); i++) {
            if (pictureList.get(i).isFavorited()) {
                favorited.add(pictureList.get(i));
            }
        }
        return favorited;
    }

    /**
     * Restarting runs the timer for its full length again; the frame index lives in numberPicture,
     * so the animation continues from the frame it had reached.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.timer != null) {
            holder.timer.cancel();
            holder.timer.start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.timer != null) {
            holder.timer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return pictureList != null ? pictureList.size() : 0;
    }

    /**
     * Besides the views bound by ButterKnife, each holder keeps per-cell state that outlives
     * rebinding: the GIF timer, the tap counter and the frame index.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.thumbcheck)
        ImageView loadedMarker;

        @BindView(R.id.image_layout)
        LinearLayout imageLayout;

        @BindView(R.id.fl_inner)
        FrameLayout contentLayout;

        @BindView(R.id.thumbnailimage)
        ImageView mainIcon;

        @BindView(R.id.thumbfavorbutton)
        ImageButton favButton;

        @BindView(R.id.thumbgarbbutton)
        ImageButton garbageButton;

        @BindView(R.id.thumbpaintbbutton)
        ImageButton paintButton;

        @BindView(R.id.thumbeyebutton)
        ImageButton eyeButton;

        @BindView(R.id.thumbname)
        TextView thumbname;

        @BindView(R.id.thtoollayout)
        LinearLayout toolLayout;

        /**
         * Created in onBindViewHolder for GIF pictures only; for a still picture it is cancelled
         * and set to null at bind.
         */
        CountDownTimer timer;

        /**
         * Taps counted since the last 200 ms check; the check resets it to 0 after handling one or
         * more taps.
         */
        int numberClick = 0;
        /**
         * Index of the next GIF frame. It is never reset on rebind, so a reused holder starts a
         * new GIF at the old index unless it is out of range for the new frames.
         */
        int numberPicture = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through PictureThumbnailAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }

    }
}
