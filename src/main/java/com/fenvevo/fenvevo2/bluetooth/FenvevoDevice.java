/*
 * Presents one facade over two Bluetooth LE links to a picture display device: a BTDeviceConnector
 * built here and an RxDeviceConnector shared through App. Each call goes to one of the two
 * connectors, and methods named with Rx use the second. The class also owns the list of picture
 * IDs synchronized to the device, persisting it by device ID and through PersistentAssetStorage.
 * It receives the connector's DeviceInterface callbacks and passes the results to the registered
 * loader, synchronization and connection listeners. Most device calls are synchronized on this
 * instance, so they run one at a time across threads.
 */
package com.fenvevo.fenvevo2.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceConnectionInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.MultiPictureLoaderListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.PictureLoaderInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.ReadPictureIdNotificationListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxConnectorListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxEraseArrayPicListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxEraseImageListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxNumDeviceImageListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxSynchronizationListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.ScannerInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.SlideshowListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.SynchronizedInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.category.SynchronizedPictures;
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragment;
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment;
import com.fenvevo.fenvevo2.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the device-side state the UI relies on; it is the callback target the BTDeviceConnector
 * gets at construction, and it becomes the diListener of the Rx connector when an Rx
 * synchronization starts.
 */
public class FenvevoDevice implements DeviceInterface {
    /**
     * Connector created and owned by this object; used for state, battery, timeout, brightness
     * reads, legacy writes and the saved device ID.
     */
    private BTDeviceConnector devConnector;
    /**
     * Application-wide connector taken from App, so its listener and diListener settings affect
     * every user of that shared instance.
     */
    private RxDeviceConnector rxDeviceConnector;
    private AppCompatActivity context;
    private BluetoothAdapter btAdapter;
    private boolean alreadyConnected = false;
    private PictureLoaderInterface loaderInterface;
    private SynchronizedInterface synchroInterface;
    /**
     * Local copy of the synchronized picture IDs; every change below is followed by
     * storage.updateSynchronized so the stored copy matches.
     */
    private SynchronizedPictures synchronizedPictures;
    /**
     * Listeners told when the device counts as connected or disconnected; kept free of duplicate
     * references by addDeviceConnectionInterface.
     */
    private ArrayList<DeviceConnectionInterface> deviceConnectionInterfaces;
    private PersistentAssetStorage storage;
    private RxConnectorListener rxConnectorListener;

    public FenvevoDevice(AppCompatActivity act, BluetoothAdapter adapter, PersistentAssetStorage stor) {
        context = act;
        btAdapter = adapter;
        storage = stor;
        alreadyConnected = false;
        synchronizedPictures = new SynchronizedPictures(context);
        // The Rx connector's listener is replaced here; its stopConnectedDevice is passed on to
        // the rxConnectorListener field, and connection errors are dropped.
        rxDeviceConnector = App.Companion.getRxDeviceConnector();
        rxDeviceConnector.setRxConnectorListener(new RxConnectorListener() {
            public void stopConnectedDevice(BLEDevice bd) {
                rxConnectorListener.stopConnectedDevice(bd);
            }
            public void errorConnectDevice(String mes) {}

        });

        // Must be built before the next line, because the persisted synchronized list is keyed by
        // the device ID this connector has saved.
        devConnector = new BTDeviceConnector(context, btAdapter, this);
        synchronizedPictures.loadFromPersistent(devConnector.getSavedDevID());
        deviceConnectionInterfaces = new ArrayList<DeviceConnectionInterface>();
    }


    public void setPictureLoaderInterface(PictureLoaderInterface pli) {
        loaderInterface = pli;
    }

    public void setSynchronizedInterface(SynchronizedInterface si) {
        synchroInterface = si;
    }

    /**
     * Duplicates are found by reference (==), so registering the same listener twice keeps a
     * single entry and it is notified once per event.
     */
    public void addDeviceConnectionInterface(DeviceConnectionInterface dci) {
        for (DeviceConnectionInterface dc : deviceConnectionInterfaces) {
            if (dci == dc) return;
        }
        deviceConnectionInterfaces.add(dci);
    }

    /**
     * Removal uses List.remove, which matches by equals and does nothing if the listener was never
     * added.
     */
    public void removeDeviceConnectionInterface(DeviceConnectionInterface dci) {
        deviceConnectionInterfaces.remove(dci);
    }

    private void sendDeviceConnected() {
        for (DeviceConnectionInterface dci : deviceConnectionInterfaces) {
            dci.deviceConnected();
        }
    }

