/*
 * Implements the ButterKnife Unbinder for ToolsAdapter.ViewHolder. The constructor finds three
 * required views in the inflated item by id and stores them in the holder's fields, and unbind
 * clears those fields a single time.
 */
package com.fenvevo.fenvevo2.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvevo.fenvevo2.R;

public class ToolsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind runs; afterwards it is null, which marks the bindings as
   * cleared.
   */
  private ToolsAdapter.ViewHolder target;

  public ToolsAdapter$ViewHolder_ViewBinding(ToolsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.toolImage = Utils.findRequiredViewAsType(source, R.id.tool_image, "field 'toolImage'", ImageView.class);
    target.toolNameTxt = Utils.findRequiredViewAsType(source, R.id.tool_name_txt, "field 'toolNameTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    ToolsAdapter.ViewHolder target = this.target;
    // A second unbind call throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.toolImage = null;
    target.toolNameTxt = null;
  }
}
