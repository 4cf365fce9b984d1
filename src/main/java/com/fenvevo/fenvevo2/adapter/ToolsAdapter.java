/*
 * Feeds a row of Tool cells to a RecyclerView and turns taps into changes of each Tool's checked
 * and clickable flags. onCreateViewHolder stores the parent as container, and onBindViewHolder
 * sizes each cell from that container's height, writes the icon, label and state, and attaches a
 * click handler that applies per-id rules, rebinds through notifyDataSetChanged and reports to the
 * OnToolClickListener. The public set methods change the same flags from outside and then rebind.
 * The list, the size field and container are shared by all of these, so setToolList is expected
 * before the other methods, several of which loop over toolList without a null check.
 */
package com.fenvevo.fenvevo2.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.model.tools.Tool;

import java.util.List;

/**
 * RecyclerView Adapter for Fenvevo Tools and Menu Items
 */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder>{

    /**
     * Size levels cycled by the id 2 tool; SIZE_M is the starting value, and the current level's
     * letter is shown after that tool's name.
     */
    public static final int SIZE_S = 1;
    public static final int SIZE_M = 2;
    public static final int SIZE_L = 3;
    private List<Tool> toolList;
    private int size = SIZE_M;
    private Activity activity;
    /**
     * Parent captured in onCreateViewHolder; onBindViewHolder reads its height, so binding relies
     * on a holder having been created first.
     */
    private  ViewGroup container;
    private OnToolClickListener listener;
    private RxDeviceConnector rxConnector;
    private final static String TAG = ToolsAdapter.class.getSimpleName();

    public ToolsAdapter(Activity activity) {
        this.activity = activity;
        // The connector is checked both at list setup and on every bind to decide whether id 11
        // can be used.
        this.rxConnector = App.Companion.getRxDeviceConnector();
    }

    public void setToolList(List<Tool> tools) {

        // The loop mutates the caller's Tool objects, and the field below keeps the same list
        // reference, so later flag changes are visible to whoever passed it in.
        for(Tool tool : tools){
            // set Realtime (id 11) disabled if the device is not connected
            if(tool.getId() == 11 && !rxConnector.isConnected()){
                tool.setChecked(false);
                tool.setClickable(false);
            }
        }

        this.toolList = tools;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list the adapter mutates, not a snapshot.
     */
    public List<Tool> getToolList(){
        return this.toolList;
    }

    /**
     * Set undo redo button clickable
     *
     * @param bool clickable state of the undo tool
     * @param isRedo clickable state of the redo tool
     */
    public void setUndoRedoClickable(boolean bool, boolean isRedo) {
        // Only ids 7 and 8 change. The rebind below still runs on a null or empty list, and
        // getItemCount then reports 0.
        if(toolList != null && toolList.size() > 0) {
            for (Tool item : toolList) {
                if (7 == item.getId()) {
                    item.setClickable(bool);
                } else if (8 == item.getId()) {
                    item.setClickable(isRedo);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setOnToolClickListener(OnToolClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.adapter_tools, viewGroup, false);
        // Every creation overwrites container with the same parent, the view whose height drives
        // the cell sizes.
        container = viewGroup;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        // density converts the dp constants below into pixels. Cells are square at the container's
        // height, and the first and last cells are widened by 20 dp.
        float density = App.Companion.getContext().getResources().getDisplayMetrics().density;

        // Example with density 2 and container height 100 px: position 0 gets width 100 + 40 = 140
        // and height 100, with padding 46 on the left and 6 elsewhere. The last position mirrors
        // this with 46 on the right, and middle cells are 100 by 100 with 6 on every side.
        if(i == 0){
            viewHolder.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    (int)((float) container.getHeight() + (20 * density)), container.getHeight())
            );

            viewHolder.contentLayout.setPadding((int)(density * 23), (int)(density * 3), (int)(density * 3), (int)(density * 3));
        } else if(i + 1 >= toolList.size()) {
            viewHolder.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    (int)((float) container.getHeight() + (20 * density)), container.getHeight())
            );

            viewHolder.contentLayout.setPadding((int)(density * 3), (int)(density * 3), (int)(density * 23), (int)(density * 3));
        }
        else {
            viewHolder.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    container.getHeight(), container.getHeight())
            );
            viewHolder.contentLayout.setPadding((int)(density * 3), (int)(density * 3), (int)(density * 3), (int)(density * 3));
        }

        final Tool tool = toolList.get(i);

        viewHolder.toolImage.setImageResource(tool.getResIcon());
        // Size tool shows the current size letter after its name
        if(tool.getId() == 2){
            String size = "M";
            switch (this.size){
                case SIZE_S:
                    size = "S";
                    break;
                case SIZE_M:
                    size = "M";
                    break;
                case SIZE_L:
                    size = "L";
                    break;
                default:
                    break;
            }
            String name = viewHolder.itemView.getContext().getString(tool.getResName()) + size;
            viewHolder.toolNameTxt.setText(name);
        } else{
            viewHolder.toolNameTxt.setText(tool.getResName());
        }

        // Pressed mirrors checked regardless of clickability, while selected is forced false for a
        // tool that cannot be clicked.
        viewHolder.contentLayout.setPressed(tool.isChecked());

        // Check tool for clickable
        if(tool.isClickable()){
            viewHolder.contentLayout.setSelected(tool.isChecked());
        } else {
            viewHolder.contentLayout.setSelected(false);
        }

        // The handler captures this bind's tool. Because each click ends in notifyDataSetChanged,
        // the next bind replaces it with a fresh handler.
        viewHolder.contentLayout.setOnClickListener(v -> {

            Log.d(TAG, viewHolder.itemView.getContext().getString(tool.getResName()));

            // Tool 9 is shown checked at once. After 200ms it resets the list: pen (0) is checked,
            // 10 and 11 keep their state, and the rest are unchecked before 9 itself. The list
            // change and the rebind are posted to the UI thread.
            if(tool.getId() == 9){
                tool.setChecked(true);
                new Thread(() -> {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(() -> {
                    for (Tool tool1 : toolList) {
                        if (tool1.getId() == 0) {
                            tool1.setChecked(true);
                        } else if(tool1.getId() == 10 || tool1.getId() == 11){
                            tool1.setChecked(tool1.isChecked());
                        } else if (tool1.getId() != 9) {
                            tool1.setChecked(false);
                        }
                    }
                    tool.setChecked(false);
                    notifyDataSetChanged();
                    });
                }).start();
            } else if(tool.getId() == 10 || tool.getId() == 11){
                // Ids 10 and 11 toggle on their own and are left alone by the exclusive-selection
                // branches below.
                tool.setChecked(!tool.isChecked());
            } else if(tool.getId() == 2 || tool.getId() == 7
                    || tool.getId() == 8 || tool.getId() == 6){

                // Momentary tools: highlight briefly, then release
                tool.setChecked(true);

                // Each press advances the size S to M, M to L and L back to S before passing the
                // new value to onSizeClick. The listener is called without a null check, so it
                // must be set before any tap.
                if(tool.getId() == 2) {
                    switch (this.size) {
                        case SIZE_S:
                            this.size = SIZE_M;
                            break;
                        case SIZE_M:
                            this.size = SIZE_L;
                            break;
                        case SIZE_L:
                            this.size = SIZE_S;
                            break;
                        default:
                            break;
                    }
                    listener.onSizeClick(this.size);
                }

                // A background thread sleeps 200 ms and then posts the release to the UI thread,
                // where the list and notifyDataSetChanged must be touched. An interrupt only
                // prints the trace, and the release still runs.
                new Thread(() -> {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(() -> {
                        tool.setChecked(false);
                        notifyDataSetChanged();
                    });
                }).start();

            } else if(tool.getId() == 4){
                // Unchecks every tool except ids 10 and 11, itself included, and then checks
                // itself.
                for (Tool tool1 : toolList) {
                    if(tool1.getId() == 10 || tool1.getId() == 11){
                        tool1.setChecked(tool1.isChecked());
                    } else {
                        tool1.setChecked(false);
                    }
                }
                tool.setChecked(true);
            }
            else {
                // Radio-style selection: the tapped tool becomes the only checked one among all
                // ids other than 10 and 11.
                tool.setChecked(true);
                for (Tool tool1 : toolList) {
                    if(tool1.getId() != 10 && tool1.getId() != 11) {
                        if (tool1.getId() != tool.getId()) {
                            tool1.setChecked(false);
                        }
                    }
                }
            }

            // The rebind happens at once, so the highlight set above shows before any delayed
            // reset.
            notifyDataSetChanged();
            if(tool.getId() != 2 || tool.getId() != 9) {
                // The listener receives the tool with its flags already updated by the branch
                // above.
                listener.onToolClick(tool);
            }
        });

        // Check for realtime tool
        // if the device is connected then activate the realtime Tool
        if(tool.getId() == 11){
            // Id 11 follows the connection state on every bind. The selected state above was
            // computed before this update, so a change in clickability reaches the selection on
            // the next bind, while the dimming below uses the new value at once.
            if(rxConnector.isConnected()) {
                tool.setClickable(true);
            } else {
                tool.setClickable(false);
                tool.setChecked(false);
            }
        }


        // Check tool for clickable
        if(!tool.isClickable()){
            // Disabled cells are dimmed to 20 % opacity and made unclickable. Enabled cells are
            // set back to full opacity because recycled views may still carry the dimmed state.
            viewHolder.toolImage.setAlpha(0.2f);
            viewHolder.contentLayout.setClickable(tool.isClickable());
            viewHolder.toolNameTxt.setAlpha(0.2f);
        } else{
            viewHolder.toolImage.setAlpha(1.0f);
            viewHolder.contentLayout.setClickable(tool.isClickable());
            viewHolder.toolNameTxt.setAlpha(1.0f);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.content_layout)LinearLayout contentLayout;
        @BindView(R.id.tool_image)ImageView toolImage;
        @BindView(R.id.tool_name_txt)TextView toolNameTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the three fields through the generated ViewBinding class.
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public int getItemCount() {
        // Reports zero items until setToolList has run.
        return toolList != null ? toolList.size() : 0;
    }

    /**
     * Set select pen tool
     * Update tool list using the notify
     */
    public void setPenTool(){

        // Same reset the id 9 tool performs after its delay: id 0 is checked, ids 10 and 11 keep
        // their state, id 9 is left as is, and all others are unchecked.
        if(toolList == null){
            return;
        }

        for (Tool item : toolList) {
            if (item.getId() == 0) {
                item.setChecked(true);
            } else if(item.getId() == 10 || item.getId() == 11){
                item.setChecked(item.isChecked());
            } else if(item.getId() != 9){
                item.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Un select the gif tool
     */
    public void setUncheckedGifTool(){
        // There is no null check, so calling this before setToolList throws a NullPointerException
        // in the loop.
        for(Tool tool: toolList){
            if(tool.getId() == 10){
                tool.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Unselect the pen tool
     */
    public void unClickPenTool(){
        for(Tool tool: toolList){
            if(tool.getId() == 0){
                tool.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setQRMode(){
        // Keeps only id 10's checked state and unchecks everything else, including id 11.
        // Clickability is not touched.
        for(Tool tool: toolList){
            if(tool.getId() == 10){
                tool.setChecked(tool.isChecked());
            } else {
                tool.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void unSelectedRealtime(){
        // Unchecks id 11 and re-enables ids 10, 3, 5, 6, 7 and 8. Other tools keep both of their
        // flags.
        for(Tool tool: toolList){
            if(tool.getId() == 11){
                tool.setChecked(false);
            } else if(tool.getId() == 10 || tool.getId() == 3 ||
                    tool.getId() == 5 || tool.getId() == 6 || tool.getId() == 7
                    || tool.getId() == 8){
                tool.setClickable(true);
            }
        }
        notifyDataSetChanged();
    }


    public void setGifTool() {

        if(toolList == null){
            return;
        }

        for (Tool item : toolList) {
            if (item.getId() == 10) {
                item.setChecked(true);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Start the gif play
     * @param isPlaying whether the gif is playing; the pen tool is unchecked while playing
     */
    public void startGifPlay(boolean isPlaying){
        // While playing, id 0 is unchecked, and it is checked again when playback stops; for
        // example, startGifPlay(false) leaves id 0 checked.
        for(Tool tool: toolList){
            if(tool.getId() == 0){
                tool.setChecked(!isPlaying);
            }
        }
        notifyDataSetChanged();
    }

    public void setEraseTool() {
        // Unlike setPenTool, this also unchecks id 9.
        for (Tool item : toolList) {
            if (item.getId() == 1) {
                item.setChecked(true);
            } else if(item.getId() == 10 || item.getId() == 11){
                item.setChecked(item.isChecked());
            } else{
                item.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Start the play the ticker animation
     */
    public void setActiveTickerPlay(){
        // Ids 10 and 11 are disabled but keep their checked state, and id 5 is the only other tool
        // left checked.
        for(Tool item: toolList){
            if(item.getId() == 10 || item.getId() == 11) {
                item.setClickable(false);
            } else if(item.getId() == 5) {
                item.setChecked(true);
            } else{
                item.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stop the ticker animation
     */
    public void setStopTickerPlay(){
        // Restores clickability of ids 10 and 11 only. The checked flags set by
        // setActiveTickerPlay stay, so id 5 remains checked.
        for(Tool item: toolList){
            if(item.getId() == 10 || item.getId() == 11) {
                item.setClickable(true);
            }
        }

        notifyDataSetChanged();
    }


    /**
     * Set realtime tool disabled and enabled
     */
    public void setClickableRealtimeTool(boolean clickable){

        // Every tool becomes clickable except id 11, which takes the argument and is unchecked,
        // while id 10 keeps its checked state. Only IndexOutOfBoundsException is caught, and its
        // message is shown as a toast.
        try {
            for(Tool item: toolList){
                if(item.getId() == 11){
                    item.setClickable(clickable);
                    item.setChecked(false);
                } else if(item.getId() == 10) {
                    item.setClickable(true);
                    item.setChecked(item.isChecked());
                } else{
                    item.setClickable(true);
                }
            }
            notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e){
            App.Companion.viewToast(this.activity, e.getMessage());
        }
    }

    /**
     * Callback registered through setOnToolClickListener. onToolClick receives the tapped tool,
     * and onSizeClick receives the new SIZE_ constant when the id 2 tool cycles the size.
     */
    public interface OnToolClickListener{
        void onToolClick(Tool toolButton);
        void onSizeClick(int size);
    }
}
