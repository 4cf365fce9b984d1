/*
 * Callback that reports a device resynchronization with an integer status.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

public interface RxEraseImageListener {
    void deviceResynchronized(int status);
}
