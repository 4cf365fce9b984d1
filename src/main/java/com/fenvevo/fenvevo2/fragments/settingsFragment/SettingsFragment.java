/*
 * Shows and edits the settings of one connected display: its name and ID, charge, brightness, auto
 * turn-off timeout, screen mode, power state and the picture it is showing, plus erase,
 * synchronize and disconnect actions. newInstance stores the activity, asset storage, device and
 * connection listener in static fields that the lifecycle and dialog methods read, so it has to
 * run before the view is created. onStart checks the connector's state and either connects or
 * reads settings. readDeviceSettings feeds settingsUpdate, which fills the views and shows the
 * current picture through setCurrentPicture; picture-id notifications also drive
 * setCurrentPicture. Dialogs send commands through FenvevoDevice or RxDeviceConnector and update
 * labels from their callbacks. One static AlertDialog serves both the connection wait dialog and
 * the synchronization progress dialog.
 */
package com.fenvevo.fenvevo2.fragments.settingsFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase;
import com.fenvevo.fenvevo2.bluetooth.BLEDevice;
import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceConnectionInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxConnectorListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxSynchronizationListener;
import com.fenvevo.fenvevo2.category.Category;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.category.SynchronizedPictures;
import com.fenvevo.fenvevo2.data.config.Config;
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragment;
import com.fenvevo.fenvevo2.model.SettingsDevice;
import com.fenvevo.fenvevo2.ui.tetrisActivity.TetrisActivity;
import com.fenvevo.fenvevo2.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import moxy.MvpAppCompatFragment;

/**
 * Registered with the device as a DeviceConnectionInterface between onAttach and onDetach, so
 * connect and disconnect events both rerun updateDeviceParams.
 */
public class SettingsFragment extends MvpAppCompatFragment implements DeviceConnectionInterface {

    /**
     * Shared by every instance and by static callers: startSynchroAlert and showDeviceDialog each
     * replace it with a new dialog, and dismissDeviceDialog, discardSyncAlert and onDestroy close
     * whichever dialog it holds at the time.
     */
    public static        AlertDialog syncAlert;
    private static final String      TAG                  = "SettingsFragment";
    private static final int         DIALOG_TYPE_SLIDESHOW = 0;
    private static final int         DIALOG_TYPE_TIMED     = 1;
    /**
     * True from the moment startSynchroAlert shows its dialog until discardSyncAlert cancels it;
     * setSyncPercent does nothing while it is false.
     */
    private static       boolean     syncAlertShowed;
    /**
     * Set by newInstance and read by most methods without null checks, so newInstance has to run
     * before this fragment's view is created.
     */
    private static AppCompatActivity                      activity;
    private static PersistentAssetStorage                 storage;
    private static FenvevoDevice                          device;
    private static SynchronizedPictures                   sPictures;
    private static DevicesFragment.ConnectionCompleteListener connectionCompleteListener;
    private static boolean                                     initialConnect;
    /**
     * Host callbacks; the drawings, disconnect and upload paths check it for null before calling.
     */
    public         SettingsFragmentInterface                   listener;
    private        Button                                      syncButton;
    private        Button                                      eraseButton;
    private        List<CategoryPicture>                       synchroPictures;
    private        TextView                                    devNameTextView;
    private        TextView                                    devID;
    private        ImageView                                   pictureImage;
    private        SeekBar                                     brightness;
    private        TextView                                    brightnessValue;
    private        TextView                                    timeoutValue;
    private        TextView                                    chargeLevel;
    private        TextView                                    scrMode;
    private        LinearLayout                                screenMode;
    private        LinearLayout                                sTimeout;
    private        LinearLayout                                voicecontrolLayout;
    private        LinearLayout                                game;
    private        LinearLayout                                drawings;
    private        TextView                                    drawings_text;
    private        TextView                                    versionTxt;
    private        Button                                      disconnectButton;
    /**
     * What the fragment takes the screen's power state to be. onStart sets it from the connector
     * and the power button flips it. settingsUpdate and onStart pick the button icon and picture
     * opacity from it.
     */
    private        boolean                                     powerOn              = true;
    private        String                                      devName              = "Fenvevo";
    private        String                                      devid                = "unknown";
    private        String                                      drivCount            = "";
    private        String                                      ch                   = "";
    private        String                                      tout                 = "";
    private        String                                      brght                = "";
    private        String                                      screenmodetext       = "Constant";
    private        int                                         bright               = 0;
    private        int                                         timeout              = 0;
    private        int                                         charge               = 0;
    private        int                                         pictNumber           = 0;
    private        boolean                                     unshowGifAnimation   = false;
    /**
     * Handle of the running frame animation, kept so disposePlayGif can stop it before another
     * picture is shown or when the fragment pauses.
     */
    private        Disposable                                  gifDisposable;
    private        ScrollView                                  scrollView;
    private        RxDeviceConnector                           rxDeviceConnector;
    private        BLEDatabase                                 database;
    private        ImageView                                   buttonPower;
    /**
     * Last settings read from the display by updateDeviceParams; settingsUpdate uses its picture
     * count to choose between the current picture and the default face.
     */
    private SettingsDevice settings;
    /**
     * Persistent record of the connected device, looked up in onStart from the connector's current
     * BLE device; the ID label, picture count and stored settings come from it.
     */
    private BLEDevice      bleDevice;