    private void sendDeviceDisconnected() {
        for (DeviceConnectionInterface dci : deviceConnectionInterfaces) {
            dci.deviceDisconnected();
        }
    }

    /**
     * Writes under the connector's saved device ID, so a later loadFromPersistent with the same ID
     * restores this list.
     */
    public void saveSynchroToPersistent() {
        synchronizedPictures.saveToPersistent(devConnector.getSavedDevID());
    }

    public BluetoothAdapter getBTAdapter() {
        return btAdapter;
    }

    public SynchronizedPictures getSynchronizedPictures() {
        return synchronizedPictures;
    }

    public synchronized void startScanning(ScannerInterface scannerInterface) {
        devConnector.startScanning(scannerInterface);
    }

    /**
     * Only a successful connection replaces the local list with the device's own synced IDs and
     * stores it; on failure the previous list stays.
     */
    public boolean connectToBLEDevice(BLEDevice device) {
        boolean rez = devConnector.connectToBLEDevice(device);
        if (rez) {
            synchronizedPictures.loadSynchonized(device.getSyncedPicts());
            storage.updateSynchronized(synchronizedPictures);
        }
        return rez;
    }

    /**
     * Same as connectToBLEDevice but through the shared Rx connector; the caller's listener goes
     * to the connector, not to the rxConnectorListener field.
     */
    public boolean connectToRxBleDevice(BLEDevice device, RxConnectorListener rcl) {
        boolean rez = rxDeviceConnector.connectRxDevice(device, rcl);
        if (rez) {
            synchronizedPictures.loadSynchonized(device.getSyncedPicts());
            storage.updateSynchronized(synchronizedPictures);
        }
        return rez;
    }

    public void readIdPictureNotification(ReadPictureIdNotificationListener listener) {
        rxDeviceConnector.readIdPicturesNotification(listener);
    }

    public BLEDevice getCurrentBLEDevice() {
        return devConnector.currentBleDevice;
    }

    public synchronized void resetDevID() {
        devConnector.resetDevID();
    }

    /**
     * Disconnection goes through the Rx connector only, while getState still reports the legacy
     * connector's state.
     */
    public synchronized void disconnectIfConnected(boolean force) {
        rxDeviceConnector.triggerDisconnect(force);
    }

    public synchronized int getState() {
        return devConnector.getConnectionState();
    }

    public synchronized void tryToLoadPicture(byte[] picBuf, int num,
                                              boolean isCount, int nScreen) {
        devConnector.writePicture(picBuf, num, isCount, nScreen);
    }

    /**
     * Only rawPicture, num, nScreen and the loader are passed to the Rx connector; isCount is
     * accepted but not forwarded.
     */
    public synchronized void tryRxToLoadPicture(byte[] rawPicture, int num, boolean isCount,
                                                int nScreen, PictureLoaderInterface pictureLoader) {

        rxDeviceConnector.writeImage(rawPicture, num, nScreen, pictureLoader);
    }

    public synchronized void multiWritePictures(ArrayList<CategoryPicture> listCP, AppCompatActivity act, MultiPictureLoaderListener multiPictureLoaderListener) {
        rxDeviceConnector.multiWritePicture(listCP, act, multiPictureLoaderListener);
    }

    public synchronized boolean erasePictById(int iPicture) {
        return devConnector.erasePictByID(iPicture);
    }

    public synchronized void eraseRxPictById(int iPicture, RxEraseImageListener listener) {
        rxDeviceConnector.erasePicById(iPicture, listener);
    }

    public synchronized boolean eraseAll() {
        return devConnector.eraseAll();
    }

    public synchronized boolean showPictByID(int iPicture) {
        return devConnector.showPictByID(iPicture);
    }

    public synchronized void showRxPictByID(int iPicture) {
        rxDeviceConnector.showPictByID(iPicture);
    }

    /**
     * Sends mode 0 with duration 0 twice: first as a slideshow mode with a no-op listener, then as
     * a screen mode, so only the second call reports back to the caller.
     */
    public synchronized void setConstBeforeLoadPicture(TurnOffOnListener turnOffOnListener) {
        sendSlideshowScreenMode(0, 0, (num) -> {});
        sendRxScreenMode(0, 0, turnOffOnListener);
    }

    public synchronized int getCurrentPicturePID() {
        return devConnector.readCPID();
    }

