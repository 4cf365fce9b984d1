/*
 * Keeps two in-memory lists of BLEDevice records: persistentDevs, which is saved as JSON in
 * SharedPreferences, and foundedDevs, which holds devices seen by scanning and is never saved. The
 * one instance is created lazily by getDatabase, and every call to it reloads persistentDevs from
 * storage. Changes to that list must therefore go through saveLocalDatabase before the next
 * getDatabase call, or they are replaced. Scan results enter through addScannedBLEdevice, a
 * connection is recorded with markDeviceAsConnected, and the move methods shift records between
 * the lists, always matching devices by ID string.
 */
package com.fenvevo.fenvevo2.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.utils.Logger;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/*****
 *
 * Class for persistent data containing bluetooth devices which was scanned earlier.
 * If some status of devices was changed, it should be changed here (scanned, etc).
 *
 * Singleton class.
 *
 */

public class BLEDatabase {

    /**
     * Used both as the SharedPreferences file name and as the key of the single JSON string stored
     * inside it.
     */
    private static final String PERSISTENT_SAHARED_BLEDATABASE_KEY = "BLEDATABASECLASS";

    private Context context;
    private ArrayList<BLEDevice> persistentDevs;
    private ArrayList<BLEDevice> foundedDevs;

    private static BLEDatabase database = null;


    private BLEDatabase(Context context) {
        this.context = context;
        persistentDevs = new ArrayList<>();
        foundedDevs = new ArrayList<>();
    }

    /**
     * Synchronized for creation and reload only; apart from addScannedBLEdevice, the other methods
     * take no lock on the shared lists.
     */
    public static synchronized BLEDatabase getDatabase() {
        if (database == null) {
            database = new BLEDatabase(App.Companion.getContext());
        }
        // Runs on every call, not just the first: persistentDevs is cleared and rebuilt from the
        // saved JSON, while foundedDevs is left as it was.
        database.loadLocalDatabase();
        return database;
    }

