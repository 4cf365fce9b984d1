/*
 * Runs a voice-control screen for a connected display device. An Android SpeechRecognizer listens
 * in a loop: onResults passes the candidate transcripts to execute and then restarts listening,
 * and onError rebuilds the recognizer. executeCommand matches the transcripts against fixed
 * English phrases, sends the matching device command and puts a check mark on that phrase's row. A
 * "display <name>" phrase selects a synchronized picture, scrolls the list to it, and either shows
 * it directly or uploads it first behind a progress dialog. The static dependencies must be set
 * through newInstance before the fragment attaches; onAttach starts listening and mutes five audio
 * streams, and onDetach stops listening and unmutes them.
 */
package com.fenvevo.fenvevo2.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.bluetooth.intefaces.PictureLoaderInterface;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.Favorites;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity;
import com.fenvevo.fenvevo2.utils.Logger;
import com.fenvevo.fenvevo2.visualcomponents.PicturesListAdapter;

import java.util.ArrayList;

import moxy.MvpAppCompatFragment;

/**
 * Implements PictureLoaderInterface so the fragment itself can be registered with the device to
 * receive upload progress and completion through progressLoading and loadingCompleted.
 */
public class VoiceFragment extends MvpAppCompatFragment implements PictureLoaderInterface {
    private final static String TAG = "moji_ble_log";

    /**
     * These static fields are shared by every instance and written only by newInstance (mainview
     * is written by onCreateView), so a fragment built with the constructor alone sees the values
     * from the last newInstance call, or null if there was none.
     */
    private static MainActivity activity;
    private static Favorites favorites;
    private static PersistentAssetStorage storage;
    private static FenvevoDevice device;
    private static View mainview;
    private PicturesListAdapter adapter;

    /**
     * Gates onResults: set true in onAttach only after the permission and activity checks pass,
     * and cleared in onDetach, so transcripts arriving while this is false send nothing.
     */
    private boolean recognize = false;
    /**
     * Gains one entry for each recognized command in execute; nothing in this class reads it or
     * removes entries.
     */
    private ArrayList<String> commands = new ArrayList<>();
    private SpeechRecognizer speechRecognizer;
    private ListView lView;

    /**
     * Parent view kept from onCreateView; onResume reads its width to size the list.
     */
    private ViewGroup container;

    /**
     * Each phrase must equal a whole candidate transcript, ignoring case; DISPLAY is the exception
     * and only has to be a prefix, with the picture name following it.
     */
    private static final String TURN_ON = "turn on";
    private static final String TURN_OFF = "turn off";
    private static final String SET_MAX_BRIGHTNESS = "set maximum brightness";
    private static final String SET_MIN_BRIGHTNESS = "set minimum brightness";
    private static final String SET_AV_BRIGHTNESS = "set average brightness";
    private static final String SET_CONST_MODE = "set constant mode";
    private static final String SET_5SEC_MODE = "set 5 seconds mode";
    private static final String SET_30SEC_MODE = "set 30 seconds mode";
    private static final String DISPLAY = "display";

    private ImageView ivton, ivtoff, ivsmax, ivsmin, ivsav, ivsc, ivs5, ivs30;
    private ScrollView scrollView;

    private AlertDialog progressDialog;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Identify the picture currently being uploaded, for the completion callbacks and the progress
     * label; starting a second upload before the first completes overwrites them.
     */
    private int progressPictureID;
    private String progressPictureName;

    private RxDeviceConnector rxDeviceConnector;


    /**
     * Scales sp by the display's text scaling and truncates toward zero; for example, 65 sp at a
     * scaled density of 2.0 gives 130 px.
     */
    public static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public VoiceFragment(){
        super();
        commands = new ArrayList<>();
        // The connector is fetched once here, and execute uses it as the connection check before
        // running any command.
        rxDeviceConnector = App.Companion.getRxDeviceConnector();
    }

