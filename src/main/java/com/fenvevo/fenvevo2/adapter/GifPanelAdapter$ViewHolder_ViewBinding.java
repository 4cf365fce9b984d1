/*
 * Looks up the four views of a GIF frame cell by id in the inflated item layout, assigns them to
 * the holder, and sets them back to null on unbind. Every lookup is required, so a layout missing
 * one of these ids fails at construction.
 */
package com.fenvevo.fenvevo2.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvevo.fenvevo2.R;

public class GifPanelAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by the first unbind, so a later unbind throws instead of touching views that were
   * already released.
   */
  private GifPanelAdapter.ViewHolder target;

  public GifPanelAdapter$ViewHolder_ViewBinding(GifPanelAdapter.ViewHolder target, View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.cellLayout = Utils.findRequiredViewAsType(source, R.id.cell_layout, "field 'cellLayout'", RelativeLayout.class);
    target.numberFrameTxt = Utils.findRequiredViewAsType(source, R.id.number_frame_txt, "field 'numberFrameTxt'", TextView.class);
    target.frameImage = Utils.findRequiredViewAsType(source, R.id.image_frame, "field 'frameImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    GifPanelAdapter.ViewHolder target = this.target;
    // A repeated unbind ends here with an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.cellLayout = null;
    target.numberFrameTxt = null;
    target.frameImage = null;
  }
}
