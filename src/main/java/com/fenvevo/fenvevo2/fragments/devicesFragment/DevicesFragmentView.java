/*
 * Declares the screen operations the devices presenter drives: permission checks, scan start and
 * stop, per-device discoveries, connection start and error text. The interface-level
 * OneExecutionStateStrategy covers every method, so each command reaches a view once.
 */
package com.fenvevo.fenvevo2.fragments.devicesFragment;

import android.bluetooth.BluetoothDevice;

import com.fenvevo.fenvevo2.bluetooth.BLEDevice;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface DevicesFragmentView extends MvpView {
    void checkPermission();

    void fenvevoDeviceFound(RxBleDevice device);

    void stopFenvevoScanner(ArrayList<BluetoothDevice> devicesBT);

    /**
     * The presenter uses this overload to hand over the pruned candidate list.
     */
    void stopFenvevoScanner(List<RxBleDevice> devices);

    void startBleScanning();

    void startFenvevoScanner();

    void startConnectDevice(BLEDevice device);

    void showError(String error);
}