    /**
     * Takes the shared connector and database from App, so every instance works with the same
     * connection and device records.
     */
    public SettingsFragment() {
        super();
        rxDeviceConnector = App.Companion.getRxDeviceConnector();
        database = App.Companion.getDatabase();
    }

    /**
     * The arguments go to static fields, not into the Bundle, which stays empty; a later call
     * replaces them for every instance, including ones already created.
     */
    public static SettingsFragment newInstance(AppCompatActivity activity, PersistentAssetStorage storage,
                                               FenvevoDevice device, SettingsFragmentInterface listener,
                                               boolean initialConnect,
                                               DevicesFragment.ConnectionCompleteListener connectionCompleteListener) {
        SettingsFragment.activity = activity;
        SettingsFragment.storage = storage;
        SettingsFragment.device = device;
        SettingsFragment.initialConnect = initialConnect;
        SettingsFragment.connectionCompleteListener = connectionCompleteListener;
        SettingsFragment fragment = new SettingsFragment();
        fragment.setListener(listener);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts to the UI thread so callers on Bluetooth threads can use it. The dialog cannot be
     * cancelled by the user and stays open until discardSyncAlert closes it. Nothing happens when
     * no activity has been stored.
     */
    public static void startSynchroAlert() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Synchronization").setMessage("Try to sync, please wait...")
                            .setCancelable(false);
                    syncAlert = alert.create();
                    syncAlert.show();
                    syncAlertShowed = true;
                }
            });
        }
    }

    /**
     * Rewrites the open alert's message, e.g. 42 gives "Synchronization :   42 %", and calls show
     * again on the same dialog.
     */
    public static void setSyncPercent(int percent) {
        if (syncAlert == null) {
            return;
        }
        if (!syncAlertShowed) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                syncAlert.setMessage("Synchronization :   " + percent + " %");
                syncAlert.show();
            }
        });
    }

    /**
     * Checks isShowing on the calling thread, then cancels on the UI thread and clears the flag so
     * later progress updates are ignored.
     */
    public static void discardSyncAlert() {
        if (syncAlert != null && syncAlert.isShowing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    syncAlert.cancel();
                    syncAlertShowed = false;
                }
            });
        }
    }

    public void setListener(SettingsFragmentInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.getPackageManager();
        // Views and handlers are bound first, then the synchronized list is built from the static
        // device and storage.
        View contentView = inflater.inflate(R.layout.fragment_settings, container, false);
        initComponents(contentView);
        getSynchroPicturesList();
        return contentView;
    }

    /**
     * Reuses the same list object and fills it in the category's index order; an empty category
     * leaves it empty.
     */
    private void getSynchroPicturesList() {
        if (synchroPictures != null) {
            synchroPictures.clear();
        } else {
            synchroPictures = new ArrayList<>();
        }
        // The device's synchronized picture IDs are resolved against the asset storage to get
        // picture objects.
        Category category = device.getSynchronizedPictures().getAsCategory(storage);

        for (int i = 0; i < category.getPicturesNum(); i++) {
            synchroPictures.add(category.getPictureAtIndex(i));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Looked up on every start from the BLE device the connector currently holds.
        bleDevice = database.getPersistentDeviceByID(rxDeviceConnector.getRxBleDevice());

        // Three cases. Connected and on: the screen is turned on and settings are read once that
        // is acknowledged. Not connected: a connection is started, and its success path turns the
        // screen on and reads settings. Connected but off: settings are read at once and the power
        // state is marked off.
        if (rxDeviceConnector.isConnected() && rxDeviceConnector.isTurnOn()) {
            device.turnRxScreenOn(this::updateDeviceParams);
            rxDeviceConnector.checkMaxBlePower();
            powerOn = true;
        } else if (!rxDeviceConnector.isConnected()) {
            powerOn = true;
            deviceConnect();
        } else {
            powerOn = false;
            rxDeviceConnector.checkMaxBlePower();
            updateDeviceParams();
        }

        // Icon and opacity are set now from powerOn, before any settings arrive, and set again by
        // settingsUpdate.
        if (!powerOn) {
            buttonPower.setImageResource(R.drawable.ic_power_button_pass);
            pictureImage.setAlpha(0.4f);
        } else {
            buttonPower.setImageResource(R.drawable.ic_power_button);
            pictureImage.setAlpha(1f);
        }

        // Each picture-id notification from the display repaints the preview and stores the id in
        // bleDevice's settings.
        rxDeviceConnector.readIdPicturesNotification(pictureId -> setCurrentPicture(pictureId));
        Log.e(TAG, "onStart:");
    }

    /**
     * Shows the wait dialog first. After a successful connection, the screen-on acknowledgement or
     * the settings reply closes it. On error the dialog closes and the message is toasted.
     */
    private void deviceConnect() {
        showDeviceDialog("Device connected", "Reading of device parameters, please wait...");
        if (!rxDeviceConnector.isConnected()) {
            device.connectToRxBleDevice(bleDevice, new RxConnectorListener() {
                @Override
                public void stopConnectedDevice(BLEDevice bleDevice) {
                    // When connected, the screen is turned on and its acknowledgement closes the
                    // wait dialog; updateDeviceParams runs either way, and if the connection is
                    // still down it calls deviceConnect again.
                    if (rxDeviceConnector.isConnected()) {
                        device.turnRxScreenOn(() -> dismissDeviceDialog());
                    }
                    updateDeviceParams();
                }

                @Override
                public void errorConnectDevice(String error) {
                    dismissDeviceDialog();
                    toast(error);
                }
            });
        }
    }

    /**
     * Replaces the shared syncAlert without touching syncAlertShowed; dismissDeviceDialog, called
     * from the settings reply and the screen-on acknowledgements, closes it.
     */
    public void showDeviceDialog(String title, String message) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(title).setMessage(message).setCancelable(false);
            syncAlert = alert.create();
            syncAlert.show();
        });
    }

    /**
     * Waits 500 ms on a plain thread. Then, on the UI thread, it rebuilds the synchronized list
     * and asks the listener to open the synchronized view only when that list is not empty.
     */
    public void showUploadedImages() {
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(() -> {
                getSynchroPicturesList();
                if (synchroPictures.size() > 0) {
                    if (listener != null) {
                        listener.startSynchronizedFragment();
                    }
                }
            });
        }).start();
    }

    /**
     * After 500 ms, scrolls down by seven times the drawings row height, e.g. a 120 px row scrolls
     * by 840 px.
     */
    public void scrollToBrightness() {
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(() -> {
                int y1 = drawings.getHeight() * 7;
                scrollView.smoothScrollBy(0, y1);
            });
        }).start();
    }

    /**
     * Closes whichever dialog syncAlert holds, and skips the dismissal once the activity has been
     * destroyed.
     */
    public void dismissDeviceDialog() {
        if (syncAlert != null && syncAlert.isShowing()) {
            if (!activity.isDestroyed()) syncAlert.dismiss();
        }
    }

    /**
     * Binds each view and its click handler; the handlers read the static device, storage and
     * activity that newInstance set.
     */
    private void initComponents(View contentView) {
        Logger.INSTANCE.w("INIT COMPONENTS");

        scrollView = contentView.findViewById(R.id.scrollView);
        eraseButton = (Button) contentView.findViewById(R.id.erasebutton);
        eraseButton.setOnClickListener(view -> startEraseDialog());
        syncButton = (Button) contentView.findViewById(R.id.syncbutton);
        syncButton.setOnClickListener(view -> startSynchroDialog());
        devNameTextView = (TextView) contentView.findViewById(R.id.setdevicename);
        chargeLevel = (TextView) contentView.findViewById(R.id.stchargetext);
        timeoutValue = (TextView) contentView.findViewById(R.id.sttimeout);
        brightnessValue = (TextView) contentView.findViewById(R.id.brightpercent);
        scrMode = (TextView) contentView.findViewById(R.id.scrmodetext);
        brightness = (SeekBar) contentView.findViewById(R.id.brightseekBar);
        // Every progress change sends the brightness at once. Releasing the thumb sends the final
        // value again and then calls clearConnection on the connector.
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int value, boolean byUser) {
                setNewBrightness(value);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setNewBrightness(seekBar.getProgress());
                rxDeviceConnector.clearConnection();
            }
        });
        screenMode = (LinearLayout) contentView.findViewById(R.id.screenmode);
        screenMode.setOnClickListener(view -> startScreenmodeDialog());
        sTimeout = (LinearLayout) contentView.findViewById(R.id.stimeout);
        sTimeout.setOnClickListener(view -> startTimeoutDialog());
        voicecontrolLayout = contentView.findViewById(R.id.voicecontrolLayout);
        voicecontrolLayout.setOnClickListener(v -> listener.startVoiceControlFragment());

        game = contentView.findViewById(R.id.game);
        game.setOnClickListener(v -> startActivityForResult(new Intent(activity, TetrisActivity.class), 1234));

        drawings = contentView.findViewById(R.id.drawings);
        // Rebuilds the list on each tap, so pictures synchronized since the view was created are
        // counted; with no pictures the tap does nothing.
        drawings.setOnClickListener(v -> {
            getSynchroPicturesList();
            if (synchroPictures.size() > 0) {
                if (listener != null) {
                    listener.startSynchronizedFragment();
                }
            }
        });

        drawings_text = contentView.findViewById(R.id.drawings_text);
        pictureImage = (ImageView) contentView.findViewById(R.id.setpicimage);
        disconnectButton = (Button) contentView.findViewById(R.id.discbutton);
        // Acts only when a host listener is set. It reports the connection as not complete,
        // disconnects, clears the stored device ID and returns to the device list with scanning.
        disconnectButton.setOnClickListener(view -> {
            if (listener != null) {
                connectionCompleteListener.connectionComplete(false);
                device.disconnectIfConnected(true);
                Config.INSTANCE.setDeviceId("");
                App.Companion.viewToast(activity, R.string.device_disconnected);
                listener.startDevicsFragmentWithScanning();
            }
        });

        buttonPower = contentView.findViewById(R.id.power_btn);
        // Updates the icon and opacity at once, without waiting for the display, whose
        // acknowledgement sets the opacity again and closes any wait dialog. The button ignores
        // taps for 4000 ms after each press, and powerOn flips after either command is sent.
        buttonPower.setOnClickListener(v -> {
            if (powerOn) {
                device.turnRxScreenOff(() -> {
                    pictureImage.setAlpha(0.4f);
                    dismissDeviceDialog();
                });
                buttonPower.setClickable(false);
                buttonPower.setImageResource(R.drawable.ic_power_button_pass);
                pictureImage.setAlpha(0.4f);
                new Handler().postDelayed(() -> {
                    buttonPower.setClickable(true);
                }, 4000);
            } else {
                device.turnRxScreenOn(() -> {
                    pictureImage.setAlpha(1f);
                    dismissDeviceDialog();
                });
                buttonPower.setClickable(false);
                buttonPower.setImageResource(R.drawable.ic_power_button);
                pictureImage.setAlpha(1f);
                new Handler().postDelayed(() -> {
                    buttonPower.setClickable(true);
                }, 4000);
            }
            powerOn = !powerOn;
        });

        versionTxt = (TextView) contentView.findViewById(R.id.version_txt);
        // Shows the label without a number until settingsUpdate appends the firmware version.
        versionTxt.setText(getString(R.string.version) + " ");

        if (bleDevice != null) {
            rxDeviceConnector.isConnected();
        }

        if (rxDeviceConnector.isConnected()) {
            readDeviceParams();
        }

    }

    private void readDeviceParams() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (device != null) {
            device.addDeviceConnectionInterface(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (device != null) {
            device.removeDeviceConnectionInterface(this);
        }
    }

    private void browseURL(String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Connect and disconnect events both reread parameters; when the connector is down, that path
     * starts a new connection attempt.
     */
    @Override
    public void deviceConnected() {
        updateDeviceParams();
    }

    @Override
    public void deviceDisconnected() {
        updateDeviceParams();
    }

    /**
     * Resets the label values to their defaults first. When connected, it fills the name, ID and
     * count from bleDevice and reads the rest from the display asynchronously; otherwise it starts
     * a connection.
     */
    private void updateDeviceParams() {
        Logger.INSTANCE.w("UPDATE DEV PARAMS");
        devName = "Device: Fenvevo";       // default values
        devid = "";
        drivCount = "";
        ch = "";
        tout = "";
        brght = "";
        bright = 0;
        pictNumber = 0;
        screenmodetext = "Constant";
        if (rxDeviceConnector.isConnected()) {
            String bleDeviceID = bleDevice.getID();
            // Only the last five characters of the ID are kept, and colons are dropped. For
            // example "AA:BB:CC:DD:EE:FF" gives "EE:FF", shown as "Device: Fenvevo EEFF". An ID of
            // five characters or fewer is used whole.
            String result = bleDeviceID.substring((bleDeviceID.length() > 5) ? bleDeviceID.length() - 5 : 0);
            devName = "Device: Fenvevo " + result.replace(":", "");
            devid = "ID: " + bleDevice.getID();
            drivCount = "Drawings count: " + bleDevice.getNumPictures();

            ch = "";
            // The reply arrives through the callback; it is stored, the wait dialog is closed and
            // settingsUpdate fills the views.
            rxDeviceConnector.readDeviceSettings(settings -> {
                this.settings = settings;
                dismissDeviceDialog();
                settingsUpdate(settings);
            });
        } else {
            deviceConnect();
        }
    }

    /**
     * Turns a settings reply into label strings and writes them to the views, then shows the
     * current picture.
     */
    private void settingsUpdate(SettingsDevice settings) {
        charge = settings.getCharge();
        ch = charge + "%";
        timeout = settings.getTimeout();
        tout = "" + timeout;
        pictNumber = settings.getPictNumber();
        versionTxt.setText(getString(R.string.version) + " " + settings.getFirmwareVersion());
        bright = settings.getBright();
        // Brightness is kept within 1 to 100 for the seek bar: 150 shows as 100% and 0 as 1%, in
        // line with setNewBrightness, which sends 1 in place of 0.
        if (bright > 100) {
            bright = 100;
        }
        if (bright == 0) {
            bright = 1;
        }
        brght = bright + "%";

        // The mode is read from the device object, not from the reply: 0 shows the constant label,
        // 1 the slideshow label, and any other value the duration, e.g. 5 gives "5 sec".
        int screenModeValue = device.readScreenMode();
        if (screenModeValue == 0) {
            screenmodetext = activity.getString(R.string.constant);
        } else if (screenModeValue == 1) {
            screenmodetext = activity.getString(R.string.slideshow);
        } else {
            int durn = device.readDurationMode();
            screenmodetext = durn + " sec";
        }

        Logger.INSTANCE.w("UPDATE DEV PARAMS: UPDATED");
        devNameTextView.setText(devName);
        chargeLevel.setText(ch);
        String to = "" + tout;
        // A timeout of 0 shows the Off string instead of "0".
        if (tout.equals("0")) {
            to = activity.getString(R.string.off);
        }
        timeoutValue.setText(to);
        brightnessValue.setText(brght);
        brightness.setProgress(bright);
        // The seek bar accepts input only while the connector reports a connection.
        if (!rxDeviceConnector.isConnected()) {
            brightness.setEnabled(false);
        } else {
            brightness.setEnabled(true);
        }
        scrMode.setText(screenmodetext);
        drawings_text.setText(pictNumber + " drawings");
        // Stored on bleDevice so setCurrentPicture can copy these values when a new picture id
        // arrives.
        bleDevice.setSettings(settings);
        // Any running animation is stopped before the current picture is shown; the default face
        // appears when the display holds no pictures.
        disposePlayGif();

        if (this.settings != null && this.settings.getPictNumber() > 0) {
            setCurrentPicture(this.settings.getCurrentPicture());
            rxDeviceConnector.setCurrentPictureId(this.settings.getCurrentPicture());
        } else {
            pictureImage.setImageResource(R.drawable.ic_face_glasses);
        }

        if (!powerOn) {
            buttonPower.setImageResource(R.drawable.ic_power_button_pass);
            pictureImage.setAlpha(0.4f);
        } else {
            buttonPower.setImageResource(R.drawable.ic_power_button);
            pictureImage.setAlpha(1f);
        }
    }

    /**
     * Stops the frame loop if it is still running and drops the handle; with nothing running it
     * does nothing.
     */
    public void disposePlayGif() {
        if (gifDisposable != null && !gifDisposable.isDisposed()) {
            gifDisposable.dispose();
            gifDisposable = null;
        }
    }

    /**
     * Shows the picture with the given id in the preview. It records the id in a copy of
     * bleDevice's stored settings, then stops any animation. The id -1000 shows the default face,
     * and an id unknown to storage leaves the preview unchanged. A picture with more than one
     * frame is animated; any other picture is drawn once.
     */
    private void setCurrentPicture(int pictureId) {
        // Skipped when no settings have been read yet, so in that case the id is not stored.
        if (bleDevice.getSettings() != null) {
            SettingsDevice device = new SettingsDevice();
            device.setCharge(bleDevice.getSettings().getCharge());
            device.setBright(bleDevice.getSettings().getBright());
            device.setPictNumber(bleDevice.getSettings().getPictNumber());
            device.setTimeout(bleDevice.getSettings().getTimeout());
            device.setCurrentPicture(pictureId);
            device.setFirmwareVersion(bleDevice.getSettings().getFirmwareVersion());
            bleDevice.setSettings(device);
        }

        disposePlayGif();
        if (pictureId != -1000) {
            CategoryPicture categoryPicture = storage.getPictureById(pictureId);

            if (categoryPicture != null) {
                AssetManager assetManager = activity.getAssets();

                // More than one frame means an animation, and every frame is decoded up front into
                // gifDrawables.
                if (categoryPicture.getGifSize() > 1) {
                    unshowGifAnimation = false;
                    List<Drawable> gifDrawables = new ArrayList<>();

                    // Frames of persistent pictures open from the app assets, others from the
                    // app's private files. A frame that fails to open is left out, and only the
                    // private-file path logs it.
                    for (String path : categoryPicture.getGifPaths()) {
                        if (categoryPicture.isPersistent()) {
                            InputStream istr;
                            try {
                                istr = assetManager.open(path);
                                BitmapDrawable bd = new BitmapDrawable(istr);
                                // Filtering is turned off so scaling does not blur the image's
                                // pixels.
                                bd.setFilterBitmap(false);
                                gifDrawables.add(bd);
                                istr.close();
                            } catch (IOException e) {
                            }
                        } else {
                            InputStream istr;
                            try {
                                istr = activity.openFileInput(path);
                                BitmapDrawable bd = new BitmapDrawable(istr);
                                bd.setFilterBitmap(false);
                                gifDrawables.add(bd);
                                istr.close();
                            } catch (IOException e) {
                                Logger.INSTANCE.e(" Own storage error :" + categoryPicture.getPath() + "not found, or error");
                            }
                        }
                    }

                    // The first frame appears at once, before the first animation delay passes.
                    if (!gifDrawables.isEmpty()) {
                        Drawable firstFrame = gifDrawables.get(0);
                        activity.runOnUiThread(() -> pictureImage.setImageDrawable(firstFrame));
                    }

                    // If only one frame could be decoded, it stays as a still image with no loop.
                    if (gifDrawables.size() > 1) {
                        // A one-element array lets the lambdas below change the frame index.
                        final int[] i = {0};
                        // The frames move into a separate list used only by the loop, and
                        // gifDrawables is emptied.
                        List<Drawable> gifDrawablesFor = new ArrayList<>();
                        gifDrawablesFor.addAll(gifDrawables);
                        gifDrawables.clear();

                        // Endlessly cycle through the frames, one per animation tick
                        gifDisposable = Observable.fromArray(gifDrawablesFor)
                                .map(listA -> (BitmapDrawable) gifDrawablesFor.get(i[0]))
                                .delay(Config.INSTANCE.getSpeedAnimation(), TimeUnit.MILLISECONDS)
                                .repeat()
                                .doOnNext(bitmapDrawable -> {
                                    // fromArray emits the frame list once; map swaps it for the
                                    // frame at i[0], delay holds it for the configured animation
                                    // speed, and repeat subscribes again after each pass. doOnNext
                                    // runs on the delay's scheduler thread, ahead of observeOn, so
                                    // the frame is posted with runOnUiThread. The index then
                                    // advances and wraps at the frame count: with 3 frames the
                                    // order is 0, 1, 2, 0, 1 and so on.
                                    if (gifDrawablesFor.size() > i[0]) {
                                        activity.runOnUiThread(() -> {
                                            pictureImage.setImageDrawable(bitmapDrawable);
                                        });
                                    }

                                    i[0]++;
                                    if (gifDrawablesFor.size() == i[0]) {
                                        i[0] = 0;
                                    }
                                }).subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(bitmapDrawable -> {
                                });

                    }
                } else {
                    // A single-frame picture is decoded once from assets or private files and
                    // drawn directly.
                    unshowGifAnimation = true;
                    if (categoryPicture.isPersistent()) {
                        InputStream istr;
                        try {
                            istr = assetManager.open(categoryPicture.getPath());
                            BitmapDrawable bd = new BitmapDrawable(istr);
                            bd.setFilterBitmap(false);
                            activity.runOnUiThread(() -> pictureImage.setImageDrawable(bd));
                            istr.close();
                        } catch (IOException e) {
                        }
                    } else {
                        InputStream istr;
                        try {
                            istr = activity.openFileInput(categoryPicture.getPath());
                            BitmapDrawable bd = new BitmapDrawable(istr);
                            bd.setFilterBitmap(false);
                            activity.runOnUiThread(() -> pictureImage.setImageDrawable(bd));
                            istr.close();
                        } catch (IOException e) {
                            Logger.INSTANCE.e(" Own storage error :" + categoryPicture.getPath() + "not found, or error");
                        }
                    }
                }
            }
        } else {
            pictureImage.setImageResource(R.drawable.ic_face_glasses);
        }
    }

    /**
     * The progress alert is shown before synchronization starts. The picture count is read from the
     * display first, as connecting does, and copied to dev only when it is positive; a display that
     * holds no pictures ends the synchronization with an empty list.
     */
    public void startSynchronization(final BLEDevice dev) {
        startSynchroAlert();
        // These callbacks finish or abort the run. endSynchronization loads the synced IDs into
        // the device, copies them to dev, marks dev as connected, saves the database, rebuilds the
        // list and closes the alert.
        RxSynchronizationListener listener = new RxSynchronizationListener() {
            @Override
            public void endSynchronization(int[] syncedIDs) {

                if (dev != null) {
                    device.getSynchronizedPictures().loadSynchonized(syncedIDs);
                    dev.setSyncedPicts(device.getSynchronizedPictures().getSynchronized());
                }
                Logger.INSTANCE.w("Synchronize pictures after connection: " + dev.getNumPictures());
                App.Companion.viewToast(activity, R.string.sync_completed);
                database.markDeviceAsConnected(dev);
                database.saveLocalDatabase();
                getSynchroPicturesList();
                SettingsFragment.discardSyncAlert();
            }

            @Override
            public void showProgress(int percent) {
                // Progress is passed to the device object, not to setSyncPercent directly.
                device.synchroPercent(percent);
            }

            @Override
            public void errorSynchronized(String message) {
                // On failure the alert closes and the message is toasted on the UI thread.
                SettingsFragment.discardSyncAlert();
                SettingsFragment.toast(message);
            }
        };
        device.readNumOfSynchroPictures(dev, (read, count) -> {
            if (count == 0) {
                listener.endSynchronization(new int[0]);
                return;
            }
            // A negative count still starts synchronization and leaves dev's previous picture
            // count in place.
            if (count > 0) {
                dev.setNumOfPictures(count);
            }
            device.startRxSynchronization(dev, listener);
        });
    }

    /**
     * Static so the synchronization callbacks can use it; it posts to the UI thread of the stored
     * activity.
     */
    private static void toast(final String message) {
        activity.runOnUiThread(() -> App.Companion.viewToast(activity, message));
    }

    /**
     * Uses the attached activity and returns when detached. Values outside 0 to 100 are dropped, 0
     * is sent as 1, and the label shows the sent value, e.g. 0 gives "1%".
     */
    private void setNewBrightness(final int bright1) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int bright = bright1;
                if (bright < 0 || bright > 100) {
                    return;
                }
                if (bright == 0) {
                    bright = 1;
                }
                device.setBrightness(bright);
                brightnessValue.setText(bright + "%");
            }
        });
    }

    /**
     * Needs an adapter that is switched on and a live connection before asking. When Yes is
     * pressed, the connection is checked again, the memory is erased, and a synchronization
     * follows that refreshes bleDevice's stored picture list.
     */
    private void startEraseDialog() {
        BluetoothAdapter btAdapter = device.getBTAdapter();
        boolean btEnabled = !(btAdapter == null || !btAdapter.isEnabled());
        if (!btEnabled) {
            App.Companion.viewToast(activity, R.string.bluetooth_connection_failed);
            return;
        }
        if (!rxDeviceConnector.isConnected()) {
            App.Companion.viewToast(activity, R.string.device_not_connected);
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Erase").setMessage("Clear device memory?").setCancelable(false)
                .setNegativeButton("No", (dialog, id) -> dialog.cancel())
                .setPositiveButton("Yes", (dialog, id) -> {
                    if (rxDeviceConnector.isConnected()) {
                        rxDeviceConnector.eraseAll(() -> {
                            App.Companion.viewToast(activity, R.string.device_is_cleaned);
                            SettingsFragment.this.startSynchronization(bleDevice);
                        });
                    } else {
                        App.Companion.viewToast(activity, R.string.device_not_connected);
                    }
                    dialog.cancel();
                });
        AlertDialog alert11 = alert.create();
        alert11.show();
    }

    /**
     * With Bluetooth off it only toasts. When disconnected, it starts a connection whose callbacks
     * do nothing, toasts that the device is not connected and returns, so synchronization starts
     * only on a later press once connected.
     */
    private void startSynchroDialog() {
        BluetoothAdapter btAdapter = device.getBTAdapter();
        boolean btEnabled = (btAdapter == null || !btAdapter.isEnabled()) ? false : true;
        if (!btEnabled) {
            App.Companion.viewToast(activity, R.string.bluetooth_connection_failed);
            return;
        }
        if (!rxDeviceConnector.isConnected()) {
            rxDeviceConnector.connectRxDevice(bleDevice, new RxConnectorListener() {
                @Override
                public void stopConnectedDevice(BLEDevice bleDevice) {

                }

                @Override
                public void errorConnectDevice(String error) {

                }
            });
            App.Companion.viewToast(activity, R.string.device_not_connected);
            return;
        }
        startSynchronization(bleDevice);
    }

    /**
     * Parses the typed seconds and clamps them to 0..180: "250" sends 180, "-5" sends 0, and text
     * that is not a number sends nothing. When the device is disconnected at OK time, it toasts
     * and starts a connection instead.
     */
    private void startTimeoutDialog() {
        final EditText inp = new EditText(activity);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Set auto turn off timeout")
                .setMessage("Enter number from 1 to 180 (sec). Enter 0 to exit the timeout.").setCancelable(false)
                .setView(inp)
                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel())
                .setPositiveButton("OK", (dialog, id) -> {
                    if (rxDeviceConnector.isConnected()) {
                        String s = inp.getText().toString();
                        try {
                            int t = Integer.parseInt(s);
                            if (t <= 0) {
                                t = 0;
                            }
                            if (t > 180) {
                                t = 180;
                            }
                            device.setRxTimeout(t);
                            App.Companion.viewToast(activity, R.string.turn_off_timeout_updated);
                            String to = "" + t;
                            if (t == 0) {
                                to = activity.getString(R.string.off);
                            }
                            timeoutValue.setText(to);
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        App.Companion.viewToast(activity, R.string.device_not_connected);
                        deviceConnect();
                    }
                });
        ((AlertDialog) alert.create()).show();
    }

    /**
     * "Constant" sends slideshow mode 0, then screen mode 0. After the screen-mode acknowledgement
     * it waits 300 ms on a background thread, then shows the current picture again by id when the
     * catalog knows it.
     */
    private void startScreenmodeDialog() {
        // The picker opens only while connected, and each mode button closes it.
        if (!rxDeviceConnector.isConnected()) {
            App.Companion.viewToast(activity, R.string.device_not_connected);
            return;
        }
        View v = (View) activity.getLayoutInflater().inflate(R.layout.scrmode_layout, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Screen mode").setMessage("Select a preferred drawing presentation mode").setCancelable(false)
                .setView(v).setNegativeButton("Close", (dialog, id) -> dialog.cancel());
        AlertDialog d = alert.create();
        d.show();
        Button cs = (Button) v.findViewById(R.id.constscrmode);
        Button ss = (Button) v.findViewById(R.id.slideshowscrmode);
        Button ts = (Button) v.findViewById(R.id.timedscrmode);
        cs.setOnClickListener((View vw) -> {
            device.sendSlideshowScreenMode(0, 0, mode -> {
                Log.e(TAG, "startScreenmodeDialog: mode = " + mode);
                App.Companion.viewToast(activity, R.string.display_mode_updated);
            });
            device.sendRxScreenMode(0, 0, () -> {
                App.Companion.viewToast(activity, R.string.display_mode_updated);
                new Thread(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The stored current id is combined with the picture's header prefix, e.g. id
                    // 5 with prefix 2 gives 5 | (2 << 12) = 8197; an id unknown to storage sends
                    // nothing.
                    int lastId = rxDeviceConnector.getCurrentPictureId();
                    CategoryPicture picture = storage.getPictureById(lastId);
                    if (picture == null) return;
                    // The picture's header prefix goes into the bits above the 12-bit id
                    lastId = lastId | ((picture.getHeaderPrefix() << 12));
                    device.showRxPictByID(lastId);
                }).start();
            });
            // The label changes at once, without waiting for the display's acknowledgement.
            scrMode.setText(R.string.constant);
            d.dismiss();
        });
        // Slideshow and timed each open the duration dialog; the argument 0 selects
        // DIALOG_TYPE_SLIDESHOW and 1 selects DIALOG_TYPE_TIMED.
        ss.setOnClickListener((View vw) -> {
            startScreenEnterDialog(0);
            d.dismiss();
        });
        ts.setOnClickListener((View vw) -> {
            startScreenEnterDialog(1);
            d.dismiss();
        });
    }

    /**
     * Asks for a duration in seconds using a number-only keyboard; nothing opens when the
     * connector is disconnected.
     */
    private void startScreenEnterDialog(final int screenmode) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFocusable(true);

        if (!rxDeviceConnector.isConnected()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.display_duration)
                .setMessage(R.string.enter_number_sec)
                .setCancelable(false)
                .setView(input)
                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel())
                .setPositiveButton("OK", (dialog, id) -> {
                    if (rxDeviceConnector.isConnected()) {
                        // Timed mode clamps to 1..60, so "0" becomes 1 and "90" becomes 60, and
                        // screen mode 2 carries the seconds. After the display acknowledges,
                        // parameters are read again and powerOn is set to false.
                        if (screenmode == DIALOG_TYPE_TIMED) {
                            String strt = input.getText().toString();
                            try {
                                int t = Integer.parseInt(strt);
                                if (t < 1) {
                                    t = 1;
                                }
                                if (t > 60) {
                                    t = 60;
                                }

                                int finalT = t;
                                // Timed mode goes out once the slideshow is off: sent at once, the two
                                // writes can be acknowledged in either order and leave mode 0 behind.
                                device.sendSlideshowScreenMode(0, 0, mode -> {
                                    Log.e(TAG, "startScreenmodeDialog: mode = " + mode);
                                    App.Companion.viewToast(activity, R.string.display_mode_updated);
                                    device.sendRxScreenMode(2, finalT, () -> {
                                        App.Companion.viewToast(activity, R.string.display_mode_updated);
                                        updateDeviceParams();
                                        powerOn = false;
                                    });
                                });
                                // The label shows the clamped value, e.g. "60 sec", before any
                                // acknowledgement arrives.
                                String to = "" + finalT;
                                scrMode.setText(to + " sec");
                            } catch (NumberFormatException e) {
                            }
                        } else if (screenmode == DIALOG_TYPE_SLIDESHOW) {
                            // Slideshow allows 0..60, so "-3" sends 0 and "75" sends 60; the label
                            // ends on the slideshow string without waiting for a reply.
                            String strt = input.getText().toString();
                            try {
                                int t = Integer.parseInt(strt);
                                if (t < 0) {
                                    t = 0;
                                }
                                if (t > 60) {
                                    t = 60;
                                }

                                int finalT = t;
                                // The slideshow goes out once constant mode is acknowledged: sent at
                                // once, the two writes can reach the display in either order.
                                device.sendRxScreenMode(0, 0, () -> {
                                    device.sendSlideshowScreenMode(1, finalT, mode -> {
                                        Log.e(TAG, "startScreenmodeDialog: mode = " + mode);
                                        App.Companion.viewToast(activity, R.string.display_mode_updated);
                                    });
                                });
                                scrMode.setText(R.string.constant);
                                scrMode.setText(R.string.slideshow);
                            } catch (NumberFormatException e) {
                            }
                        }
                    } else {
                        App.Companion.viewToast(activity, R.string.device_not_connected);
                    }
                    // The dialog is cancelled after OK in every branch, including input that is
                    // not a number.
                    dialog.cancel();
                });
        AlertDialog al = alert.create();
        al.show();
    }

    private void startDelay() {
        if (device.getState() == 100) {
            long ms = System.currentTimeMillis();
            while (true) {
                long msW = System.currentTimeMillis();
                int bright = device.readBrightness();
                if (bright < 0) {
                    bright = 0;
                }
                if (bright > 100) {
                    bright = 100;
                }
                device.setBrightness(bright);
                Logger.INSTANCE.w("INIT brightness write");
                if ((System.currentTimeMillis() - msW) < 50 || (System.currentTimeMillis() - ms) > 4000) {
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared dialog if it is still up, whichever method opened it.
        if (syncAlert != null && syncAlert.isShowing()) {
            syncAlert.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the frame loop so no frames are posted while paused; a later settingsUpdate or
        // picture notification starts a new one.
        unshowGifAnimation = true;
        disposePlayGif();
    }

    /**
     * Navigation callbacks the host supplies through newInstance; this fragment calls them to open
     * the device list, the synchronized pictures view and voice control.
     */
    public interface SettingsFragmentInterface {
        void startDevicsFragmentWithoutScanning();

        void startDevicsFragmentWithScanning();

        void startSynchronizedFragment();

        void startVoiceControlFragment();
    }
}