    public synchronized void sendRealtimePixel(byte[] r_cmds) {
        rxDeviceConnector.sendRealtimePixel(r_cmds);
    }

    public synchronized void sendTetrisPixels(byte[] t_cmds) {
        rxDeviceConnector.sendTetrisPixels(t_cmds);
    }

    public synchronized int readBattery() {
        return devConnector.readBatter();
    }

    public synchronized int readTimeout() {
        return devConnector.readTimeout();
    }

    public synchronized void setTimeout(int timeout) {
        devConnector.setTimeout(timeout);
    }

    public synchronized void setRxTimeout(int timeout) {
        rxDeviceConnector.setTimeout(timeout);
    }

    public synchronized int readBrightness() {
        return devConnector.readBrightness();
    }

    /**
     * Values outside 0..100 inclusive are dropped with no error, for example 101 or -1 sends
     * nothing; this method is not synchronized, unlike the read methods.
     */
    public void setBrightness(int brightness) {
        if (brightness >= 0 && brightness <= 100)
            rxDeviceConnector.setBrightness(brightness);
    }

    public synchronized int readNumOfSynchroPictures() {
        return devConnector.readNumOfSynchroPictures();
    }

    public void readNumOfSynchroPictures(BLEDevice dev, RxNumDeviceImageListener listener) {
        rxDeviceConnector.readNumOfSynchroPictures(dev, listener);
    }

    /**
     * Acts only while the legacy connector reports state 100; in any other state the request is
     * silently dropped. clearScreen below uses the same check.
     */
    public synchronized void turnScreenOff() {
        if (devConnector.getConnectionState() == 100)
            devConnector.turnOffScreen();
    }

    public synchronized void clearScreen() {
        if (devConnector.getConnectionState() == 100)
            devConnector.clearScreen();
    }

    public synchronized void clearRxScreen() {
        if (rxDeviceConnector.isConnected()) {
            rxDeviceConnector.clearScreen();
        }
    }

    /**
     * Reads the current mode from the Rx connector and resends it through the legacy connector, so
     * the screen comes back in the mode it had.
     */
    public synchronized void turnScreenOn() {
        sendScreenMode(readScreenMode());
    }

    public synchronized void turnRxScreenOn(TurnOffOnListener turnOffOnListener) {
        if (rxDeviceConnector.isConnected()) {
            rxDeviceConnector.turnOnScreen(turnOffOnListener);
        }
    }

    public void turnRxScreenOff(TurnOffOnListener turnOffOnListener) {
        if (rxDeviceConnector.isConnected()) {
            rxDeviceConnector.turnOffScreen(turnOffOnListener);
        }
    }

    public synchronized void sendScreenMode(int rs) {
        devConnector.sendScreenMode(rs);
    }

    public synchronized void sendRxScreenMode(int mode, int duration, TurnOffOnListener listener) {
        rxDeviceConnector.sendScreenMode(mode, duration, listener);
    }

    public synchronized void sendSlideshowScreenMode(int mode, int duration, SlideshowListener listener) {
        rxDeviceConnector.sendSlideshowScreenMode(mode, duration, listener);
    }

    public synchronized int readScreenMode() {
        return rxDeviceConnector.readScreenMode();
    }

    public synchronized int readDurationMode() {
        return rxDeviceConnector.readDurationMode();
    }

    public String getDeviceID() {
        return devConnector.getDeviceID();
    }

    public int getNumOfSynchronized() {
        return synchronizedPictures.getSynchronized().size();
    }

    public synchronized int readStatus() {
        return devConnector.readStatus();
    }

    public synchronized void startSynchronization() {
        devConnector.startSynchroPictures();
    }

    /**
     * Registering this object first makes the Rx synchronization callbacks (synchroCompleted,
     * synchroNotPerformed, synchroPercent) arrive here.
     */
    public synchronized void startRxSynchronization(BLEDevice bleDevice, RxSynchronizationListener rxSynchronizationListener) {
        rxDeviceConnector.setDiListener(this);
        rxDeviceConnector.startSynchroPictures(bleDevice, rxSynchronizationListener);
    }

    public void addToSynchronized(int imageID) {
        synchronizedPictures.addToSynchronized(imageID);
        storage.updateSynchronized(synchronizedPictures);
    }

    /**
     * Storage is updated even when nothing was removed; the boolean from SynchronizedPictures is
     * returned unchanged.
     */
    public boolean removeFromSynchronized(int imageID) {
        boolean rez = synchronizedPictures.removeFromSynchronized(imageID);
        storage.updateSynchronized(synchronizedPictures);
        return rez;
    }

