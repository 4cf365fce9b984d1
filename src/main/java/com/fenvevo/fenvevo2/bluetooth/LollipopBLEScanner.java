/*
 * Wraps the platform BluetoothLeScanner: startScan begins an unfiltered low-latency scan, the
 * callback checks type and name and passes matching BluetoothDevice objects to the BTScanListener,
 * and stopScan ends the scan through the same callback object. The scanner is fetched once in the
 * constructor, and both startScan and stopScan need it to be non-null.
 */
package com.fenvevo.fenvevo2.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.fenvevo.fenvevo2.bluetooth.intefaces.BTScanListener;
import com.fenvevo.fenvevo2.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanning using Lollipop (v>=21) API:
 * - Scans for devices
 * - supported batch scan
 */
public class LollipopBLEScanner {

    private BluetoothAdapter btAdapter;
    private BTScanListener listener;
    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * Only LE devices named "Fenvevo" (any case) reach the listener. Unnamed devices are skipped.
     * The same device can be reported many times.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result != null ) {
                BluetoothDevice dev = result.getDevice();
                // Only devices reporting DEVICE_TYPE_LE pass, so dual-mode devices are skipped,
                // and nothing is reported while no listener is set.
                if ((dev.getType() == BluetoothDevice.DEVICE_TYPE_LE) && (listener != null)) {
                    if (dev.getName() != null) {
                        Logger.INSTANCE.w("NONBATCH SCAN !!! devName =|" + dev.getName() + "|");
                        if (dev.getName().equalsIgnoreCase("Fenvevo")) {
                            Logger.INSTANCE.w("New device found " + dev.getName());
                            listener.deviceFound(dev);
                        }
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Delivered only when a report delay above zero is set; startScan uses zero, so
            // results normally arrive through onScanResult.
            for (Object result : results) {

                if (result != null && result instanceof ScanResult) {
                    BluetoothDevice dev = ((ScanResult) result).getDevice();

                    if ((dev.getType() == BluetoothDevice.DEVICE_TYPE_LE) && (listener != null)) {
                        if (dev.getName() != null) {
                            Logger.INSTANCE.w("BATCH SCAN !!! devName =|" + dev.getName() + "|");
                            if (dev.getName().equalsIgnoreCase("Fenvevo")) {
                                Logger.INSTANCE.w("New device found " + dev.getName());
                                listener.deviceFound(dev);
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onScanFailed(int i) {

        }
    };

    public LollipopBLEScanner(BluetoothAdapter btAdapter, BTScanListener listener) {
        this.btAdapter = btAdapter;
        this.listener = listener;

        if (btAdapter != null) {
            // getBluetoothLeScanner can return null while Bluetooth is off, leaving the field null
            // just as with a null adapter.
            bluetoothLeScanner = btAdapter.getBluetoothLeScanner();
        }
    }

    public boolean startScan() {
        Logger.INSTANCE.w("Start Lollipop scanner");

        ScanSettings settings = new ScanSettings.Builder()
                .setReportDelay(0L)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // An empty filter list means every nearby advertiser reaches the callback, where the name
        // check does all the filtering.
        ArrayList filters = new ArrayList<ScanFilter>();
        bluetoothLeScanner.startScan(filters, settings, scanCallback);
        return true;
    }

    public void stopScan() {
        Logger.INSTANCE.w("Stop Lollipop scanner");
        try {
            // stopScan must get the same callback instance that startScan passed. The platform
            // throws IllegalStateException when Bluetooth is off, and that case is ignored here.
            bluetoothLeScanner.stopScan(scanCallback);
        } catch (IllegalStateException e) {
        }
    }
}
