/*
 * Connects SplashActivity's annotated fields and click handlers to the views of its layout, and
 * undoes that in unbind. The constructor looks up each required view by id and assigns the four
 * view fields. It also attaches debouncing click listeners that call clickOkAgreement and
 * clickCancelAgreement. The button views and the target are kept so unbind can detach the
 * listeners and null every field, and unbind may run only once.
 */
package com.fenvevo.fenvevo2.ui.splashActivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvevo.fenvevo2.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View view7f0a0216;

  private View view7f0a00a0;



  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // With only the activity given, the window's decor view is the search root, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    // If the id is absent or the view has another type, findRequiredViewAsType throws an exception
    // that names the field.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.agreementLayout = Utils.findRequiredViewAsType(source, R.id.agreementLayout, "field 'agreementLayout'", RelativeLayout.class);
    target.agreementTxt = Utils.findRequiredViewAsType(source, R.id.agreementTextView, "field 'agreementTxt'", TextView.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.buttonLayout, "field 'buttonLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.okBtn, "method 'clickOkAgreement'");
    view7f0a0216 = view;
    // Debouncing listeners ignore clicks that arrive in quick succession, so one burst of taps
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOkAgreement(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelBtn, "method 'clickCancelAgreement'");
    view7f0a00a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickCancelAgreement(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind finds the target already cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.agreementLayout = null;
    target.agreementTxt = null;
    target.buttonLayout = null;

    view7f0a0216.setOnClickListener(null);
    view7f0a0216 = null;
    view7f0a00a0.setOnClickListener(null);
    view7f0a00a0 = null;
  }
}
