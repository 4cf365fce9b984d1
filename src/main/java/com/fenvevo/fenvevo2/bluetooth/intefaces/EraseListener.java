/*
 * Callback with no arguments, signalling that an erase has completed.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

public interface EraseListener {
    void eraseComplete();
}