    public void loadLocalDatabase() {
        // SETTINGS LOAD
        SharedPreferences pref = context.getSharedPreferences(PERSISTENT_SAHARED_BLEDATABASE_KEY, Context.MODE_PRIVATE);
        String jsonSettings = pref.getString(PERSISTENT_SAHARED_BLEDATABASE_KEY, "");
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // With excludeFieldsWithoutExposeAnnotation only @Expose fields are read, so rxDevice and
        // settings come back null; devices is null when nothing usable was stored, leaving the
        // list empty.
        BLEDevice[] devices = gson.fromJson(jsonSettings, BLEDevice[].class);
        persistentDevs.clear(); // clear ALL devs !!!
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                if (devices[i] != null) {
                    // Saved scanned and connected flags describe an earlier session, so every
                    // loaded device starts as not found and not connected.
                    devices[i].setScanned(false);
                    devices[i].setConnected(false);
                    persistentDevs.add(devices[i]);
                }
            }
        }
    }

    public void saveLocalDatabase() {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // Clear all non scannable params
        resetFlagsForLocalDevs();

        // Serialize only non-null devices
        List<BLEDevice> pds = new ArrayList<>();
        for (BLEDevice pd : persistentDevs) {
            if (pd != null) {
                pds.add(pd);
            }
        }

        // resetFlagsForLocalDevs has just set each BluetoothDevice field to null, and Gson leaves
        // null fields out by default, so only id, picture count, flags and synced indexes are
        // written. The live objects lose their BluetoothDevice too, not just the JSON.
        String settingsJSONStr = gson.toJson(pds);
        SharedPreferences pref = context.getSharedPreferences(PERSISTENT_SAHARED_BLEDATABASE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PERSISTENT_SAHARED_BLEDATABASE_KEY, settingsJSONStr);

        Logger.INSTANCE.w("BLE DATABASE JSON :" + settingsJSONStr);
        Log.d("moji_ble_log", "SAVED DATABASE JSON :" + settingsJSONStr);
        editor.commit();
    }



    /**
     * Leaves scanned and connected flags as they are; it only clears the BluetoothDevice reference
     * of each stored device.
     */
    public void resetFlagsForLocalDevs() {
        for(BLEDevice d : persistentDevs) {
            if (d != null) {
                d.setDevice(null);
            }
        }
    }

    // RE FACTORING function for zero BLE devices found state
    public void refactorForZeroScan() {
        // Used when a scan finds nothing: unsaved devices are dropped entirely, while stored ones
        // stay but lose all live state.
        foundedDevs.clear();
        for(BLEDevice d : persistentDevs) {
            if (d != null) {
                d.setScanned(false);
                d.setConnected(false);
                d.setDevice(null);
            }
        }
    }

    // scanning new devices
    public synchronized BLEDevice addScannedBLEdevice(BLEDevice device) {
        BLEDevice resultedDevice;
        if (device == null) {
            return null;
        }

        // Stored devices are searched first; on a match the stored object takes the new scan state
        // and is returned instead of the argument, so callers should keep the returned object.
        // compareTo makes matching exact and case-sensitive, e.g. "aa:bb" does not match "AA:BB".
        for(BLEDevice d : persistentDevs) {
            if (d.getID().compareTo(device.getID()) == 0) {
                resultedDevice = d;
                d.setScanned(device.isScanned());
                d.setConnected(device.isConnected());
                d.setDevice(device.getDevice());
                d.setRxDevice(device.getRxDevice());
                return resultedDevice;
            }
        }

        if (foundedDevs.size() > 0) {
            try {
                for (BLEDevice d : foundedDevs) {
                    if (d == null || device == null) {
                        continue;
                    }

                    if (d.getID().compareTo(device.getID()) == 0) {
                        resultedDevice = d;
                        d.setScanned(device.isScanned());
                        d.setConnected(device.isConnected());
                        d.setDevice(device.getDevice());
                        d.setRxDevice(device.getRxDevice());
                        return resultedDevice;
                    }
                }
            }
            catch (ConcurrentModificationException | ArrayIndexOutOfBoundsException e) {
                // If this exception is caught, the search stops and the argument is appended below
                // as new, which can leave two entries with one ID.
                Log.e("moji_ble_error", "addScannedBLEdevice: ", e);
            }
        }
        // No list held the ID, so the argument itself, not a copy, becomes a found device.
        foundedDevs.add(device);
        return device; // new device
    }

    // marking device as connected found device or NEW device
    public boolean markDeviceAsConnected(BLEDevice device) {
        if (device == null) {
            return false;
        }
        Log.d("moji_ble_log", "markDeviceAsConnected: persistentDevs size " +persistentDevs.size() + "; foundedDevs size " +  foundedDevs.size() + "; " + device.toString());

        // All connection flags are cleared first, so afterwards the matched or created device is
        // the only one marked connected.
        for (BLEDevice fd : persistentDevs) {
            fd.setConnected(false);
        }
        for (BLEDevice fd : foundedDevs) {
            fd.setConnected(false);
        }

        for (BLEDevice fd : persistentDevs) {
            Log.d("moji_ble_log", "markDeviceAsConnected: founded device" + fd.getID() + ", connected device = " + device.getID());
            if (fd.getID().compareTo(device.getID()) == 0) {
                fd.setConnected(true);
                fd.setScanned(true);
                // setSyncedPicts below resets the count to the number of synced indexes: a device
                // reporting 10 pictures with synced indexes [0, 1, 2] ends with numOfPictures 3.
                fd.setNumOfPictures(device.getNumPictures());
                ArrayList<Integer> syncedPicts = new ArrayList<>();
                int[] syncedPictsFromReceived = device.getSyncedPicts();
                for (int i : syncedPictsFromReceived) {
                    syncedPicts.add(i);
                }
                fd.setSyncedPicts(syncedPicts);
                Log.d("moji_ble_log", "markDeviceAsConnected: " + fd.toString());
                return true;
            }
        }

        for (BLEDevice fd : foundedDevs) {
            Log.d("moji_ble_log", "markDeviceAsConnected: founded device" + fd.getID() + ", connected device = " + device.getID());
            if (fd.getID().compareTo(device.getID()) == 0) {
                fd.setConnected(true);
                fd.setScanned(true);
                fd.setNumOfPictures(device.getNumPictures());
                ArrayList<Integer> syncedPicts = new ArrayList<>();
                int[] syncedPictsFromReceived = device.getSyncedPicts();
                for (int i : syncedPictsFromReceived) {
                    syncedPicts.add(i);
                }
                fd.setSyncedPicts(syncedPicts);
                // The return right after this removal keeps the for-each from advancing over the
                // changed list. A found device that connects becomes a stored one.
                foundedDevs.remove(fd);
                persistentDevs.add(fd);
                Log.d("moji_ble_log", "markDeviceAsConnected: " + fd.toString());
                return true;
            }
        }

        // Unknown ID: a new record built from ID and picture data only, without BluetoothDevice or
        // RxBleDevice, is stored; false signals it was new although it is now connected.
        BLEDevice newDev = new BLEDevice(device.getID(), device.getNumPictures());
        newDev.setConnected(true);
        newDev.setScanned(true);
        newDev.setNumOfPictures(device.getNumPictures());
        ArrayList<Integer> syncedPicts = new ArrayList<>();
        int[] syncedPictsFromReceived = device.getSyncedPicts();
        for (int i : syncedPictsFromReceived) {
            syncedPicts.add(i);
        }
        newDev.setSyncedPicts(syncedPicts);
        persistentDevs.add(newDev);
        return false;
    }

    public BLEDevice getPersistentDeviceByID(RxBleDevice rxDevice) {
        if (rxDevice != null) {
            for (BLEDevice d : persistentDevs) {
                // Only stored devices are searched, matching each ID against the MAC address of
                // the RxBleDevice.
                if (d.getID().equals(rxDevice.getMacAddress())) {
                    return d;
                }
            }
        }
        return null;
    }

    public BLEDevice getConnectedDevice() {
        for (BLEDevice lawd : persistentDevs) {
            if (lawd.isConnected()) {
                return lawd;
            }
        }
        for (BLEDevice fd : foundedDevs) {
            if (fd.isConnected()) {
                return fd;
            }
        }
        return null;
    }

    public void markAllDevicesAsDisconnected() {
        for (BLEDevice lawd : persistentDevs) {
            lawd.setConnected(false);
        }
        for (BLEDevice fd : foundedDevs) {
            fd.setConnected(false);
        }
    }

    // REMOVING devices
    public boolean moveFromPersistent(BLEDevice dev) {
        // Searching for device and move it from local DB to found devices if exist
        for (BLEDevice d : persistentDevs) {
            // dev must be non-null. Returning right after the removal keeps the for-each from
            // failing on the changed list.
            if (d.getID().compareTo(dev.getID()) == 0) {
                persistentDevs.remove(d);
                foundedDevs.add(d);
                return true;
            }
        }
        return false;
    }

    public boolean moveToPersistent(BLEDevice dev) {
        // Searching for device and move it
        for (BLEDevice d : foundedDevs) {
            if (d.getID().compareTo(dev.getID()) == 0) {
                foundedDevs.remove(d);
                persistentDevs.add(d);
                return true;
            }
        }
        return false;
    }

    /**
     * BLEDevice has no equals override, so only this exact instance is removed; another object
     * with the same ID stays.
     */
    public void deleteFromPersistent(BLEDevice dev) {
        // Remove device from local DB if exist
        persistentDevs.remove(dev);
    }

    public boolean isEmpty() {
        if ((persistentDevs.size() == 0) && (foundedDevs.size() == 0))
            return true;
        else
            return false;
    }


    /**
     *
     * GETTERS
     *
     */

    public ArrayList<BLEDevice> getPersistentDevs() {
        // Returns the live list, not a copy, so changes through it alter the database directly.
        return persistentDevs;
    }

    public ArrayList<BLEDevice> getFoundedDevs() {
        return foundedDevs;
    }


    /**
     * Clears memory only; the saved JSON stays, and the next getDatabase call reloads
     * persistentDevs from it unless saveLocalDatabase runs first.
     */
    public void clearDatabase() {
        persistentDevs.clear();
        foundedDevs.clear();
    }
}
