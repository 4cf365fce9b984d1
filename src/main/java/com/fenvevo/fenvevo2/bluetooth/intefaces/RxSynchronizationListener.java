/*
 * Callbacks for synchronization: progress percent, an error code, or completion with an id array.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

public interface RxSynchronizationListener {
    void endSynchronization(int[] arrayIdPictureDeleteItem);
    void showProgress(int percent);
    void errorSynchronized(String errorCode);
}
