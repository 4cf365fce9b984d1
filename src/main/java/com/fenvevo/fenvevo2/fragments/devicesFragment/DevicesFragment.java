/*
 * Shows Bluetooth LE devices from the app database and from scans, connects to the one the user
 * picks, reads its picture count, optionally synchronizes pictures, then asks the listener to open
 * the settings screen. Adapter callbacks lead to startConnectDevice, then to endDeviceConnection
 * through the connector listener, then to getNumSynchronImages, which either opens settings or
 * runs startSynchronization. Scanner callbacks feed the database, and every list refresh goes
 * through presenter.getCandidates. Static fields set by newInstance hold the activity, the device
 * wrapper, both listeners and one dialog, which are shared by all instances and static helpers. UI
 * work is posted with runOnUiThread.
 */
package com.fenvevo.fenvevo2.fragments.devicesFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.adapter.deviceAdapter.DeviceAdapter;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase;
import com.fenvevo.fenvevo2.bluetooth.BLEDevice;
import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.bluetooth.intefaces.BLEDevlistInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.DevScannerInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceConnectionInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxConnectorListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxSynchronizationListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.ScannerInterface;
import com.fenvevo.fenvevo2.data.config.Config;
import com.fenvevo.fenvevo2.utils.Logger;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Objects;

import moxy.MvpAppCompatFragment;
import moxy.presenter.InjectPresenter;

public class DevicesFragment extends MvpAppCompatFragment implements BLEDevlistInterface, DeviceConnectionInterface, ScannerInterface, DevicesFragmentView {

    /**
     * These are the two values of mode; switchMode can still choose DEV_FOUND when asked for
     * NO_DEVICES if the database is not empty.
     */
    private static final int DEV_FOUND = 1;
    private static final int NO_DEVICES = 0;
    private static final String TAG = "moji_device_log";
    /**
     * These are the request codes checkPermission sends, which onActivityResult uses to tell the
     * Bluetooth reply from the location reply.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_ENABLE_LM = 2;
    /**
     * One dialog is shared by the connection and synchronization prompts, and each new prompt
     * dismisses the visible one before replacing it. It is static so setSyncPercent and
     * discardAttachAlert can reach it.
     */
    public static AlertDialog alertDialog;
    private static ConnectionCompleteListener connectionCompleteListener;
    /**
     * startBleScanning sets this to drop repeated scan requests; in this class only the
     * BluetoothDevice overload of stopFenvevoScanner clears it.
     */
    private static boolean scanInProcess = false;
    /**
     * The static state here is written by newInstance and read during view creation, so
     * newInstance must run before onCreateView.
     */
    private static AppCompatActivity activity;
    public static DevScannerInterface listener; // for change fragment
    private static boolean alertShowed;
    private static FenvevoDevice device;
    private static TextView alertView;
    private static AlertDialog connectAlert;
    public static boolean scanningRequired;
    private DeviceAdapter listAdapter;
    private ImageView noDevPict;
    private Button searchButton;
    private RecyclerView listView;
    private int mode = NO_DEVICES;
    private boolean isFirstScan = true;
    private ArrayList<BluetoothDevice> currentDevices = new ArrayList<>();
    /**
     * Both objects are taken from the App companion when the fragment is constructed.
     */
    private BLEDatabase database = App.Companion.getDatabase();
    private RxDeviceConnector rxConnector = App.Companion.getRxDeviceConnector();
    private Unbinder unbinder;

    @InjectPresenter
    DevicesFragmentPresenter presenter;

    /**
     * The arguments go into static fields rather than a Bundle, so a second call replaces them for
     * any instance already on screen.
     */
    public static DevicesFragment newInstance(AppCompatActivity appCompatActivity, FenvevoDevice fenvevoDevice, DevScannerInterface devScannerInterface, boolean scanning, ConnectionCompleteListener connectionCompleteListener1) {
        activity = appCompatActivity;
        device = fenvevoDevice;
        listener = devScannerInterface;
        scanningRequired = scanning;
        DevicesFragment.connectionCompleteListener = connectionCompleteListener1;
        return new DevicesFragment();
    }

