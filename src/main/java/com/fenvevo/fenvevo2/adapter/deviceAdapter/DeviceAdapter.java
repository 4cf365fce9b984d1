/*
 * Shows saved and newly found BLE devices in one RecyclerView list and passes a tapped device,
 * joined to its live RxBleDevice, to a BLEDevlistInterface listener. Positions first cover the
 * saved devices from BLEDatabase, padded with a null placeholder to an even count, then the found
 * devices. updateAdapter collects RxBleDevice objects seen so far and reloads both lists from the
 * database when their sizes change. The shared RxDeviceConnector decides which row shows as
 * connected and gives a fallback device when a tapped one was not collected.
 */
package com.fenvevo.fenvevo2.adapter.deviceAdapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase;
import com.fenvevo.fenvevo2.bluetooth.BLEDevice;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.bluetooth.intefaces.BLEDevlistInterface;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private static final String TAG = "moji_connect_adapter";

    private BLEDatabase database;
    private BLEDevlistInterface listener;

    /**
     * Saved devices, possibly ending in one null placeholder that is drawn as an invisible,
     * unclickable cell.
     */
    private ArrayList<BLEDevice> persistentDevs;
    private ArrayList<BLEDevice> foundedDevs;

    /**
     * Set while holders are created, and read in onBindViewHolder to size each cell, so binding
     * depends on a holder having been created first.
     */
    private ViewGroup container;

    /**
     * Every RxBleDevice passed to updateAdapter, kept without duplicates, used to resolve a tapped
     * row to a live device.
     */
    private List<RxBleDevice> rxDevices;

    private RxDeviceConnector rxDeviceConnector;

    public DeviceAdapter(BLEDatabase database, BLEDevlistInterface listener) {
        this.database = database;
        this.listener = listener;
        this.rxDeviceConnector = App.Companion.getRxDeviceConnector();

        persistentDevs = new ArrayList<>();
        persistentDevs.addAll(database.getPersistentDevs());

        //pad with a null placeholder when the count is odd
        if (persistentDevs != null && persistentDevs.size() > 0 && persistentDevs.size() % 2 != 0) {
            // For example, 3 saved devices become 4 entries, so found devices begin at position 4.
            persistentDevs.add(null);
        }
        foundedDevs = new ArrayList<>();
        foundedDevs.addAll(database.getFoundedDevs());

        rxDevices = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_adapter, parent, false);
        container = parent;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each cell is a square half as wide as the container; a 720 px wide container gives 360 x
        // 360.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (container.getWidth() * 0.5), (int) (container.getWidth() * 0.5));
        holder.contentLayout.setLayoutParams(layoutParams);

        if (position < persistentDevs.size()) {
            //DEVICE IN PERSISTENT PART
            BLEDevice device = persistentDevs.get(position);

            if (device != null) {

                // Connection state is worked out again on every bind from the shared connector, so
                // the indicator follows the current connection.
                device.setConnected(isConnectDevice(device.getID()));

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setClickable(true);

                // A saved device stays dimmed at 0.4 unless it was scanned or is connected, which
                // raise it to full opacity.
                holder.deviceImage.setAlpha(0.4f);
                if (device.isScanned()) {
                    holder.deviceImage.setAlpha(1.0f);
                }

                String deviceName = "Device: " + device.getDeviceName();
                holder.deviceNameTxt.setText(deviceName);

                //show bluetooth indicator for the connected device
                if (device.isConnected()) {
                    holder.bluetoothIndicator.setVisibility(View.VISIBLE);
                    holder.deviceImage.setAlpha(1.0f);
                } else {
                    holder.bluetoothIndicator.setVisibility(View.INVISIBLE);
                }

                if (device.isScanned()) {
                    holder.deviceImage.setAlpha(1.0f);
                }

                holder.contentLayout.setOnClickListener(v -> {
                    Log.d(TAG, "onBindViewHolder: click on device " + device.getID());
                    listener.connectToPersistent(getRealDevice(device));
                });

            } else {
                //NULL PLACEHOLDER DEVICE
                holder.contentLayout.setVisibility(View.INVISIBLE);
                holder.contentLayout.setClickable(false);
            }

        } else {
            //DEVICE IN nonPersistent IN FOUNDED DEVS
            int foundPosition = position - persistentDevs.size();
            BLEDevice device = foundedDevs.get(foundPosition);

            String deviceIdForName = device.getID();
            // Takes the last five characters of the ID and drops colons, so "AA:BB:CC:DD:EE:FF"
            // gives "EEFF"; an ID of five characters or fewer is used whole.
            String shortID = deviceIdForName.substring(deviceIdForName.length() > 5 ?
                    deviceIdForName.length() - 5 : 0).replace(":", "");

            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.deviceImage.setAlpha(1.0f);
            String deviceName = "Device: Fenvevo " + shortID;
            holder.deviceNameTxt.setText(deviceName);

            holder.bluetoothIndicator.setVisibility(View.INVISIBLE);

            holder.contentLayout.setOnClickListener(view -> {
                Log.d(TAG, "onBindViewHolder: click on device " + device.getID());
                listener.connectToNonPersistent(getRealDevice(device));
            });
        }
    }

    /**
     * True only when the connector's device MAC equals the ID exactly, case included, and the
     * connector reports a connection.
     */
    private boolean isConnectDevice(String deviceID) {
        boolean isConnect = false;

        if (rxDeviceConnector.getRxBleDevice() != null && deviceID.equals(rxDeviceConnector.getRxBleDevice().getMacAddress())) {
            isConnect = rxDeviceConnector.isConnected();
        }

        return isConnect;
    }

    /**
     * New devices are added only if the list does not already contain an equal one. Each list is
     * reloaded only when its size changes, so a same-size swap of devices is not picked up.
     */
    public void updateAdapter(@NonNull List<RxBleDevice> rxDevices) {
        for (RxBleDevice dev : rxDevices) {
            if (!this.rxDevices.contains(dev)) {
                this.rxDevices.add(dev);
            }
        }

        //REFRESHING DATA IN ADAPTER
        if (persistentDevs.size() - (persistentDevs.contains(null) ? 1 : 0) != database.getPersistentDevs().size()) {
            persistentDevs.clear();
            persistentDevs.addAll(database.getPersistentDevs());
            if (persistentDevs != null && persistentDevs.size() > 0 && persistentDevs.size() % 2 != 0)
                persistentDevs.add(null);
        }

        if (foundedDevs.size() != database.getFoundedDevs().size()) {
            foundedDevs.clear();
            foundedDevs.addAll(database.getFoundedDevs());
        }

        notifyDataSetChanged();
    }

    /**
     * Attaches a matching RxBleDevice to the given device and returns that same object. If several
     * collected devices match, the last one wins. Failing that, the connected device of the
     * connector is used, matched ignoring case. Otherwise it returns null, and that null goes on
     * to the listener.
     */
    private BLEDevice getRealDevice(BLEDevice device) {
        BLEDevice find = null;

        if (rxDevices != null && rxDevices.size() > 0) {
            for (RxBleDevice rxdev: rxDevices) {
                if (device.getID().equals(rxdev.getMacAddress())) {
                    device.setRxDevice(rxdev);
                    find = device;
                }
            }
        }

        if (find == null) {
            if (rxDeviceConnector.isConnected() && rxDeviceConnector.getRxBleDevice().getMacAddress().equalsIgnoreCase(device.getID())) {
                device.setRxDevice(rxDeviceConnector.getRxBleDevice());
                find = device;
            }
        }

        if (find == null) {
            Log.d(TAG, "getRealDevice: find device "+ "NULL rxDevices size() = " + rxDevices.size());
        } else {
            Log.d(TAG, "getRealDevice: find device "+ find.toString());
        }

        return find;
    }

    @Override
    public int getItemCount() {
        // The count includes the null placeholder, so it matches the positions handled in
        // onBindViewHolder.
        int size = 0;
        if (persistentDevs.size() > 0) {
            size = persistentDevs.size();
        }
        if (foundedDevs.size() > 0) {
            size += foundedDevs.size();
        }
        return size;
    }

    /**
     * Holds the cell views; the ButterKnife bind call fills the annotated fields when the holder
     * is built.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.content_layout)
        RelativeLayout contentLayout;
        @BindView(R.id.bluetooth_indicator)
        ImageView bluetoothIndicator;
        @BindView(R.id.device_image)
        ImageView deviceImage;
        @BindView(R.id.device_name_txt)
        TextView deviceNameTxt;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