    /**
     * Destroys any previous recognizer before creating a new one, so at most one is left
     * listening. It returns early without a static activity, and the field then still refers to
     * the destroyed instance. It requests up to 20 free-form US-English candidates. A
     * SecurityException is swallowed, so in that case listening simply does not start.
     */
    private void resetRecognitionListener(){
        stopRecognitionListener();
        if (activity == null) return;
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        speechRecognizer.setRecognitionListener(recListener);

        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.fenvevo.fenvevo2.fragment");

            speechRecognizer.startListening(intent);
        }catch (SecurityException secEx){}
    }

    /**
     * Destroys the recognizer and ignores any exception, but does not clear the field, so later
     * code can still reach the old instance.
     */
    private void stopRecognitionListener(){
        if (speechRecognizer != null){
            try {
                speechRecognizer.destroy();
            }catch (Exception ignored){}
        }
    }
    private RecognitionListener recListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) { }
        @Override
        public void onBeginningOfSpeech() { }
        @Override
        public void onRmsChanged(float rmsdB) { }
        @Override
        public void onBufferReceived(byte[] buffer) { }
        @Override
        public void onEndOfSpeech() { }
        // Rebuilds the recognizer and listens again, which keeps the listening loop going after
        // any recognizer error.
        @Override
        public void onError(int error) {
           resetRecognitionListener();
        }
        @Override
        public void onResults(Bundle results) {
            String str = new String();
            ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            Logger.INSTANCE.w("onResults " + data);
            if (recognize) {
                VoiceFragment.this.execute(VoiceFragment.device, data);
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.fenvevo.fenvevo2.fragment");
            speechRecognizer.startListening(intent);
        }
        @Override
        public void onPartialResults(Bundle partialResults) { }
        @Override
        public void onEvent(int eventType, Bundle params) { }
    };

    /**
     * Stores the dependencies in the static fields before the instance is built, because the
     * constructor and lifecycle methods read them from there; the arguments bundle is empty.
     */
    public static VoiceFragment newInstance(MainActivity activity, PersistentAssetStorage storage, Favorites favorites, FenvevoDevice device) {
        VoiceFragment.activity = activity;
        VoiceFragment.storage = storage;
        VoiceFragment.device = device;
        VoiceFragment.favorites = favorites;

        VoiceFragment fragment = new VoiceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_voice, container, false);

        ivton =  mainview.findViewById(R.id.ivton);
        ivtoff =  mainview.findViewById(R.id.ivtoff);
        ivsmin =  mainview.findViewById(R.id.ivsmin);
        ivsav =  mainview.findViewById(R.id.ivsav);
        ivsmax =  mainview.findViewById(R.id.ivsmax);
        ivsc =  mainview.findViewById(R.id.ivsc);
        ivs5 =  mainview.findViewById(R.id.ivs5);
        ivs30 =  mainview.findViewById(R.id.ivs30);
        lView = mainview.findViewById(R.id.lview);

        this.container = container;
        this.scrollView = mainview.findViewById(R.id.voicescrollview);

        return mainview;
    }

    @Override
    public void onResume() {
        super.onResume();

        int pictureCount = device.getSynchronizedPictures().getAsCategory(storage).getPictures().size();

        int LIST_ITEM_HEIGHT = 65;

        lView.setLayoutParams(new LinearLayout.LayoutParams(container.getWidth(), spToPx(LIST_ITEM_HEIGHT * pictureCount, activity)));

        LinearLayout homeLayout = mainview.findViewById(R.id.voiceparent);

        adapter = new PicturesListAdapter(activity, homeLayout);
        adapter.setPictures(device.getSynchronizedPictures().getAsCategory(storage).getPictures());
        adapter.notifyDataSetChanged();

        lView.setAdapter(adapter);
        lView.setDividerHeight(0);

    }

    /**
     * Without RECORD_AUDIO permission it only shows a toast; recognize stays false and no
     * recognizer is created. Otherwise it starts listening and mutes the notification, alarm,
     * music, ring and system streams until onDetach. A SecurityException from these calls is
     * ignored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "Voice recognition permission is off", Toast.LENGTH_LONG).show();
            return;
        }

        if (activity == null) return;

        try {
            recognize = true;
            resetRecognitionListener();

            AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
            mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
            mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

            Toast.makeText(activity, "Please speak the command...", Toast.LENGTH_LONG).show();
        }catch (SecurityException secEx){}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recognize = false;
        stopRecognitionListener();

        AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        try {
            mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
            mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        }catch (SecurityException secEx){}
    }

    /**
     * Shows the picture if the device already holds it; otherwise it uploads the picture behind a
     * modal progress dialog. The device id packs the header prefix above a 12-bit picture ID:
     * prefix 2 with ID 5 gives (2<<12)|5 = 8197, so an ID of 4096 or more would overlap the prefix
     * bits.
     */
    public void tryToRxView(CategoryPicture picture){
        if (device.rxIsConnected()){
            if (device.getSynchronizedPictures().isInSynchronized(picture.getID())){
                int id = picture.getID();
                int type = picture.getHeaderPrefix();
                int pictID = ((type << 12 ) | id );

                device.setConstBeforeLoadPicture(() -> {});
                device.showRxPictByID(pictID);
                device.setCurrentPicture(pictID);
            }else{

                // The dialog cannot be cancelled, so it stays up until one of the completion
                // callbacks dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                LinearLayout wrLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.wrpicture_layout, null);

                builder.setCancelable(false)
                        .setView(wrLayout);

                progressText = wrLayout.findViewById(R.id.progressText);
                progressBar = wrLayout.findViewById(R.id.progressBar);
                progressPictureName = picture.getName();
                progressPictureID = picture.getID();

                progressDialog = builder.create();

                progressDialog.show();

                // Registers this fragment as the device's loader listener while also passing a
                // separate anonymous listener to tryRxToLoadPicture; which of the two the device
                // calls depends on FenvevoDevice.
                VoiceFragment.device.setPictureLoaderInterface(this);

                byte[] data = picture.getData(activity, activity.getAssets());

                int type = picture.getHeaderPrefix();
                int widePictID = ((type << 12 ) | picture.getID() );

                // The anonymous listener forwards progress to rxProgressLoading. On a non-zero
                // code it shows an error dialog whose OK button reconnects the device. On zero it
                // records the picture as synchronized and current and turns the screen on.
                device.tryRxToLoadPicture(data, widePictID,
                        picture.isGIF(),
                        picture.getGifSize(),
                        new PictureLoaderInterface() {
                            @Override
                            public void progressLoading(int percent) {
                                VoiceFragment.this.rxProgressLoading(percent);
                            }

                            @Override
                            public void loadingCompleted(int code) {

                                if (progressDialog != null){
                                    VoiceFragment.activity.runOnUiThread(() -> progressDialog.dismiss());
                                }

                                if (code != 0){
                                    VoiceFragment.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle("Error")
                                                    .setMessage("An error occured during of picture loading.")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            device.rxReconnectDevice();
                                                            dialog.cancel();
                                                        }
                                                    });

                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        }
                                    });
                                }else {
                                    VoiceFragment.device.addToSynchronized(progressPictureID);
                                    VoiceFragment.device.setCurrentPicture(progressPictureID);
                                    VoiceFragment.device.turnRxScreenOn(() -> {});

                                    Logger.INSTANCE.w("Loading completed "+ progressPictureID+
                                            " is sync:"+
                                            VoiceFragment.device.getSynchronizedPictures()
                                                    .isInSynchronized(progressPictureID));
                                }
                            }
                        });
            }
        }else {
            Toast.makeText(activity, "RX Device not connected", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the label and bar update to the UI thread, and only once the dialog views exist. For
     * example, name "Cat" at 40 gives "Cat\nloading : 40%".
     */
    public void rxProgressLoading(int percent) {
        if (progressDialog != null && progressBar != null && progressText != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    progressText.setText(progressPictureName+"\nloading : " + percent + "%");
                    progressBar.setProgress(percent);

                }
            });
        }
    }

    @Override
    public void progressLoading(int percent) {
        if (progressDialog != null && progressBar != null && progressText != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    progressText.setText(progressPictureName+"\nloading : " + percent + "%");
                    progressBar.setProgress(percent);
                    progressText.postInvalidate();
                    progressBar.postInvalidate();

                }
            });
        }
    }

    @Override
    public void loadingCompleted(int code) {
        if (progressDialog != null){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });

            if (code != 0){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Error")
                                .setMessage("An error occured during of picture loading.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            }else {
                device.addToSynchronized(progressPictureID);
                device.setCurrentPicture(progressPictureID);

                device.sendScreenMode(device.readScreenMode());
            }
        }
    }


    /**
     * Clears all eight check marks on the UI thread. Callers post this before markImageView, so
     * the queue runs the clearing first and only the new mark remains.
     */
    private void resetCommandMarker(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoiceFragment.this.ivton.setImageBitmap(null);
                VoiceFragment.this.ivtoff.setImageBitmap(null);
                VoiceFragment.this.ivsmin.setImageBitmap(null);
                VoiceFragment.this.ivsav.setImageBitmap(null);
                VoiceFragment.this.ivsmax.setImageBitmap(null);
                VoiceFragment.this.ivsc.setImageBitmap(null);
                VoiceFragment.this.ivs5.setImageBitmap(null);
                VoiceFragment.this.ivs30.setImageBitmap(null);
            }
        });
    }

    /**
     * Sets the check icon and asks the parent to treat the view as its focused child, which a
     * scrolling parent such as ScrollView uses to bring it into view.
     */
    private void markImageView(ImageView view){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setImageResource(R.drawable.ic_check);
                view.getParent().requestChildFocus(view, view);
            }
        });
    }

    /**
     * Checks the connection through rxDeviceConnector rather than the device argument. It shows
     * "Done" and records the phrase when a command matched, and a not-recognized toast otherwise.
     */
    public void execute(FenvevoDevice device, ArrayList<String> data){

        if (! rxDeviceConnector.isConnected()){
            Toast.makeText(activity, "RX Device not connected", Toast.LENGTH_LONG).show();
            return;
        }

        String resultCommand = executeCommand(device, data);
        if (resultCommand != null){
            commands.add(resultCommand);
            Toast.makeText(activity, "Done", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(activity, "Voice command not recognized", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the candidates in the order the recognizer returned them; the first candidate that
     * matches wins and the rest are ignored. It returns the matched transcript, or null when no
     * candidate matches any phrase or names a known picture.
     */
    private String executeCommand(FenvevoDevice device, ArrayList<String> data){

        for (String cmd: data){
            Log.d(TAG, "executeCommand: " + cmd);
            if (cmd.equalsIgnoreCase(TURN_ON)){
                resetCommandMarker();
                markImageView(ivton);
                turnOnCmd(device);
                return cmd;
            }else if (cmd.equalsIgnoreCase(TURN_OFF)){
                resetCommandMarker();
                markImageView(ivtoff);
                turnOffCmd(device);
                return cmd;
            }else if (cmd.equalsIgnoreCase(SET_MAX_BRIGHTNESS)){
                resetCommandMarker();
                markImageView(ivsmax);
                setMaxBrightnessCmd(device);
                return cmd;
            }else if (cmd.equalsIgnoreCase(SET_MIN_BRIGHTNESS)){
                resetCommandMarker();
                markImageView(ivsmin);
                setMinBrightnessCmd(device);
                return cmd;
            }else if (cmd.equalsIgnoreCase(SET_AV_BRIGHTNESS)){
               resetCommandMarker();
               markImageView(ivsav);
               setAvBrightnessCmd(device);
               return cmd;
            }else if (cmd.equalsIgnoreCase(SET_CONST_MODE)){
                resetCommandMarker();
                markImageView(ivsc);
                setConstCmd(device);
                return cmd;
            }else if (cmd.equalsIgnoreCase(SET_5SEC_MODE)){
                resetCommandMarker();
                markImageView(ivs5);
                set5secCmd(device);
                return cmd;
            }else if (cmd.equalsIgnoreCase(SET_30SEC_MODE)){
                resetCommandMarker();
                markImageView(ivs30);
                set30secCmd(device);
                return cmd;
            }else if (cmd.regionMatches(true, 0, DISPLAY, 0, DISPLAY.length()) && cmd.length() > 8){

                // picture name follows "display "
                String name = cmd.substring(8);
                CategoryPicture pict = device.getSynchronizedPictures().getByName(name, storage);

                // A name with no synchronized picture is not an error here; the loop simply moves
                // on to the next candidate.
                if (pict != null){
                    adapter.setSelectedName(name);
                    int pos = adapter.getSelectedPosition();

                    // A position of -1 means the adapter found no row for the name. Otherwise the
                    // row is scrolled to the middle using a 60 sp item height: a 1000 px view with
                    // 120 px items puts it 440 px from the top, over 200 ms.
                    if (pos != -1){
                        int viewHeight = lView.getHeight();
                        int itemHeight = spToPx(60, activity);
                        lView.getParent().requestChildFocus(lView, lView);
                        lView.smoothScrollToPositionFromTop(pos, viewHeight/2 - itemHeight/2, 200);
                    }

                    // May start an upload and open the progress dialog when the picture is not yet
                    // on the device.
                    tryToRxView(pict);
                    adapter.notifyDataSetChanged();
                    return cmd;
                }

            }
        }
        return null;
    }

    public void turnOnCmd(FenvevoDevice device){
        device.turnRxScreenOn(() -> {Log.d(TAG, "turnOnCmd: complete");});
    }

    public void turnOffCmd(FenvevoDevice device){
        device.turnRxScreenOff(() -> {Log.d(TAG, "turnOffCmd: complete");});
    }

    public void setMaxBrightnessCmd(FenvevoDevice device){
        // Maximum brightness is sent as 100; minimum is 1 and average is 30.
        device.setBrightness(100);
    }

    public void setMinBrightnessCmd(FenvevoDevice device){
        device.setBrightness(1);
    }

    public void setAvBrightnessCmd(FenvevoDevice device){
        device.setBrightness(30);
    }

    public void setConstCmd(FenvevoDevice device){
        // Constant mode sends the pair (0, 0); the timed modes send 2 with 5 or 30, matching the
        // seconds named in their phrases.
        device.sendRxScreenMode(0, 0, () ->{Log.d(TAG, "setConstCmd: 0 mode complete");});
    }

    public void set5secCmd(FenvevoDevice device){
        device.sendRxScreenMode(2, 5, () ->{Log.d(TAG, "setConstCmd: 5 mode complete");});
    }

    public void set30secCmd(FenvevoDevice device){
        device.sendRxScreenMode(2, 30, () ->{Log.d(TAG, "setConstCmd: 30 mode complete");});
    }

}