    /**
     * The work is posted to the UI thread so it can be called from any thread. The text changes
     * only while the shared dialog is visible; for example, 40 gives "Synchronization :   40 %".
     */
    public static void setSyncPercent(int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertView.postInvalidate();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.setMessage("Synchronization :   " + percent + " %");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_devices, container, false);
        initComponents(rootView);
        return rootView;
    }

    /**
     * Builds a two-column grid over the database-backed adapter. It then either starts a fresh
     * scan when scanningRequired is set or shows the stored candidates, using the empty picture
     * when the database has none.
     */
    private void initComponents(View rootView) {
        Log.d(TAG, "DB devices number = " + database.getPersistentDevs().size());
        listView = rootView.findViewById(R.id.device_list);
        DeviceAdapter deviceAdapter = new DeviceAdapter(this.database, this);
        this.listAdapter = deviceAdapter;
        this.listView.setAdapter(deviceAdapter);
        this.listView.setLayoutManager(new GridLayoutManager(App.Companion.getContext(), 2));
        this.listView.setHasFixedSize(true);
        this.noDevPict = rootView.findViewById(R.id.no_devs_image);
        Button button = rootView.findViewById(R.id.scanblebutton);
        this.searchButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button goes through the presenter rather than calling startBleScanning
                // directly.
                DevicesFragment.this.presenter.startScanning();
            }
        });
        Log.d(TAG, "initComponents: scanningRequired = " + scanningRequired);
        if (scanningRequired) {
            switchMode(NO_DEVICES);
            listView.postInvalidate();
            startBleScanning();
        } else {
            if (database.isEmpty()) {
                switchMode(NO_DEVICES);
                updateListAdapter();
            } else {
                switchMode(DEV_FOUND);
                updateListAdapter();
            }
            listView.postInvalidate();
        }

        alertView = rootView.findViewById(R.id.alerttext);
        alertView.setVisibility(View.INVISIBLE);
        // Completion is reported to the listener at the end of setup, before any connection has
        // begun.
        connectionCompleteListener.connectionComplete(true);
    }

    /**
     * Visibility is applied on the UI thread. A NO_DEVICES request still shows the list when
     * database.isEmpty() is false, so mode follows what is on screen.
     */
    private void switchMode(int dev_found) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertView != null)
                    alertView.setVisibility(View.INVISIBLE);
                if (dev_found == NO_DEVICES) {
                    if (database.isEmpty()) {
                        listView.setVisibility(View.INVISIBLE);
                        noDevPict.setVisibility(View.VISIBLE);
                        mode = NO_DEVICES;
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        noDevPict.setVisibility(View.INVISIBLE);
                        mode = DEV_FOUND;
                    }
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDevPict.setVisibility(View.INVISIBLE);
                    mode = DEV_FOUND;
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment registers for connection events only while attached, and onDetach removes
        // the same registration from the shared device object.
        if (device != null) device.addDeviceConnectionInterface(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (device != null) device.removeDeviceConnectionInterface(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.onDestroy();
    }

    /**
     * The adapter is refilled from presenter.getCandidates on the UI thread, so scanner and
     * connection callbacks can call this directly.
     */
    private void updateListAdapter() {
        activity.runOnUiThread(() -> listAdapter.updateAdapter(presenter.getCandidates()));
    }

    private static void toast(String s) {
        activity.runOnUiThread(() -> App.Companion.viewToast(DevicesFragment.activity, s));
    }

    @Override
    public void showError(String s) {
        toast(s);
    }

    /**
     * A device absent from the current scan is deleted outright. A scanned one stays listed but
     * moves out of the persistent set; if it is connected, the link is dropped and the stored id
     * reset first.
     */
    @Override
    public void removeFromPersistent(BLEDevice bleDevice) {
        Logger.INSTANCE.w("Remove from persistent device :" + bleDevice.getID() + " " + bleDevice.getDevice());
        if (!bleDevice.isScanned()) {
            database.deleteFromPersistent(bleDevice);
            updateListAdapter();
        } else {
            if (bleDevice.isConnected()) {
                device.disconnectIfConnected(true);
                device.resetDevID();
            }
            bleDevice.setConnected(false);
            database.moveFromPersistent(bleDevice);
            updateListAdapter();
        }
    }

    private void setConnectionComplete(boolean isComplete) {
        connectionCompleteListener.connectionComplete(isComplete);
    }

    /**
     * When the connector already holds this MAC and is connected, the listener is told complete
     * and the id saved. Otherwise it shows the connection prompt, drops any link, marks every
     * record disconnected, stops the scanner and calls connectToRxBleDevice, whose listener leads
     * to endDeviceConnection or to the error path.
     */
    @Override
    public void startConnectDevice(BLEDevice dev) {
        Log.d(TAG, "startConnectedDevice: " + dev.toString());
        // Completion is set false before either branch; later steps report true when the
        // connection ends or fails.
        setConnectionComplete(false);
        if (dev != null)
        if (this.rxConnector.getRxBleDevice() != null && this.rxConnector.getRxBleDevice().getMacAddress().equals(dev.getID()) && this.rxConnector.isConnected()) {
            setConnectionComplete(true);
            Config.INSTANCE.setDeviceId(dev.getID());
            App.Companion.viewToast(activity, R.string.device_connected);
        } else {
            startAttachAlert();
            device.disconnectIfConnected(true);
            database.markAllDevicesAsDisconnected();
            device.resetDevID();
            Log.d(TAG, "start connection = " + dev.toString());
            presenter.stopScanner();
            device.connectToRxBleDevice(dev, new RxConnectorListener() {
                @Override
                public void stopConnectedDevice(BLEDevice bleDevice) {
                    DevicesFragment.this.endDeviceConnection(bleDevice);
                }

                @Override
                public void errorConnectDevice(String message) {
                    // On failure the listener is released, the prompt closed and scanning
                    // restarted so the user can choose again, and then the error is toasted.
                    DevicesFragment.this.setConnectionComplete(true);
                    Log.d(TAG, "Error connection: " + message);
                    DevicesFragment.discardAttachAlert();
                    DevicesFragment.this.presenter.startScanning();
                    DevicesFragment.this.startErrorSynchroAlert(R.string.error_connection_title, message);
                }
            });
        }
    }

    /**
     * Runs when the connector stops, and a null device only closes the prompt. A CONNECTED link
     * makes the record persistent and connected, then reads the picture count, and
     * getNumSynchronImages decides what follows; any other state reports failure and closes the
     * prompt.
     */
    public void endDeviceConnection(BLEDevice device) {
        if (device == null) {
            discardAttachAlert();
            return;
        }
        RxBleDevice device1 = device.getRxDevice();
        if (device1.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
            Log.d(TAG, device1.getName() + "-" + device1.getMacAddress() + " connected");
            Log.d(TAG, "num picture on device before synchronization = " + device.getNumPictures());
            database.moveToPersistent(device);
            database.markDeviceAsConnected(device);
            Log.d(TAG, "num picture on device from DB = " + (database.getConnectedDevice() == null ? 0 : database.getConnectedDevice().getNumPictures()));
            // DevicesFragment.device is the static wrapper, not the parameter of the same name.
            DevicesFragment.device.readNumOfSynchroPictures(device, this::getNumSynchronImages);
        } else {
            setConnectionComplete(true);
            discardAttachAlert();
            toast("Error, unable to connect..");
            App.Companion.viewToast(activity, R.string.error_unable_to_connect);
        }
        updateListAdapter();
    }

    /**
     * A value of -1 means the read failed. A positive count that differs from the stored one
     * starts synchronization with the new count; for example, stored 3 and read 5 stores 5 and
     * syncs. Zero saves the device as connected and opens settings. Any other value, such as an
     * equal count, does the same only when listener is set, and adds a connected toast.
     */
    public void getNumSynchronImages(BLEDevice dev, int syncPicts) {
        if (syncPicts == -1) {
            toast("Error of device synchronization");
            Log.d(TAG, "Error of device synchronization");
            discardAttachAlert();
            setConnectionComplete(true);
        } else {
            if (dev.getNumPictures() != syncPicts && syncPicts > 0) {
                Log.d(TAG, "Synchro start!! database number picture = " + dev.toString());
                Logger.INSTANCE.w("SYNC DATA " + dev.getNumPictures() + " " + syncPicts);
                dev.setNumOfPictures(syncPicts);
                discardAttachAlert();
                startSynchronization(dev);
            } else if (syncPicts == 0) {
                database.markDeviceAsConnected(dev);
                database.saveLocalDatabase();
                discardAttachAlert();
                updateListAdapter();
                setConnectionComplete(true);
                listener.startDeviceSettingsFragment(true);
            } else if (listener != null) {
                database.markDeviceAsConnected(dev);
                database.saveLocalDatabase();
                discardAttachAlert();
                updateListAdapter();
                setConnectionComplete(true);
                App.Companion.viewToast(activity, R.string.device_connected);
                listener.startDeviceSettingsFragment(true);
            }
        }
    }

    /**
     * Swaps the connection prompt for the synchronization prompt and reports completion before the
     * transfer starts. Both callbacks save the device as connected. Success stores the returned
     * picture list and opens settings, while an error stores an empty list and only shows a toast.
     */
    public void startSynchronization(final BLEDevice dev) {
        startSynchroAlert();
        setConnectionComplete(true);
        device.startRxSynchronization(dev, new RxSynchronizationListener() {
            @Override
            public void endSynchronization(int[] synchronizedPicturesList) {
                if (dev != null) {
                    device.getSynchronizedPictures().loadSynchonized(synchronizedPicturesList);
                    dev.setSyncedPicts(device.getSynchronizedPictures().getSynchronized());
                }
                Log.d(TAG, "Synchronize pictures after connection: " + device.getSynchronizedPictures().getSynchronized().size());
                Logger.INSTANCE.w("Synchronize pictures after connection: " + dev.getNumPictures());
                Log.d(TAG, "endSynchronization: " + dev.toString());
                database.markDeviceAsConnected(dev);
                database.saveLocalDatabase();

                discardSyncAlert();
                updateListAdapter();

                if (listener != null) {
                    startReadingAlert();
                    listener.startDeviceSettingsFragment(true);
                }
            }

            @Override
            public void showProgress(int val) {
                // Progress values are passed to the device wrapper rather than written to the
                // dialog here.
                device.synchroPercent(val);
            }

            @Override
            public void errorSynchronized(String message) {
                if (dev != null) {
                    device.getSynchronizedPictures().loadSynchonized(new int[0]);
                    dev.setSyncedPicts(device.getSynchronizedPictures().getSynchronized());
                }
                Log.d(TAG, "Synchronize pictures after connection: " + device.getSynchronizedPictures().getSynchronized().size());
                Logger.INSTANCE.w("Synchronize pictures after connection: " + dev.getNumPictures());
                Log.d(TAG, "Synchronize pictures after connection: " + dev.getNumPictures());

                database.markDeviceAsConnected(dev);
                database.saveLocalDatabase();

                discardSyncAlert();
                updateListAdapter();

                startErrorSynchroAlert(R.string.error_synchronization_title, message);

            }
        });
    }

    /**
     * On the UI thread, a message containing that status text is replaced by the localized
     * device-disconnected string, and any other message is shown as given. Nothing happens when no
     * activity is stored.
     */
    public void startErrorSynchroAlert(int title, String message) {
        if (activity != null) {
            Logger.INSTANCE.w("start synchro alert");
            activity.runOnUiThread(() -> {
                String text = message.contains("status 8 (GATT_INSUF_AUTHORIZATION or GATT_CONN_TIMEOUT)")
                        ? activity.getString(R.string.device_disconnected) : message;
                App.Companion.viewToast(activity, text);
            });
        }
    }

    /**
     * A null or unscanned device returns early without connecting. A device whose link is already
     * CONNECTED goes straight to settings; otherwise the old link is dropped before
     * startConnectDevice.
     */
    @Override
    public void connectToPersistent(BLEDevice bleDevice) {
        if(bleDevice == null || !bleDevice.isScanned()){
            Log.d("moji_connect", "connectToPersistent don't start, device == null");
            if(App.Companion.getRxDeviceConnector().getRxBleDevice() != null) {
                this.database.getPersistentDeviceByID(App.Companion.getRxDeviceConnector().getRxBleDevice());
            }
            return;
        }
        Log.d("moji_connect", "connectToPersistent: device " + bleDevice.getID());

        if (bleDevice != null) {
            Logger.INSTANCE.w("Connect to persistent device :" + bleDevice.getID() + " " + bleDevice.getDevice());
            Log.d("moji_connect", "Connect to persistent device :" + bleDevice.toString());
            if (bleDevice.getRxDevice().getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {

                Logger.INSTANCE.w("Device already connected, start of device info here");
                Log.d(TAG, "Device already connected, start of device info here");
                startReadingAlert();
                listener.startDeviceSettingsFragment(false);
            } else {
                // Clearing the stored device ID keeps fenvevoDeviceFound from auto-connecting to
                // the previous device while this connection starts.
                Config.INSTANCE.setFirstScan(false);
                Config.INSTANCE.setDeviceId("");
                device.disconnectIfConnected(true);
                startConnectDevice(bleDevice);
            }
        }
    }


    /**
     * The logging sits in a try block so a null device does not end the method, and the null case
     * is skipped below. Only scanned devices connect, and an existing connection is torn down and
     * the saved id cleared first.
     */
    @Override
    public void connectToNonPersistent(BLEDevice bleDevice) {
        try {
            Logger.INSTANCE.w("Connect to nonpersistent device :" + bleDevice.getID() + " " + bleDevice.getDevice());
            Log.d(TAG, "Connect to nonpersistent device :" + bleDevice.getID() + " " + bleDevice.getDevice());
        } catch (Exception ignored) {
        }

        if (bleDevice != null) {
            if (bleDevice.isScanned()) {
                if (rxConnector.isConnected()) {
                    Config.INSTANCE.setFirstScan(false);
                    Config.INSTANCE.setDeviceId("");
                    device.disconnectIfConnected(true);
                }
                startAttachAlert();
                startConnectDevice(bleDevice);
            }
        }
    }


    /**
     * When App's checkPermission fails, the Bluetooth enable request opens. When
     * checkLocationPermission fails, the location settings screen opens. Only when both pass does
     * scanning start, and each screen's reply arrives in onActivityResult.
     */
    @Override
    public void checkPermission() {
        if (!App.Companion.getContext().checkPermission()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else if (!App.Companion.getContext().checkLocationPermission()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_ENABLE_LM);
        } else
            presenter.startScanning();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each else belongs to the inner check. The location settings screen gives no result, so
        // the setting itself is read again.
        if (requestCode == REQUEST_ENABLE_BT)
            if (resultCode == Activity.RESULT_OK)
                presenter.startScanning();
            else
                App.Companion.viewToast(activity, R.string.bluetooth_must_be_turned_on);

        if (requestCode == REQUEST_ENABLE_LM)
            if (App.Companion.getContext().checkLocationPermission())
                presenter.startScanning();
            else {
                App.Companion.viewToast(activity, R.string.location_must_be_turned_on);
                Log.e("moji_device_log", "onActivityResult: 599 " + getString(R.string.location_must_be_turned_on));
            }
    }

    /**
     * Clears the connected flag on every stored record so the adapter shows no device as
     * connected.
     */
    @Override
    public void deviceDisconnected() {
        Logger.INSTANCE.w("Device disconnected (unattached)");
        this.database.markAllDevicesAsDisconnected();
        updateListAdapter();
    }

    @Override
    public void deviceConnected() {

    }

    /**
     * Returns at once while a scan is flagged. Otherwise it calls refactorForZeroScan, drops the
     * current link and stored id, and starts scanning with this fragment as the listener.
     */
    @Override
    public void startBleScanning() {
        if (scanInProcess) return;
        scanInProcess = true;
        this.database.refactorForZeroScan();

        device.disconnectIfConnected(true);
        device.resetDevID();
        device.startScanning(this);
    }

    @Override
    public void startFenvevoScanner() {

    }

    /**
     * Builds a record for a scan hit and copies the picture count and synced pictures from the
     * persistent record with the same MAC. A found record with that id is reused instead of adding
     * a duplicate. When the saved device id equals this MAC and nothing is connected, a connection
     * starts automatically.
     */
    @Override
    public void fenvevoDeviceFound(RxBleDevice scanResult) {
        boolean isNew = true;
        switchMode(DEV_FOUND);
        BLEDevice device1 = new BLEDevice(scanResult.getMacAddress(), 0);
        device1.setScanned(true);
        device1.setConnected(false);
        if (this.rxConnector.getRxBleDevice() != null)
            device1.setConnected(device1.getID().equals(this.rxConnector.getRxBleDevice().getMacAddress()) && this.rxConnector.isConnected());
        device1.setDevice(scanResult.getBluetoothDevice());
        device1.setRxDevice(scanResult);
        BLEDevice device2 = this.database.getPersistentDeviceByID(scanResult);
        if (device2 != null) {
            device1.setNumOfPictures(device2.getNumPictures());
            // A new list is built so the scanned record's synced pictures are kept apart from the
            // persistent record's.
            ArrayList<Integer> am = new ArrayList<>();
            for (int pict : device2.getSyncedPicts())
                am.add(pict);
            device1.setSyncedPicts(am);
        }
        List<BLEDevice> founded = this.database.getFoundedDevs();
        if(founded != null && founded.size() > 0) {
            // The loop keeps the last match; an exception during iteration is logged, and the
            // record stays whatever the loop had reached.
            try {
                for (BLEDevice value : founded)
                    if (device1 != null && value != null && value.getID().equals(device1.getID())) {
                        isNew = false;
                        device1 = value;
                    }
            } catch (ConcurrentModificationException | ArrayIndexOutOfBoundsException e) {
                Log.e("moji_ble_error", "addScannedBLEdevice: ", e);
            }
        }
        if (isNew) {
            device1 = this.database.addScannedBLEdevice(device1);
            Logger.INSTANCE.w("DEV FOUNDED by SCANNER " + scanResult);
        }
        // Objects.equals allows a null stored id without throwing.
        if (Objects.equals(Config.INSTANCE.getDeviceId(), scanResult.getMacAddress()) && !this.rxConnector.isConnected()) {
            startConnectDevice(device1);
        }
        updateListAdapter();
    }

    @Override
    public void fenvevoDeviceFound(BluetoothDevice scanResult) {

    }

    /**
     * An empty result clears scan state and the connection. Otherwise each result goes through
     * fenvevoDeviceFound after the reset, so duplicates collapse onto single records.
     */
    @Override
    public void stopFenvevoScanner(List<RxBleDevice> devices) {
        if (devices == null || devices.size() == 0) {
            this.database.refactorForZeroScan();
            device.disconnectIfConnected(true);
            device.resetDevID();
            switchMode(NO_DEVICES);
            updateListAdapter();
        } else {
            this.database.refactorForZeroScan();
            switchMode(DEV_FOUND);
            for (RxBleDevice scanResult : devices)
                fenvevoDeviceFound(scanResult);
            updateListAdapter();
        }
    }

    @Override
    public void stopFenvevoScanner(ArrayList<BluetoothDevice> devs) {
        scanInProcess = false;
    }

    /**
     * Replaces any visible dialog with a non-cancelable synchronization prompt, which
     * setSyncPercent updates and discardSyncAlert closes.
     */
    public void startSynchroAlert() {
        if (activity != null) {
            Logger.INSTANCE.w("start synchro alert");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Synchronization").setMessage("Synchronization, please wait...").setCancelable(false);
                    alertDialog = builder.create();
                    alertDialog.show();
                    while (!alertDialog.isShowing()) alertDialog.show();
                }
            });
        }
    }

    public void startReadingAlert() {

    }

    /**
     * Does nothing when the dialog is hidden or the activity is destroyed.
     */
    public void discardSyncAlert() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (alertDialog != null && alertDialog.isShowing() && !activity.isDestroyed())
                    alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows a non-cancelable connection prompt that discardAttachAlert closes once the attempt
     * ends, or that the synchronization prompt replaces.
     */
    public void startAttachAlert() {
        Logger.INSTANCE.w("start attach alert");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (alertDialog != null && alertDialog.isShowing() && !activity.isDestroyed())
                    alertDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Connection").setMessage("Connection,  please wait...").setCancelable(false);
                alertDialog = builder.create();
                alertDialog.show();
                while (!alertDialog.isShowing()) alertDialog.show();
            }
        });

    }

    /**
     * It is static so static code can close the shared dialog, and it closes whichever prompt is
     * showing, not only the connection one.
     */
    public static void discardAttachAlert() {
        Logger.INSTANCE.w("discard attach alert");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Receives false when a connection attempt starts, and true when setup ends or an attempt
     * finishes or fails.
     */
    public interface ConnectionCompleteListener {
        void connectionComplete(boolean complete);
    }
}
