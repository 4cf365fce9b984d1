/*
 * Carries six raw byte arrays read from a device's settings, stored exactly as passed in and
 * returned by reference from the getters. SettingsDevice decodes them into numbers and a firmware
 * string.
 */
package com.fenvevo.fenvevo2.model;

public class ReadSettingsDeviceResult {

    private final byte[] charge;
    private final byte[] timeout;
    private final byte[] pictNumber;
    private final byte[] bright;
    private final byte[] currentPicture;
    private final byte[] firmwareVersion;


    /**
     * No argument is checked here. Any array may be null or empty, and SettingsDevice then falls
     * back to a default for that setting.
     */
    public ReadSettingsDeviceResult(byte[] charge, byte[] timeout, byte[] pictNumber, byte[] bright, byte[] currentPicture, byte[] firmwareVersion) {
        this.charge = charge;
        this.timeout = timeout;
        this.pictNumber = pictNumber;
        this.bright = bright;
        this.currentPicture = currentPicture;
        this.firmwareVersion = firmwareVersion;
    }

    public byte[] getCharge(){
        return charge;
    }

    public byte[] getTimeout(){
        return timeout;
    }

    public byte[] getPictNumber(){
        return pictNumber;
    }

    public byte[] getBright(){
        return bright;
    }

    public byte[] getCurrentPicture(){
        return currentPicture;
    }
    public byte[] getFirmwareVersion(){
        return firmwareVersion;
    }
}
