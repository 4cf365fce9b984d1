/*
 * Copies the thumbnail cell's child views into the fields of a PictureThumbnailAdapter.ViewHolder
 * and later clears them. The constructor finds each view by its id inside the inflated item view
 * and casts it to the expected class; Utils.findRequiredViewAsType fails at bind time if a view is
 * absent. unbind nulls every bound field, and a second call throws.
 */
package com.fenvevo.fenvevo2.adapter.pictureThumbnail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvevo.fenvevo2.R;

public class PictureThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as already
   * cleared.
   */
  private PictureThumbnailAdapter.ViewHolder target;

  public PictureThumbnailAdapter$ViewHolder_ViewBinding(PictureThumbnailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.loadedMarker = Utils.findRequiredViewAsType(source, R.id.thumbcheck, "field 'loadedMarker'", ImageView.class);
    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'imageLayout'", LinearLayout.class);
    target.mainIcon = Utils.findRequiredViewAsType(source, R.id.thumbnailimage, "field 'mainIcon'", ImageView.class);
    target.favButton = Utils.findRequiredViewAsType(source, R.id.thumbfavorbutton, "field 'favButton'", ImageButton.class);
    target.garbageButton = Utils.findRequiredViewAsType(source, R.id.thumbgarbbutton, "field 'garbageButton'", ImageButton.class);
    target.paintButton = Utils.findRequiredViewAsType(source, R.id.thumbpaintbbutton, "field 'paintButton'", ImageButton.class);
    target.eyeButton = Utils.findRequiredViewAsType(source, R.id.thumbeyebutton, "field 'eyeButton'", ImageButton.class);
    target.thumbname = Utils.findRequiredViewAsType(source, R.id.thumbname, "field 'thumbname'", TextView.class);
    target.toolLayout = Utils.findRequiredViewAsType(source, R.id.thtoollayout, "field 'toolLayout'", LinearLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.fl_inner, "field 'contentLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PictureThumbnailAdapter.ViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind reaches this check and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadedMarker = null;
    target.imageLayout = null;
    target.mainIcon = null;
    target.favButton = null;
    target.garbageButton = null;
    target.paintButton = null;
    target.eyeButton = null;
    target.thumbname = null;
    target.toolLayout = null;
    target.contentLayout = null;
  }
}
