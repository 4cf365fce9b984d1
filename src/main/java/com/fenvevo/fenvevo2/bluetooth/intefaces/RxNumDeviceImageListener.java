/*
 * Callback that reports how many images a given BLEDevice holds.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

import com.fenvevo.fenvevo2.bluetooth.BLEDevice;

public interface RxNumDeviceImageListener {
    void getNumberDeviceImages(BLEDevice bleDevice, int mNumberDeviceImage);
}
