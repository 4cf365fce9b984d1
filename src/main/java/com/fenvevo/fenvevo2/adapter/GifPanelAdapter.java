package com.fenvevo.fenvevo2.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of GIF frames. gifList has one entry per frame plus one for the final "plus" slide. This
 * class only uses its size, never its values.
 */
public class GifPanelAdapter extends RecyclerView.Adapter<GifPanelAdapter.ViewHolder> {

    private static final String TAG = "gif_panel_log";
    /**
     * Adding is allowed while the size is <= 20, so the list reaches at most 21 entries: 20 frames
     * plus the plus slide.
     */
    private static final int MAX_NUMBER_GIF = 20;
    private List<Integer> gifList = new ArrayList<>();
    private int activePosition = 0;

    private ViewGroup container;

    // OnClick listener
    private OnPositionGifListener listener;

    // Constructor
    public GifPanelAdapter() {
        // Starts with one frame and the plus slide.
        gifList.add(1);
        gifList.add(2);
    }

    public void setOnPositionGifListener(OnPositionGifListener listener) {
        this.listener = listener;
    }

    public void setActivePosition (int activePosition) {
        this.activePosition = activePosition;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Integer> getGifList () {
        return gifList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.gif_panel_adapter_item, parent, false);
        container = parent;
        return new ViewHolder(view);
    }

    public int getActivePosition(){
        return activePosition;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Density converts dp to px. For example, 3 dp at density 2.0 is 6 px.
        float px = (App.Companion.getContext().getResources().getDisplayMetrics().density);

        // Do this to set right size for item. Items are squares with the side of the container height
        ViewGroup.LayoutParams layoutParams = new ViewGroup
                .LayoutParams(container.getHeight(), container.getHeight());
        holder.contentLayout.setLayoutParams(layoutParams);

        // Need if delete last frame, activePosition equals size and it must sub be 2.
        if (activePosition == gifList.size())activePosition -= 2;
        // Number shown for the item is position + 1; the last item is the plus slide
        int number = position + 1;

        // Every position but the last is a frame. With size 3, positions 0 and 1 are frames
        // labelled 1 and 2, and position 2 is the plus slide.
        if (number < gifList.size()) {
            holder.contentLayout.setPadding(0,0,0,0);
            holder.numberFrameTxt.setText(number + "");
            // Selection is set on every bind so a recycled holder drops an old highlight.
            holder.cellLayout.setSelected(position == activePosition);
            // On click select this slide
            holder.contentLayout.setOnClickListener(v -> listener.onClickGifPosition(position));
            // Long click selects this slide and reports the long click
            holder.contentLayout.setOnLongClickListener(v -> {
                listener.onClickGifPosition(position);
                listener.onLongClickFrame(position);
                return true;
            });
            holder.frameImage.setImageDrawable(App.Companion.getContext().getDrawable(R.drawable.gif_frame_icon));
        } else {
            // Here last item that has plus picture
            // On click plus slide MAX to MAX_NUMBER_GIF
            holder.contentLayout.setPadding((int)(3 * px), (int)(3 * px),(int)(3 * px), (int)(3 * px));
            holder.numberFrameTxt.setText("");
            holder.frameImage.setImageDrawable(App.Companion.getContext().getDrawable(R.drawable.plus_icon));
            holder.contentLayout.setOnClickListener(v -> {
                // The new entry takes the plus slide's index and becomes active. The plus slide
                // moves to the new last index.
                if (gifList.size() <= MAX_NUMBER_GIF) {
                    gifList.add(position);
                    activePosition = position;
                    listener.onClickAddFrameGif(position);
                    notifyDataSetChanged();
                }
            });
        }

        // This must run after setOnClickListener, which makes the view clickable again. At 21
        // entries the plus slide sits at index 20 and is disabled.
        if (position == MAX_NUMBER_GIF) {
            // If frame is MAX plus frame we do unclickable an dimmer
            holder.frameImage.setAlpha(.2f);
            holder.contentLayout.setClickable(false);
        } else {
            holder.frameImage.setAlpha(1f);
            holder.contentLayout.setClickable(true);
        }
        Log.d(TAG, "onBindViewHolder: " + "position plus = " + position + "; active position = " + activePosition + "; giflist size " +
                gifList.size() + "; max number" + MAX_NUMBER_GIF);
    }

    /**
     * Removes the active frame. Example: with 4 entries and active 2, removal leaves 3 and active
     * steps back to 1. With one frame left, only the plus entry remains and active is 0.
     */
    public void deleteCurrentFrame () {
        // Here delete only current frame if active position is not the plus slide
        // Do changing position active slide if needed
        if (activePosition < gifList.size() - 1) {
            gifList.remove(activePosition);
        }
        // Keeps active off the plus slide, which is now the last index.
        if (activePosition == gifList.size() - 1) {
            activePosition--;
        }
        activePosition = activePosition < 0 ? 0 : activePosition;
        notifyDataSetChanged();
    }

    // delete all frames in gif. Keep the first frame and the plus slide
    public void deleteAllFrame () {
        // Returns to the constructor's state: one frame and the plus slide.
        gifList.clear();
        gifList.add(1);
        gifList.add(2);
        activePosition = 0;
        notifyDataSetChanged();
    }

    // add new slide to gif
    public void addSlide () {
        // Same cap as the plus-slide click. The listener receives the new size, e.g. 3 when going
        // from 2 to 3 entries. The plus-slide click passes the index instead, which is 2.
        if (gifList.size() <= MAX_NUMBER_GIF) {
            gifList.add(gifList.size());
            activePosition = gifList.size() - 2;
            listener.onClickAddFrameGif(gifList.size());
            Log.d(TAG, "active Position = " + activePosition + ", listGif size = " + gifList.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the plus slide.
        return gifList.size();
    }

    /**
     * ButterKnife.bind fills these fields. All four ids must exist in gif_panel_adapter_item.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content_layout) LinearLayout contentLayout;
        @BindView(R.id.cell_layout) RelativeLayout cellLayout;
        @BindView(R.id.number_frame_txt) TextView numberFrameTxt;
        @BindView(R.id.image_frame) ImageView frameImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnPositionGifListener {
        void onClickGifPosition(int position);
        void onClickAddFrameGif(int position);
        void onLongClickFrame(int position);
    }
}
