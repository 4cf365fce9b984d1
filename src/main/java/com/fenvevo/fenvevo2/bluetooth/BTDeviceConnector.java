/*
 * Talks to a BLE display over a single BluetoothGatt, which connectToBLEDevice opens and fills
 * bleChars from. Until then every characteristic lookup is empty, so reads give -1 and writes
 * false. Each plain operation takes gattLock, clears the shared answers queue, starts the platform
 * call and waits on that queue; gattCallback fills it with the value or the FAILED marker.
 * Notifications go to one queue per enabled characteristic in notifications, so
 * writeAndWaitNotification needs enableNotification on the answering characteristic first.
 * resetDevID and a dropped link both put FAILED into answers to end a pending wait early.
 */
package com.fenvevo.fenvevo2.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.ScannerInterface;
import com.fenvevo.fenvevo2.data.config.Config;
import com.fenvevo.fenvevo2.utils.HellperByte;
import com.fenvevo.fenvevo2.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device connector on the plain android.bluetooth API, speaking the protocol of RxDeviceConnector.
 * One GATT operation runs at a time. Reads and single writes block the caller until the device
 * answers or OPERATION_TIMEOUT passes (-1 or false then). Uploads and synchronization run on a
 * worker thread; every DeviceInterface callback is delivered on the UI thread.
 */
public class BTDeviceConnector {
    /**
     * Used only by startScanning, through the handler, to stop the scan and hand over the devices
     * found.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Covers the whole connect, because the wait in connectToBLEDevice ends on the
     * service-discovery answer, not on the link itself.
     */
    private static final long CONNECT_TIMEOUT = 30000;
    /**
     * Limit for each read, write, descriptor write and notification wait; a device silent for
     * longer makes that step return null or false.
     */
    private static final long OPERATION_TIMEOUT = 2000;
    /**
     * With BLOCK_SIZE, one frame is 192 × 16 = 3072 bytes of picBuf, and the block number fits the
     * single byte it gets in each packet.
     */
    private static final int NUM_OF_BLOCKS = 192;
    private static final int BLOCK_SIZE = 16;
    /**
     * Written with ENABLE_NOTIFICATION_VALUE by enableNotification when the characteristic has
     * this descriptor.
     */
    private static final UUID NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Marks a failed operation in the answer queue; compared by reference.
     */
    private static final byte[] FAILED = new byte[0];

    /**
     * Set only after the serial check passes; resetDevID clears it, while a dropped link only
     * marks it disconnected.
     */
    public BLEDevice currentBleDevice;

    private AppCompatActivity context;
    private BluetoothAdapter btAdapter;
    private DeviceInterface diListener;
    /**
     * Volatile because the GATT callback, the worker and callers all read it; a null gatt makes
     * every operation fail at once.
     */
    private volatile BluetoothGatt gatt;
    /**
     * Becomes DEVICE_CONNECTED only at the end of connectToBLEDevice, so a link that drops during
     * the connect reports no connection break.
     */
    private volatile int connectionState = RxDeviceConnector.DEVICE_DISCONNECTED;
    private volatile BLECharacteristics bleChars = new BLECharacteristics();
    private LollipopBLEScanner scanner;
    /**
     * Runs the delayed scan stop on the main thread; startScanning removes all of its pending
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so uploads and synchronizations queued by writePicture and
     * startSynchroPictures run one after another and block only this thread while they wait.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Held across a whole operation, from clearing answers to its answer or timeout, so one GATT
     * operation runs at a time and answers can't mix.
     */
    private final Object gattLock = new Object();
    /**
     * One queue for the answer of the operation in progress; it carries no tag, which is why it is
     * cleared before each start.
     */
    private final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
    /**
     * Keyed by the 16-bit id from key(); notifications of a characteristic without an entry are
     * dropped and can't be waited on.
     */
    private final Map<String, LinkedBlockingQueue<byte[]>> notifications = new ConcurrentHashMap<>();

