/*
 * Looks up the four views of a category row by id in the inflated layout and stores them in the
 * holder's fields, and clears those fields again on unbind. Every lookup is required, so a layout
 * missing one of these ids fails in the constructor rather than leaving a null field.
 */
package com.fenvevo.fenvevo2.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvevo.fenvevo2.R;

public class CategoriesAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here; the first unbind sets it to null so that a second call
   * can be detected.
   */
  private CategoriesAdapter.ViewHolder target;

  public CategoriesAdapter$ViewHolder_ViewBinding(CategoriesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.categoryImage = Utils.findRequiredViewAsType(source, R.id.category_image, "field 'categoryImage'", ImageView.class);
    target.categoryNameTxt = Utils.findRequiredViewAsType(source, R.id.category_name_txt, "field 'categoryNameTxt'", TextView.class);
    target.numberItemsTxt = Utils.findRequiredViewAsType(source, R.id.number_items_txt, "field 'numberItemsTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoriesAdapter.ViewHolder target = this.target;
    // Unbinding a second time throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.categoryImage = null;
    target.categoryNameTxt = null;
    target.numberItemsTxt = null;
  }
}