    /**
     * With no loader interface set, progress is only logged.
     */
    @Override
    public void progressWritePicture(int percent) {
        Logger.INSTANCE.w(" Progress of WRITING : " + percent);
        if (loaderInterface != null)
            loaderInterface.progressLoading(percent);
    }

    @Override
    public void finishWritePicture(int code) {
        Logger.INSTANCE.w("Picture writing completed with code " + code);
        if (loaderInterface != null)
            loaderInterface.loadingCompleted(code);
    }

    /**
     * Code 0 counts as success and is handled as a synchronization with an empty ID array, which
     * empties the local list, persists it, notifies listeners and sends deviceConnected; other
     * codes are only logged.
     */
    @Override
    public void eraseAllFinished(int code) {
        Logger.INSTANCE.w("EraseAll finished with code " + code);
        if (code == 0)
            synchroCompleted(new int[0]);
    }

    /**
     * On code 0 the erased ID leaves the local list and storage, and the updated list is copied
     * back onto the current BLE device so both views agree; non-zero codes change nothing.
     */
    @Override
    public void eraseByIdFinished(int code, int pid) {
        Logger.INSTANCE.w("Erase by id finished with code " + code);
        if (code == 0) {
            removeFromSynchronized(pid);
            getCurrentBLEDevice().setSyncedPicts(synchronizedPictures.getSynchronized());
            if (synchroInterface != null)
                synchroInterface.deviceResynchronized(synchronizedPictures);
        }

    }

    @Override
    public void showByIdFinished(int code) {
        Logger.INSTANCE.w("Show by id finished with code " + code);
    }

    /**
     * Connection listeners still get deviceConnected after a failed synchronization, while the
     * local list and storage are left as they were.
     */
    @Override
    public void synchroNotPerformed(int code) {
        Logger.INSTANCE.e("!!!Synchro completed with error " + code);
        sendDeviceConnected();
    }

    /**
     * A null ids array keeps the current list but still persists it and notifies; a non-null
     * array, even an empty one, replaces it.
     */
    @Override
    public void synchroCompleted(int[] ids) {
        if (ids != null)
            synchronizedPictures.loadSynchonized(ids);
        storage.updateSynchronized(synchronizedPictures);
        if (synchroInterface != null)
            synchroInterface.deviceResynchronized(synchronizedPictures);
        Logger.INSTANCE.w("Synchro completed sucessfully !!!");
        sendDeviceConnected();
    }

    /**
     * Percent is pushed to static setters on both fragments, so it reaches them whether or not
     * they are showing.
     */
    @Override
    public void synchroPercent(int percent) {
        SettingsFragment.setSyncPercent(percent);
        DevicesFragment.setSyncPercent(percent);
    }

    /**
     * The toast is skipped only when alreadyConnected is set, the activity is not finishing and
     * Bluetooth is enabled; this class only ever assigns it false, so here every break reaches the
     * toast.
     */
    @Override
    public void deviceConnectionBreak() {
        Logger.INSTANCE.d("Device connection break message");

        if (alreadyConnected) {
            boolean isBTEnable = false;
            if (btAdapter != null)
                isBTEnable = btAdapter.isEnabled();
            boolean isWarnAllowed = !context.isFinishing() && isBTEnable;
            if (isWarnAllowed) {
                Logger.INSTANCE.e("Fenvevo device reconnect after break");
                return;
            }
        }
        // Toast needs a thread with a Looper, so it is posted to the UI thread, since this
        // callback may arrive on a Bluetooth thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Fenvevo device not connected", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The current picture is static state in SynchronizedPictures, shared by every instance rather
     * than stored per device.
     */
    public int getCurrentPicture() {
        return SynchronizedPictures.getCurrent();
    }

    public void setCurrentPicture(int mCurrent) {
        SynchronizedPictures.setCurrent(mCurrent);
    }

    public boolean rxIsConnected() {
        return rxDeviceConnector.isConnected();
    }

    public void rxReconnectDevice() {
        rxDeviceConnector.reconnectDevice();
    }

    /**
     * Erases the whole list in one request on the Rx connector; unlike eraseByIdFinished, nothing
     * here updates the local synchronized list.
     */
    public void eraseArrayPic(List<CategoryPicture> listCP, RxEraseArrayPicListener listener) {
        rxDeviceConnector.eraseArrayPictures(listCP, listener);
    }

}