    /**
     * Turns each platform callback into an answer for await or a notification for poll; it calls
     * the listener only on a connection break.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts right away; connectToBLEDevice waits for its answer, not for
                // this state change.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any drop, even of a replaced link, puts FAILED into answers, so the wait in
                // progress returns null instead of running to its timeout.
                g.close();
                answers.offer(FAILED);
                // The drop of a gatt that resetDevID or a newer connect has already replaced
                // changes no state.
                if (g != gatt) return;
                gatt = null;
                // Only a link that passed connectToBLEDevice counts as a break; a drop during the
                // connect just ends that connect's wait.
                if (connectionState == RxDeviceConnector.DEVICE_CONNECTED) {
                    connectionState = RxDeviceConnector.DEVICE_DISCONNECTED;
                    if (currentBleDevice != null) currentBleDevice.setConnected(false);
                    Logger.INSTANCE.w("BT connection break");
                    report(diListener::deviceConnectionBreak);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A fresh empty array, which await tells apart from FAILED by reference, so a
            // successful discovery ends the connect wait with a non-null value.
            answer(status, new byte[0]);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            answer(status, ch.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            // The answer carries the written value; write only checks that it isn't null.
            answer(status, ch.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            answer(status, descriptor.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            // Keyed like the entry from enableNotification; the value is cloned so the queued
            // bytes don't share the characteristic's array.
            LinkedBlockingQueue<byte[]> queue = notifications.get(key(ch));
            if (queue != null && ch.getValue() != null) queue.offer(ch.getValue().clone());
        }
    };

    public BTDeviceConnector(AppCompatActivity context, BluetoothAdapter btAdapter, DeviceInterface diListener) {
        this.context = context;
        this.btAdapter = btAdapter;
        this.diListener = diListener;
    }

    public String getSavedDevID() {
        return Config.INSTANCE.getDeviceId();
    }

    public String getDeviceID() {
        // Empty string when no device is current, before any connect or after resetDevID.
        return currentBleDevice != null ? currentBleDevice.getID() : "";
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * LE scan for SCAN_PERIOD: each "Fenvevo" device is reported once as found, and all of them
     * when the scan stops.
     */
    public void startScanning(final ScannerInterface scannerInterface) {
        // Collects each device once, by address, for the final stopFenvevoScanner call.
        final ArrayList<BluetoothDevice> devices = new ArrayList<>();
        // Cancels the stop queued by an earlier scan, so that scan's listener is not told to stop
        // after this one has started.
        handler.removeCallbacksAndMessages(null);
        if (scanner != null) scanner.stopScan();
        // With no adapter or Bluetooth off, the listener gets an immediate stop with an empty list
        // and no start.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            scannerInterface.stopFenvevoScanner(devices);
            return;
        }
        final LollipopBLEScanner bleScanner = new LollipopBLEScanner(btAdapter, device -> {
            for (BluetoothDevice d : devices)
                if (d.getAddress().equals(device.getAddress())) return;
            devices.add(device);
            scannerInterface.fenvevoDeviceFound(device);
        });
        scanner = bleScanner;
        scannerInterface.startFenvevoScanner();
        bleScanner.startScan();
        // The stop uses the local bleScanner, so it stops this scan even if the scanner field has
        // been replaced.
        handler.postDelayed(() -> {
            bleScanner.stopScan();
            scannerInterface.stopFenvevoScanner(devices);
        }, SCAN_PERIOD);
    }

    /**
     * Connects, discovers the characteristics and runs the serial-number check (FFFD read, FFE2
     * written with HellperByte's encoding, FFE2 reply validated). Blocks until done; true when the
     * device passed the check. The device id is saved as the one to reconnect to.
     */
    public boolean connectToBLEDevice(BLEDevice device) {
        if (btAdapter == null || device == null) return false;
        // Any earlier connection is dropped first, so a refused device leaves nothing connected.
        resetDevID();
        // Without a scanned BluetoothDevice, the stored id is used as the device address.
        BluetoothDevice btDevice = device.getDevice() != null ? device.getDevice() : btAdapter.getRemoteDevice(device.getID());
        BluetoothGatt g;
        synchronized (gattLock) {
            // Clears the FAILED that resetDevID just queued; otherwise the wait below would end at
            // once with null.
            answers.clear();
            g = btDevice.connectGatt(context, false, gattCallback);
            // Set before waiting so that the callback's g != gatt check treats this connection as
            // the current one.
            gatt = g;
            // A null from connectGatt skips the wait; a timeout, a failed discovery or a drop ends
            // it with null.
            if (await(g != null, CONNECT_TIMEOUT) == null) {
                resetDevID();
                return false;
            }
        }
        bleChars = new BLECharacteristics();
        for (BluetoothGattService service : g.getServices()) {
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                // Matches on the 16-bit key of each characteristic across all services.
                switch (key(ch)) {
                    case "2A19": bleChars.setBatteryChar(ch); break;
                    case "FFE2": bleChars.setCheckSerialNumberChar(ch); break;
                    case "FFF1": bleChars.setPictureChar(ch); break;
                    case "FFF2": bleChars.setStateChar(ch); break;
                    case "FFF3": bleChars.setPidChar(ch); break;
                    case "FFF4": bleChars.setCountChar(ch); break;
                    case "FFF5": bleChars.setIdChar(ch); break;
                    case "FFF6": bleChars.setCtrlChar(ch); break;
                    case "FFF7": bleChars.setEraseChar(ch); break;
                    case "FFF8": bleChars.setTimeoutChar(ch); break;
                    case "FFF9": bleChars.setBrightnessChar(ch); break;
                    case "FFFD": bleChars.setProcessorIdChar(ch); break;
                }
            }
        }
        BluetoothGattCharacteristic serialChar = bleChars.getCheckSerialNumberChar();
        // The processor id must be at least 12 bytes, and FFE2 notifications must be on before the
        // encoded id is written, since the reply arrives as an FFE2 notification.
        byte[] processorId = read(bleChars.getProcessorIdChar());
        byte[] reply = processorId != null && processorId.length >= 12 && enableNotification(serialChar)
                ? writeAndWaitNotification(serialChar, HellperByte.encodeSerialNumber(processorId), serialChar)
                : null;
        // A missing, short (under 18 bytes) or unvalidated reply drops the connection; the saved
        // id keeps its earlier value.
        if (reply == null || reply.length < 18 || !HellperByte.validateHash(reply)) {
            Logger.INSTANCE.e("BT connection to " + device.getID() + " refused");
            resetDevID();
            return false;
        }
        // block and erase results arrive as FFF2 notifications
        enableNotification(bleChars.getStateChar());
        // The state changes come last, so a failure above never leaves connectionState at
        // DEVICE_CONNECTED.
        currentBleDevice = device;
        device.setConnected(true);
        connectionState = RxDeviceConnector.DEVICE_CONNECTED;
        Config.INSTANCE.setDeviceId(device.getID());
        Logger.INSTANCE.w("BT device connected " + device.getID());
        return true;
    }

    /**
     * Drops the current device and its connection; the saved device id stays.
     */
    public void resetDevID() {
        // Swaps gatt to null before disconnecting, so the callback for this drop sees g != gatt
        // and reports no break.
        BluetoothGatt g = gatt;
        gatt = null;
        connectionState = RxDeviceConnector.DEVICE_DISCONNECTED;
        if (g != null) {
            g.disconnect();
            g.close();
        }
        // Wakes a read or write that is still waiting, which then returns null; the next operation
        // clears this FAILED before it starts.
        answers.offer(FAILED);
        // Drops every notification queue, so waits on notifications fail until enableNotification
        // runs again after a new connect.
        notifications.clear();
        if (currentBleDevice != null) currentBleDevice.setConnected(false);
        currentBleDevice = null;
    }

    /**
     * Uploads nScreen frames when isCount (a GIF), else one: 20-byte FFF1 packets [idHi, idLo,
     * block, frame, 16 data], 192 blocks a frame, each acknowledged on FFF2 (0x01), the last block
     * of a frame followed by FlashReady (0x04). Progress and the result go to the DeviceInterface.
     */
    public void writePicture(final byte[] picBuf, final int num, boolean isCount, int nScreen) {
        // Without isCount, or with nScreen zero or less, one frame is sent.
        final int frames = isCount && nScreen > 0 ? nScreen : 1;
        worker.execute(() -> {
            // Only the low 16 bits of num go into the packets; 0x12345, for example, is sent as
            // 0x2345.
            int code = writeFrames(picBuf, num & 0xFFFF, frames);
            report(() -> diListener.finishWritePicture(code));
        });
    }

    /**
     * Sends strictly one packet at a time: each block waits for its FFF2 state before the next one
     * is written; returns a DeviceInterface code.
     */
    private int writeFrames(byte[] picBuf, int id, int frames) {
        BluetoothGattCharacteristic stateChar = bleChars.getStateChar();
        // One buffer reused for every packet; write sets it as the characteristic value before
        // each send.
        byte[] data = new byte[BLOCK_SIZE + 4];
        int lastPercent = -1;
        for (int frame = 0; frame < frames; frame++) {
            for (int block = 0; block < NUM_OF_BLOCKS; block++) {
                data[0] = (byte) (id >> 8);
                data[1] = (byte) id;
                data[2] = (byte) block;
                data[3] = (byte) frame;
                // Offset of this block in picBuf; frame 1, block 2 gives (192 + 2) × 16 = 3104.
                // Bytes past the end of picBuf are sent as 0.
                int position = (frame * NUM_OF_BLOCKS + block) * BLOCK_SIZE;
                for (int i = 0; i < BLOCK_SIZE; i++)
                    data[i + 4] = position + i < picBuf.length ? picBuf[position + i] : 0;
                int state = stateOf(writeAndWaitNotification(bleChars.getPictureChar(), data, stateChar));
                // the first set bit decides, as in RxDeviceConnector: 0x01 block written,
                // 0x02 block error, 0x04 flash ready; other states are waited past
                while (state > 0x04 || (state == 0x01 && block == NUM_OF_BLOCKS - 1))
                    state = stateOf(poll(notifications.get(key(stateChar))));
                // No state within OPERATION_TIMEOUT gives a timeout while the link is still up and
                // a connection error after it dropped.
                if (state == 0) return isConnected() ? DeviceInterface.TIMEOUT_ERROR : DeviceInterface.CONNECTION_ERROR;
                if (state == 0x02) return DeviceInterface.WRITE_ERROR;
                // Whole percent of blocks sent; with one frame, block 0 gives 100/192 = 0 and
                // block 1 gives 200/192 = 1, so each value is reported once.
                int percent = (frame * NUM_OF_BLOCKS + block + 1) * 100 / (frames * NUM_OF_BLOCKS);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    report(() -> diListener.progressWritePicture(percent));
                }
            }
        }
        return DeviceInterface.NO_ERROR;
    }

    public boolean erasePictByID(int pid) {
        // The pid goes low byte first, so 0x0123 is sent as {0x23, 0x01}, unlike the big-endian id
        // in upload packets.
        boolean ok = write(bleChars.getEraseChar(), new byte[]{(byte) pid, (byte) (pid >> 8)});
        int code = resultCode(ok);
        report(() -> diListener.eraseByIdFinished(code, pid));
        return ok;
    }

    public boolean eraseAll() {
        boolean ok = write(bleChars.getCtrlChar(), new byte[]{(byte) 0xEA, (byte) 0xE0});
        int code = resultCode(ok);
        report(() -> diListener.eraseAllFinished(code));
        return ok;
    }

    public boolean showPictByID(int pid) {
        BluetoothGattCharacteristic pidChar = bleChars.getPidChar();
        // The no-response write type stays set on this characteristic object for later writes to
        // it.
        if (pidChar != null) pidChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean ok = write(pidChar, new byte[]{(byte) pid, (byte) (pid >> 8)});
        int code = resultCode(ok);
        report(() -> diListener.showByIdFinished(code));
        return ok;
    }

    /**
     * The shown picture id (12 bits), or -1000 when unknown, as RxDeviceConnector keeps it.
     */
    public int readCPID() {
        int id = readInt(bleChars.getPidChar(), 2);
        // Keeps the low 12 bits, so bytes 0x80 0x05 give 0x8005 and then 5; a failed read gives
        // -1000.
        return id < 0 ? -1000 : id & 0xFFF;
    }

    public int readBatter() {
        return readInt(bleChars.getBatteryChar(), 1);
    }

    public int readTimeout() {
        return readInt(bleChars.getTimeoutChar(), 1);
    }

    public void setTimeout(int timeout) {
        // Only the low byte is sent, so 300 becomes 44.
        write(bleChars.getTimeoutChar(), new byte[]{(byte) (timeout & 0xFF)});
    }

    public int readBrightness() {
        return readInt(bleChars.getBrightnessChar(), 1);
    }

    public int readNumOfSynchroPictures() {
        return readInt(bleChars.getCountChar(), 2);
    }

    public int readStatus() {
        return readInt(bleChars.getStateChar(), 1);
    }

    public void turnOffScreen() {
        write(bleChars.getCtrlChar(), new byte[]{0x02, 0x05});
    }

    public void clearScreen() {
        write(bleChars.getCtrlChar(), new byte[]{0x07, 0x01});
    }

    /**
     * Sends a screen mode the way the settings screen does, with the saved duration: slideshow
     * turns the timed mode off first, constant and timed turn the slideshow off first.
     */
    public void sendScreenMode(int mode) {
        // Cast to one byte, so a saved duration of 256 would be sent as 0.
        byte sec = (byte) Config.INSTANCE.getDurationScreenMode();
        BluetoothGattCharacteristic ctrlChar = bleChars.getCtrlChar();
        if (mode == RxDeviceConnector.SLIDESHOW_SCREEN_MODE) {
            // Each write waits for its answer before the next starts, so the two commands reach
            // the device in this order.
            write(ctrlChar, new byte[]{0x02, 0x06, 0});
            write(ctrlChar, new byte[]{0x07, 0x02, sec});
        } else {
            write(ctrlChar, new byte[]{0x07, 0x02, 0});
            write(ctrlChar, new byte[]{0x02, 0x06, mode == RxDeviceConnector.TIMED_SCREEN_MODE ? sec : 0});
        }
    }

    /**
     * Reads the picture count (FFF4), then one id per [A5] written to FFF5 (id in bytes 2..3 of
     * the notification), with a third more rounds than pictures as RxDeviceConnector allows.
     */
    public void startSynchroPictures() {
        // Runs on the worker, so it waits behind an upload in progress and blocks only that
        // thread.
        worker.execute(() -> {
            BluetoothGattCharacteristic idChar = bleChars.getIdChar();
            int count = readNumOfSynchroPictures();
            if (count < 0 || !enableNotification(idChar)) {
                int code = isConnected() ? DeviceInterface.TIMEOUT_ERROR : DeviceInterface.CONNECTION_ERROR;
                report(() -> diListener.synchroNotPerformed(code));
                return;
            }
            ArrayList<Integer> ids = new ArrayList<>();
            // At most count + count/3 requests: 9 pictures allow 12 and 2 allow 2. With count 0
            // the loop doesn't run and an empty list completes, so percent never divides by zero.
            for (int round = 0; round < count + count / 3 && ids.size() < count; round++) {
                byte[] bs = writeAndWaitNotification(idChar, new byte[]{(byte) 0xA5}, idChar);
                // A missing or short reply only uses up the round; a repeated id is added again.
                if (bs != null && bs.length > 3) {
                    ids.add(((bs[2] & 0xFF) << 8) | (bs[3] & 0xFF));
                    int percent = ids.size() * 100 / count;
                    report(() -> diListener.synchroPercent(percent));
                }
            }
            if (ids.size() < count) {
                report(() -> diListener.synchroNotPerformed(DeviceInterface.TIMEOUT_ERROR));
                return;
            }
            int[] pictures = new int[ids.size()];
            for (int i = 0; i < pictures.length; i++) pictures[i] = ids.get(i);
            if (currentBleDevice != null) currentBleDevice.setSyncedPicts(ids);
            report(() -> diListener.synchroCompleted(pictures));
        });
    }

    private boolean isConnected() {
        return connectionState == RxDeviceConnector.DEVICE_CONNECTED;
    }

    /**
     * The link state is checked at call time: WRITE_ERROR while it is still up, CONNECTION_ERROR
     * after a drop or reset.
     */
    private int resultCode(boolean ok) {
        if (ok) return DeviceInterface.NO_ERROR;
        return isConnected() ? DeviceInterface.WRITE_ERROR : DeviceInterface.CONNECTION_ERROR;
    }

    private void report(Runnable callback) {
        // runOnUiThread runs the callback at once when called on the UI thread and posts it from
        // any other thread.
        context.runOnUiThread(callback);
    }

    /**
     * The shared key for the bleChars switch, the notifications map and the waits; a UUID starting
     * 0000fff2 gives FFF2.
     */
    private static String key(BluetoothGattCharacteristic ch) {
        // the 16-bit part of 0000XXXX-0000-1000-8000-00805F9B34FB
        return ch.getUuid().toString().toUpperCase(Locale.getDefault()).substring(4, 8);
    }

    /**
     * First set bit of a FFF2 status byte, 0 for no answer.
     */
    private static int stateOf(byte[] status) {
        // The lowest set bit decides, so status 0x06 gives 0x02 and 0x05 gives 0x01.
        return status == null || status.length == 0 ? 0 : Integer.lowestOneBit(status[0] & 0xFF);
    }

    private void answer(int status, byte[] value) {
        // A failed status or a null value becomes FAILED, so the waiting caller sees null; any
        // other value, even an empty one, counts as success.
        answers.offer(status == BluetoothGatt.GATT_SUCCESS && value != null ? value : FAILED);
    }

    private byte[] await(boolean started, long timeout) {
        // started is the platform call's own result; when it is false, null comes back without
        // waiting.
        if (!started) return null;
        try {
            // A timeout gives null too, as does an interruption in the catch below.
            byte[] value = answers.poll(timeout, TimeUnit.MILLISECONDS);
            return value == FAILED ? null : value;
        } catch (InterruptedException e) {
            return null;
        }
    }

    private byte[] poll(LinkedBlockingQueue<byte[]> queue) {
        // Waits at most OPERATION_TIMEOUT; silence, a missing queue or an interruption all give
        // null.
        if (queue == null) return null;
        try {
            return queue.poll(OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private byte[] read(BluetoothGattCharacteristic ch) {
        synchronized (gattLock) {
            BluetoothGatt g = gatt;
            if (g == null || ch == null) return null;
            // Drops an answer left over from an earlier timed-out operation, or a FAILED from a
            // reset or drop, before the new call starts.
            answers.clear();
            return await(g.readCharacteristic(ch), OPERATION_TIMEOUT);
        }
    }

    /**
     * Big-endian value of the first bytes (1 or 2) read, -1 when there is no such answer.
     */
    private int readInt(BluetoothGattCharacteristic ch, int bytes) {
        byte[] bs = read(ch);
        if (bs == null || bs.length < bytes) return -1;
        return bytes == 1 ? bs[0] & 0xFF : ((bs[0] & 0xFF) << 8) | (bs[1] & 0xFF);
    }

    private boolean write(BluetoothGattCharacteristic ch, byte[] value) {
        synchronized (gattLock) {
            BluetoothGatt g = gatt;
            if (g == null || ch == null) return false;
            answers.clear();
            // The value is set on the shared characteristic object under the lock, so two writers
            // can't interleave their values.
            ch.setValue(value);
            return await(g.writeCharacteristic(ch), OPERATION_TIMEOUT) != null;
        }
    }

    private byte[] writeAndWaitNotification(BluetoothGattCharacteristic ch, byte[] value, BluetoothGattCharacteristic notified) {
        // Needs enableNotification on notified first; without its queue, null comes back and
        // nothing is written.
        LinkedBlockingQueue<byte[]> queue = notified != null ? notifications.get(key(notified)) : null;
        if (queue == null) return null;
        // Emptied before the write so that a stale notification is not taken as the reply.
        queue.clear();
        // The write's own answer comes through answers; the reply is the next notification within
        // OPERATION_TIMEOUT.
        return write(ch, value) ? poll(queue) : null;
    }

    private boolean enableNotification(BluetoothGattCharacteristic ch) {
        synchronized (gattLock) {
            BluetoothGatt g = gatt;
            if (g == null || ch == null || !g.setCharacteristicNotification(ch, true)) return false;
            // The queue exists before the descriptor write, so notifications sent right after
            // enabling are kept; enabling again replaces the queue and drops what it held.
            notifications.put(key(ch), new LinkedBlockingQueue<>());
            BluetoothGattDescriptor descriptor = ch.getDescriptor(NOTIFICATION_DESCRIPTOR);
            // Without the descriptor, notifications count as on and nothing is written to the
            // device.
            if (descriptor == null) return true;
            answers.clear();
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return await(g.writeDescriptor(descriptor), OPERATION_TIMEOUT) != null;
        }
    }
}
