/*
 * Turns a ReadSettingsDeviceResult into int and String settings, using a default whenever an array
 * is null or too short, then logs the decoded values. The no-argument constructor and the setters
 * let callers fill the fields directly instead. toString builds the text for that log line.
 */
package com.fenvevo.fenvevo2.model;

import android.util.Log;

public class SettingsDevice
{

    private int charge;        // 電池残量
    private int timeout;        // パワーオフまでの時間指定
    private int pictNumber;     // 保存されている画像個数
    private int bright;         // 輝度
    private int currentPicture; // 表示中の画像番号
    private String firmwareVersion;

    public SettingsDevice() {
    }

    /**
     * The argument must be non-null. Each field is decoded independently, so one missing array
     * never affects the others.
     */
    public SettingsDevice(ReadSettingsDeviceResult settingsDeviceResult) {
        if(settingsDeviceResult.getCharge()!=null && settingsDeviceResult.getCharge().length>0){
            // Only the first byte is used, and Java sign-extends it, so a raw 0xC8 becomes -56
            // here; the same holds for timeout and bright.
            charge = settingsDeviceResult.getCharge()[0];
        } else {
            charge=0;
        }

        if(settingsDeviceResult.getTimeout()!=null && settingsDeviceResult.getTimeout().length>0){
            timeout = settingsDeviceResult.getTimeout()[0];
        } else {
            timeout = 0;
        }
        // Zero covers a null, empty or one-byte array. Only two or more bytes produce a count.
        pictNumber = 0;
        if(settingsDeviceResult.getPictNumber()!=null && settingsDeviceResult.getPictNumber().length>0){
            if (settingsDeviceResult.getPictNumber().length==1) {
                pictNumber = 0;
            } else {
                // Big-endian 16-bit read; the masks undo sign extension. For example, {0x01, 0x2C}
                // gives 0x0100 + 0x2C = 300, and {(byte)0x80, (byte)0xFF} gives 0x8000 + 0xFF =
                // 33023.
                pictNumber = ((settingsDeviceResult.getPictNumber()[0] << 8) & 0xFF00) + ((settingsDeviceResult.getPictNumber()[1]) & 0xFF);
            }
        }

        if(settingsDeviceResult.getBright()!=null && settingsDeviceResult.getBright().length>0){
            bright = settingsDeviceResult.getBright()[0];
        } else {
            bright = 0;
        }

        if(settingsDeviceResult.getCurrentPicture()!=null && settingsDeviceResult.getCurrentPicture().length>1){
            currentPicture = ((settingsDeviceResult.getCurrentPicture()[0] << 8) & 0xFF00) + ((settingsDeviceResult.getCurrentPicture()[1]) & 0xFF);
            // Keeps only the low 12 bits, so {0x12, 0x34} becomes 0x1234 and then 0x0234 = 564,
            // and the result is always in 0..4095.
            currentPicture &= 0x0FFF;
        } else {
            // -1000 lies outside 0..4095, so it cannot be confused with a decoded picture number.
            currentPicture = -1000;
        }

        // Needs at least two bytes. Otherwise firmwareVersion stays null, and toString prints it
        // as "null".
        if(settingsDeviceResult.getFirmwareVersion()!=null && settingsDeviceResult.getFirmwareVersion().length>1){
            // Decodes with the platform's default charset.
            firmwareVersion = new String(settingsDeviceResult.getFirmwareVersion());
        }
        // Logged at error level under the "moji_ble_log" tag after every field is set, so the line
        // shows the final decoded values.
        Log.e("moji_ble_log", "SettingsDevice: " + this.toString());
    }

    public int getCharge() {
        return charge;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPictNumber() {
        return pictNumber;
    }

    public int getBright() {
        return bright;
    }

    public int getCurrentPicture() {
        return currentPicture;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPictNumber(int pictNumber) {
        this.pictNumber = pictNumber;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public void setCurrentPicture(int currentPicture) {
        this.currentPicture = currentPicture;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public String toString() {
        return "SettingsDevice{" +
                "charge=" + charge +
                ", timeout=" + timeout +
                ", pictNumber=" + pictNumber +
                ", bright=" + bright +
                ", currentPicture=" + currentPicture +
                ", firmwareVersion=" + firmwareVersion +
                '}';
    }
}
