/*
 * Callback that hands over a SettingsDevice once settings are read.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

import com.fenvevo.fenvevo2.model.SettingsDevice;

public interface ReadSettingsListener {
    void readSettings(SettingsDevice settings);
}
