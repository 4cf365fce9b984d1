package com.fenvevo.fenvevo2.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.google.gson.annotations.Expose;
import com.fenvevo.fenvevo2.model.SettingsDevice;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.ArrayList;

/**
 * For tracking state of this device. Wraps a BluetoothDevice and stores data of devices
 * while scanning
 *
 */
public class BLEDevice {
    @Expose
    private String id; // MAC address of device

    @Expose
    private int numOfPictures; //number of picts on device
    @Expose
    private boolean isFoundByScanner;
    @Expose
    private boolean isConnectedNow;
    @Expose
    private ArrayList<Integer> syncedPicts; // array of synced picts
    /**
     * This field is exposed, so it is written to JSON when set. BLEDatabase clears it before
     * saving.
     */
    @Expose
    private BluetoothDevice device;

    /**
     * Not exposed, so it is never persisted and is null after a reload.
     */
    private RxBleDevice rxDevice;
    private SettingsDevice settings;

    public BLEDevice(String id, int numOfPictures) {
        this.id = id;
        this.numOfPictures = numOfPictures;
        this.isFoundByScanner = false;
        this.isConnectedNow = false;
        this.syncedPicts = new ArrayList<>();
    }

    public String getID() { return this.id; }

    public int getNumPictures() {
        return numOfPictures;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumOfPictures(int numOfPictures) {
        // The guard tests the new value. A negative new value is ignored and the current count is
        // kept.
        if (numOfPictures >= 0) {
            this.numOfPictures = numOfPictures;
        }
    }

    public void setScanned(boolean isFound) {
        this.isFoundByScanner = isFound;
    }

    public boolean isScanned() {
        return isFoundByScanner;
    }

    public boolean isConnected() {
        return isConnectedNow;
    }

    public void setConnected(boolean isConnected) {
        this.isConnectedNow = isConnected;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public RxBleDevice getRxDevice() {
        return rxDevice;
    }

    public void setRxDevice(RxBleDevice rxDevice) {
        this.rxDevice = rxDevice;
    }

    public String getDeviceName() {
        int length = 5;
        String namePostfix = this.id;
        // Example: "AA:BB:CC:DD:EE:FF" keeps the last 5 characters "EE:FF" and gives "Fenvevo
        // EEFF". An id of 5 characters or fewer is used whole.
        int indPost = (namePostfix.length() > length) ? namePostfix.length() - length : 0;
        String result = "Fenvevo " + namePostfix.substring(indPost).replace(":", "");
        return result;
    }

    // getting array of pict indexes
    public int[] getSyncedPicts() {
        // This returns a copy, so editing the array does not touch the stored list.
        int[] resultPicts = new int[syncedPicts.size()];
        for (int i = 0; i < syncedPicts.size(); i++) {
            resultPicts[i] = syncedPicts.get(i);
        }
        return resultPicts;
    }

    public void clearSyncedPicts() {
        syncedPicts.clear();
        setNumOfPictures(syncedPicts.size());
    }


    /**
     * The argument is copied, so the caller's list is not shared. The picture count becomes the
     * list size.
     */
    public void setSyncedPicts(ArrayList<Integer> syncedPicts) {
        clearSyncedPicts();
        this.syncedPicts = new ArrayList<>(syncedPicts);
        setNumOfPictures(this.syncedPicts.size());
    }


    /**
     * The count follows the list size, and duplicate indexes are counted too.
     */
    public void addSyncedIndex(int index) {
        syncedPicts.add(index);
        setNumOfPictures(syncedPicts.size());
    }

    public SettingsDevice getSettings() {
        return settings;
    }

    public void setSettings(SettingsDevice settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        return "BLEDevice{" +
                "id='" + id + '\'' +
                ", numOfPictures=" + numOfPictures +
                ", isFoundByScanner=" + isFoundByScanner +
                ", isConnectedNow=" + isConnectedNow +
                ", syncedPicts=" + syncedPicts +
                '}';
    }
}
