/*
 * Shows a splash screen that plays a bundled video and, after 3 seconds, either opens the auth
 * screen or shows the user agreement. onCreate binds the views, logs the signing key hash and
 * starts the video. initVideoScreen then posts a CLOSETITLE message, and the handler stops
 * playback and calls checkUserAgreement. The accepted flag lives in Config.INSTANCE. The OK button
 * sets that flag and rechecks, so the same path then leads to the auth screen.
 */
package com.fenvevo.fenvevo2.ui.splashActivity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.data.config.Config;
import com.fenvevo.fenvevo2.ui.navigation.ActivityViewNavigator;
import com.fenvevo.fenvevo2.ui.navigation.ViewNavigator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {


    @BindView(R.id.videoView) VideoView videoView;
    @BindView(R.id.agreementLayout) RelativeLayout agreementLayout;
    @BindView(R.id.agreementTextView) TextView agreementTxt;
    @BindView(R.id.buttonLayout) LinearLayout buttonLayout;

    /**
     * Message code for the delayed end of the splash video. The same value posts the message and
     * removes it in onDestroy.
     */
    private static final int CLOSETITLE = 0;

    /**
     * A new navigator is built on each call. Only checkUserAgreement uses it, to open the auth
     * screen.
     */
    private ViewNavigator getViewNavigator()
    {
        return new ActivityViewNavigator(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.title);
        // Binding runs after setContentView so the annotated fields can find their views.
        // initVideoScreen needs those fields non-null.
        ButterKnife.bind(this);

        printKeyHash();

        initVideoScreen();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending CLOSETITLE, for example when the activity closes within the 3 seconds.
        // Otherwise the handler could stop the video or navigate after the activity is destroyed.
        handler.removeMessages(CLOSETITLE);
        super.onDestroy();
    }

    /**
     * Logs, under the tag fenvevo_hash_log, the Base64 SHA digest of each signing certificate of
     * the package. Both checked exceptions only print a stack trace, so startup goes on.
     */
    private void printKeyHash()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.fenvevo.fenvevo2", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature keeps the logged hashes independent of each
                // other.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("fenvevo_hash_log", "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * A CLOSETITLE message stops the video if it is still playing and then decides which screen
     * comes next.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSETITLE: {
                    if(videoView != null)
                    {
                        if(videoView.isPlaying())
                            videoView.stopPlayback();
                    }
                    checkUserAgreement();
                }
            }
        }
    };
    private void initVideoScreen()
    {
        videoView.setVisibility(View.VISIBLE);
        agreementLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);

        // Passing null removes the playback controls, so the user cannot pause or seek the splash
        // video.
        videoView.setMediaController(null);
        // An android.resource URI that points into this app's own package resources.
        String path = "android.resource://" + getPackageName() + "/2131820546";


        videoView.setVideoURI(Uri.parse(path));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up, playback requests no audio focus, so audio that other apps are
            // playing is not interrupted.
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        videoView.start();

        Message msg = new Message();
        msg.what = CLOSETITLE;
        // After 3000 ms the handler ends the splash, whether or not the video has finished.
        handler.sendMessageDelayed(msg, 3000);
    }
    private void checkUserAgreement()
    {
        // If accepted, go straight to the auth screen. If not, swap the video for the agreement
        // text and the OK/cancel buttons.
        boolean bAccept = Config.INSTANCE.isAcceptAgreement();

        if(bAccept)
        {
            getViewNavigator().showAuthScreen();
        }
        else
        {
            videoView.setVisibility(View.GONE);
            agreementLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            // API 24 added the flags overload of fromHtml. Older versions use the single-argument
            // form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                agreementTxt.setText(Html.fromHtml(getString(R.string.agreement_text), Html.FROM_HTML_MODE_COMPACT));
            }
            else
            {
                agreementTxt.setText(Html.fromHtml(getString(R.string.agreement_text)));
            }
        }
    }
    // User clicked ok agreement button
    @OnClick(R.id.okBtn)
    public void clickOkAgreement(View v)
    {
        // Storing the flag before rechecking makes checkUserAgreement take the accepted branch and
        // open the auth screen.
        Config.INSTANCE.setAcceptAgreement(true);
        checkUserAgreement();
    }
    // User clicked cancel agreement button
    @OnClick(R.id.cancelBtn)
    public void clickCancelAgreement(View v)
    {
        // Declining closes the splash without navigating and leaves the agreement flag as it was.
        finish();
    }
}
