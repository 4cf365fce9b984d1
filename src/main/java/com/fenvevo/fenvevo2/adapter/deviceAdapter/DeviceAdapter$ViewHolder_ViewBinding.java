/*
 * Binds the four view fields of a DeviceAdapter row holder to views in its item layout by resource
 * id, and clears them again. The constructor must run before unbind, and unbind works only once
 * per binding.
 */
package com.fenvevo.fenvevo2.adapter.deviceAdapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvevo.fenvevo2.R;

public class DeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceAdapter.ViewHolder target;

  @UiThread
  public DeviceAdapter$ViewHolder_ViewBinding(DeviceAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is a required one, so if the layout lacks one of these ids or the view has
    // another type, binding fails at once rather than leaving a null field.
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.bluetoothIndicator = Utils.findRequiredViewAsType(source, R.id.bluetooth_indicator, "field 'bluetoothIndicator'", ImageView.class);
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.device_image, "field 'deviceImage'", ImageView.class);
    target.deviceNameTxt = Utils.findRequiredViewAsType(source, R.id.device_name_txt, "field 'deviceNameTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the target was already dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.bluetoothIndicator = null;
    target.deviceImage = null;
    target.deviceNameTxt = null;
  }
}
