/*
 * Runs the BLE scan behind the devices screen and keeps candidates as the set of advertisers seen
 * recently. startScanning subscribes to a name-filtered scan and starts a watcher thread. The scan
 * callback records each sighting through deviceFound and a buffer. compareDevices then keeps only
 * the candidates present in the buffer, either once the buffer holds five sightings per candidate
 * or after 2500 ms with no sighting. The callback, the watcher and the lifecycle methods
 * coordinate through volatile flags, and the list work in the callback and in compareDevices runs
 * under the presenter's lock. New devices, the pruned list and scan errors reach the screen
 * through getViewState.
 */
package com.fenvevo.fenvevo2.fragments.devicesFragment;

import android.util.Log;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.base.mvp.BasePresenter;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.utils.Logger;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE devices advertising the name "Fenvevo", keeps them in candidates keyed by MAC
 * address, and drops candidates that stop showing up in later sightings.
 */
public class DevicesFragmentPresenter extends BasePresenter<DevicesFragmentView> {
    private static final String DEVICE_NAME = "Fenvevo";
    private static final String TAG = DevicesFragmentPresenter.class.getSimpleName();

    /**
     * The current watcher; a watcher loops only while it is still the value here, so each
     * startScanning retires the previous one.
     */
    private volatile Thread takeScanThread;
    /**
     * False tells the watcher to run compareDevices; each sighting and each watcher-run compare
     * set it back to true.
     */
    volatile boolean findFenvevo      = false;
    /**
     * Once true, ends both the repeat of the scan observable and the watcher loop.
     */
    volatile boolean stopScanning     = false;
    /**
     * Set when the scan stream terminates so the watcher skips its timer checks; startScanning
     * clears it for the next scan.
     */
    volatile boolean timeoutScan      = false;
    /**
     * Raised by each sighting so the watcher restarts its 2500 ms timer; the watcher lowers it
     * again.
     */
    volatile boolean clearCurrentTime = false;

    private RxBleClient rxBleClient;
    /**
     * Devices shown on screen, at most one per MAC address, in order of first sighting.
     */
    private List<RxBleDevice> candidates;
    /**
     * Every sighting since the last compare, repeats included; compareDevices empties it.
     */
    private List<RxBleDevice> bufferDevicesList;
    private RxDeviceConnector rxConnector;

    public DevicesFragmentPresenter() {
        this.rxBleClient = App.Companion.getRxBleClient();
        this.candidates = new ArrayList<>();
        this.bufferDevicesList = new ArrayList<>();
        this.rxConnector = App.Companion.getRxDeviceConnector();
    }

    /**
     * Returns the live list; compareDevices may empty it and swap in another, so a reference kept
     * from an earlier call can end up empty.
     */
    public List<RxBleDevice> getCandidates(){
        return candidates;
    }

    public void startScanning() {
        getViewState().startBleScanning();

        unDisposableAll();

        // Cleared so that repeatUntil keeps resubscribing and the new watcher loops.
        stopScanning = false;
        // Balanced-mode scan limited to the name "Fenvevo"; repeatUntil resubscribes each time the
        // scan completes, until stopScanning is true, while an error ends the stream after
        // doOnError.
        Observable<ScanResult> scanner =  rxBleClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .build(),
                new ScanFilter.Builder()
                        .setDeviceName(DEVICE_NAME)
                        .build()
        ).repeatUntil(() -> {
            return stopScanning;
        })
        .doFinally(() -> {
            // Runs on completion, error or disposal, pausing the watcher's timeout logic.
            timeoutScan = true;
            unDisposableAll();
        })
        .doOnNext(scanResults -> {
            Log.d(TAG, "startScanning: doOnNext " + scanResults.getBleDevice().getMacAddress());
        })
        .doOnError(throwable -> {
             Log.e(TAG, "startScanning: doOnError " + throwable.getLocalizedMessage());

            // A message containing "(code 4)" is shown as the location_must_be_turned_on string;
            // any other error is shown with its own message text.
            if (throwable.getMessage().contains("(code 4)")) {
                Log.e(TAG, "startScanning: doOnError code 4");
                getViewState().showError(App.Companion.getContext().getString(R.string.location_must_be_turned_on));
            } else {
                getViewState().showError(throwable.getMessage());
            }

        });

        // Cleared just before subscribing so the watcher's timer checks apply to this scan;
        // doFinally sets it again when the scan ends.
        timeoutScan = false;
        disposable(scanner, scanResults -> {
            // The watcher thread prunes the same lists, so a sighting is taken under the lock.
            synchronized (this) {
                RxBleDevice device = scanResults.getBleDevice();
                // Adds an unseen MAC to candidates and tells the view; the sighting is buffered
                // below either way.
                final boolean found = deviceFound(device);
                if (!found) {
                    Log.d(TAG, "device name = " + device.getName() + "; " + "Mac Address = " + device.getMacAddress());
                }

                findFenvevo = true;
                clearCurrentTime = true;
                this.bufferDevicesList.add(device);
                // deviceFound has already counted this device, so with two candidates the tenth
                // buffered sighting triggers the compare.
                if (this.bufferDevicesList.size() >= this.candidates.size() * 5) {
                    compareDevices();
                }
            }
        });

