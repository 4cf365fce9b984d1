/*
 * Callback with no arguments, fired when a turn off or on finishes.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

public interface TurnOffOnListener {
    void endTurn();
}
