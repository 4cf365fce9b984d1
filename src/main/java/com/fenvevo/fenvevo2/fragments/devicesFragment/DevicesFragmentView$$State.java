/*
 * Relays every view call from the devices presenter to attached screens through Moxy's command
 * queue. Each method wraps its arguments in a command and hands it to viewCommands.beforeApply. It
 * returns early when no view is attached; otherwise it calls the same method on every attached
 * view and then afterApply. All commands use OneExecutionStateStrategy, so a command issued with
 * no view attached stays queued, is applied once to the next view that attaches, and is then
 * dropped.
 */
package com.fenvevo.fenvevo2.fragments.devicesFragment;

import android.bluetooth.BluetoothDevice;

import com.fenvevo.fenvevo2.bluetooth.BLEDevice;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.ArrayList;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class DevicesFragmentView$$State extends MvpViewState<DevicesFragmentView> implements DevicesFragmentView {

    @Override
    public void checkPermission() {
        CheckPermissionCommand checkPermissionCommand = new CheckPermissionCommand();
        // beforeApply runs before the view check, so a call made while the screen is detached is
        // queued rather than lost.
        viewCommands.beforeApply(checkPermissionCommand);

        // Returning here leaves the command queued for a view that attaches later.
        if (hasNotView()) {
            return;
        }

        for (DevicesFragmentView view : views) {
            view.checkPermission();
        }

        // Runs only when views were present; under this strategy it removes the command so it is
        // not replayed.
        viewCommands.afterApply(checkPermissionCommand);
    }

    /**
     * The string passed to super is the command's tag; apply replays the call on a view that
     * attaches later.
     */
    public class CheckPermissionCommand extends ViewCommand<DevicesFragmentView> {
        CheckPermissionCommand() {
            super("checkPermission", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DevicesFragmentView mvpView) {
            mvpView.checkPermission();
        }
    }

    /**
     * Carries the discovered device so that a view attaching later still receives it.
     */
    @Override
    public void fenvevoDeviceFound(RxBleDevice device) {
        FenvevoDeviceFoundCommand fenvevoDeviceFoundCommand = new FenvevoDeviceFoundCommand(device);
        viewCommands.beforeApply(fenvevoDeviceFoundCommand);

        if (hasNotView()) {
            return;
        }

        for (DevicesFragmentView view : views) {
            view.fenvevoDeviceFound(device);
        }

        viewCommands.afterApply(fenvevoDeviceFoundCommand);
    }

    public class FenvevoDeviceFoundCommand extends ViewCommand<DevicesFragmentView> {
        /**
         * The device handed to the view when the command is replayed.
         */
        public final RxBleDevice device;

        FenvevoDeviceFoundCommand(RxBleDevice device) {
            super("fenvevoDeviceFound", OneExecutionStateStrategy.class);
            this.device = device;
        }

        @Override
        public void apply(DevicesFragmentView mvpView) {
            mvpView.fenvevoDeviceFound(device);
        }
    }

    /**
     * Same relay pattern as the other methods, for the overload taking an ArrayList of
     * BluetoothDevice.
     */
    @Override
    public void stopFenvevoScanner(ArrayList<BluetoothDevice> devices) {
        StopFenvevoScannerCommand stopFenvevoScannerCommand = new StopFenvevoScannerCommand(devices);
        viewCommands.beforeApply(stopFenvevoScannerCommand);

        if (hasNotView()) {
            return;
        }

        for (DevicesFragmentView view : views) {
            view.stopFenvevoScanner(devices);
        }

        viewCommands.afterApply(stopFenvevoScannerCommand);
    }

    public class StopFenvevoScannerCommand extends ViewCommand<DevicesFragmentView> {
        public final ArrayList<BluetoothDevice> devices;

        StopFenvevoScannerCommand(ArrayList<BluetoothDevice> devices) {
            super("stopFenvevoScanner", OneExecutionStateStrategy.class);
            this.devices = devices;
        }

        @Override
        public void apply(DevicesFragmentView mvpView) {
            mvpView.stopFenvevoScanner(devices);
        }
    }

    /**
     * The presenter calls this overload from compareDevices with the pruned candidate list.
     */
    @Override
    public void stopFenvevoScanner(List<RxBleDevice> devices) {
        // The "1" in the name keeps this command apart from the ArrayList<BluetoothDevice>
        // overload's command, though both use the tag "stopFenvevoScanner".
        StopFenvevoScanner1Command stopFenvevoScanner1Command = new StopFenvevoScanner1Command(devices);
        viewCommands.beforeApply(stopFenvevoScanner1Command);

        if (hasNotView()) {
            return;
        }

        for (DevicesFragmentView view : views) {
            view.stopFenvevoScanner(devices);
        }

        viewCommands.afterApply(stopFenvevoScanner1Command);
    }

    public class StopFenvevoScanner1Command extends ViewCommand<DevicesFragmentView> {
        /**
         * Holds the list reference as given, without a copy, so later changes to that list show up
         * when the command is replayed.
         */
        public final List<RxBleDevice> devices;

        StopFenvevoScanner1Command(List<RxBleDevice> devices) {
            super("stopFenvevoScanner", OneExecutionStateStrategy.class);
            this.devices = devices;
        }

        @Override
        public void apply(DevicesFragmentView mvpView) {
            mvpView.stopFenvevoScanner(devices);
        }
    }

    /**
     * Issued by startScanning before the scan subscription is made.
     */
    @Override
    public void startBleScanning() {
        StartBleScanningCommand startBleScanningCommand = new StartBleScanningCommand();
        viewCommands.beforeApply(startBleScanningCommand);

        if (hasNotView()) {
            return;
        }

        for (DevicesFragmentView view : views) {
            view.startBleScanning();
        }

        viewCommands.afterApply(startBleScanningCommand);
    }

    public class StartBleScanningCommand extends ViewCommand<DevicesFragmentView> {
        StartBleScanningCommand() {
            super("startBleScanning", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DevicesFragmentView mvpView) {
            mvpView.startBleScanning();
        }
    }

    /**
     * Takes no arguments, so a replay only repeats the call itself.
     */
    @Override
    public void startFenvevoScanner() {
        StartFenvevoScannerCommand startFenvevoScannerCommand = new StartFenvevoScannerCommand();
        viewCommands.beforeApply(startFenvevoScannerCommand);

        if (hasNotView()) {
            return;
        }

        for (DevicesFragmentView view : views) {
            view.startFenvevoScanner();
        }

        viewCommands.afterApply(startFenvevoScannerCommand);
    }

    public class StartFenvevoScannerCommand extends ViewCommand<DevicesFragmentView> {
        StartFenvevoScannerCommand() {
            super("startFenvevoScanner", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DevicesFragmentView mvpView) {
            mvpView.startFenvevoScanner();
        }
    }

    /**
     * Carries the BLEDevice to connect to, replayed unchanged to a view that attaches later.
     */
    @Override
    public void startConnectDevice(BLEDevice device) {
        StartConnectDeviceCommand startConnectDeviceCommand = new StartConnectDeviceCommand(device);
        viewCommands.beforeApply(startConnectDeviceCommand);

        if (hasNotView()) {
            return;
        }

        for (DevicesFragmentView view : views) {
            view.startConnectDevice(device);
        }

        viewCommands.afterApply(startConnectDeviceCommand);
    }

    public class StartConnectDeviceCommand extends ViewCommand<DevicesFragmentView> {
        public final BLEDevice device;

        StartConnectDeviceCommand(BLEDevice device) {
            super("startConnectDevice", OneExecutionStateStrategy.class);
            this.device = device;
        }

        @Override
        public void apply(DevicesFragmentView mvpView) {
            mvpView.startConnectDevice(device);
        }
    }

    /**
     * Carries the error text, which is either the location string or a scan exception's message.
     */
    @Override
    public void showError(String error) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(error);
        viewCommands.beforeApply(showErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (DevicesFragmentView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(showErrorCommand);
    }

    public class ShowErrorCommand extends ViewCommand<DevicesFragmentView> {
        public final String error;

        ShowErrorCommand(String error) {
            super("showError", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(DevicesFragmentView mvpView) {
            mvpView.showError(error);
        }
    }
}