        // A one-element array lets the anonymous thread move the start time, since a captured
        // local must stay effectively final.
        final long[] startTimer = {System.currentTimeMillis()};

        // If no sighting arrives for more than 2500 ms, compareDevices runs with whatever is
        // buffered and the timer restarts. The loop ends when stopScanning becomes true or a new
        // scan replaces this watcher.
        takeScanThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (!stopScanning && takeScanThread == this) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (!timeoutScan) {
                        // More than 2500 ms since the last restart forces a compare: with a
                        // sighting at 1000 ms and none after it, the compare runs just past 3500
                        // ms.
                        if (currentTimeMillis - startTimer[0] > 2500) {
                            findFenvevo = false;
                        }

                        if (!findFenvevo) {
                            compareDevices();
                            // Restarting the timer here means that, with no sightings, a forced
                            // compare follows roughly every 2500 ms.
                            findFenvevo = true;
                            startTimer[0] = System.currentTimeMillis();
                        }
                        if (clearCurrentTime){
                            startTimer[0] = System.currentTimeMillis();
                            clearCurrentTime = !clearCurrentTime;
                        }
                    }
                    if (stopScanning) {
                        Log.d(TAG, "stop scanning!!");
                    }
                }
                Log.d(TAG, "stop scanning!!");
            }
        };
        takeScanThread.start();
    }

    public void stopScanner() {
        unDisposableAll();
        stopScanning = true;
    }

    /**
     * Keeps each candidate that has at least one sighting in the buffer, in candidate order, then
     * empties the buffer. With candidates A, B, C and buffer A, A, C, count is 2, so candidates
     * becomes A and C (the buffered instances) and the view gets the new list. If every candidate
     * was seen, nothing changes and the view is not told. With candidates but an empty buffer,
     * count is 0 and every candidate is dropped.
     */
    private synchronized void compareDevices() {
        int count = 0;
        List<RxBleDevice> compareDeviceList = new ArrayList<>();
        /* Buffer device */
        RxBleDevice bDevice;
        /* New device */
        RxBleDevice nDevice;

        Log.d(TAG, "compareDevices: size() " + candidates.size());

        if (candidates != null && candidates.size() > 0) {
            for (int i = 0; i < candidates.size(); i++) {
                try {
                    if (i < candidates.size()) {
                        nDevice = candidates.get(i);
                        if (nDevice != null && bufferDevicesList != null && bufferDevicesList.size() > 0) {
                            boolean deviceFound = false;
                            for (int j = 0; j < bufferDevicesList.size(); j++) {
                                bDevice = bufferDevicesList.get(j);
                                // Once a candidate matches, later repeats in the buffer are
                                // skipped, so it counts once.
                                if (!deviceFound) {
                                    if (bDevice != null && nDevice != null) {
                                        if (bDevice.getMacAddress().equals(nDevice.getMacAddress())) {
                                            count += 1;
                                            compareDeviceList.add(bDevice);
                                            deviceFound = true;
                                        }
                                    }
                                }
                                if (bufferDevicesList.size() == j + 1 && !deviceFound) {
                                    Log.d(TAG, "compareDevices: don't have device " + nDevice.getMacAddress());
                                }
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException error) {
                    //Also okay
                }
            }

            // Only a missing candidate changes the list or notifies the view.
            if (count != candidates.size()) {
                // The old list is emptied before being replaced, so a reference taken earlier
                // through getCandidates ends up empty.
                candidates.clear();
                candidates = new ArrayList<RxBleDevice>();
                candidates.addAll(compareDeviceList);

                try {
                    getViewState().stopFenvevoScanner(candidates);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }

            Log.d(TAG, "compareDevices: compareDeviceList size = " + compareDeviceList.size() + "; " + "count device compare = " + count);
        }
        bufferDevicesList.clear();
    }

    /**
     * Matches by exact MAC string. It returns true if the MAC was already present; otherwise it
     * appends the device, tells the view through fenvevoDeviceFound and returns false. It takes no
     * lock itself; the scan callback calls it under the presenter's lock.
     */
    public boolean deviceFound(RxBleDevice foundDevice) {
        boolean isExist = false;
        for (RxBleDevice device : candidates) {
            if (device.getMacAddress().compareTo(foundDevice.getMacAddress()) == 0) {
                isExist = true;
            }
        }
        if (!isExist) {
            Logger.INSTANCE.w("Add new device to stack");
            candidates.add(foundDevice);
            getViewState().fenvevoDeviceFound(foundDevice);
        }
        return isExist;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        // Lowers stopScanning but starts nothing; scanning begins only through startScanning.
        getViewState().checkPermission();

        stopScanning = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ");

        unDisposableAll();
        if (takeScanThread != null) {
            takeScanThread.interrupt();
        }
        // The flag, not the interrupt, is what ends the repeat and the watcher loop.
        stopScanning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");

        unDisposableAll();
        if (takeScanThread != null) {
            takeScanThread.interrupt();
        }
        stopScanning = true;
    }
}
