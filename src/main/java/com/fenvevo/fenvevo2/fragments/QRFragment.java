/*
 * Shows a list of QR code generator entries, one view per code type, each built with the shared
 * activity and QrGeneratorInterface listener. newInstance sets those as static fields and clears
 * the static cached view. The first onCreateView after that inflates the layout and builds all
 * entries, while later calls return the cached view unchanged. The back button hands null to
 * generateQR, and each entry is given the same listener.
 */
package com.fenvevo.fenvevo2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.qr.QRBitcoinView;
import com.fenvevo.fenvevo2.qr.QRCacaoView;
import com.fenvevo.fenvevo2.qr.QRCallView;
import com.fenvevo.fenvevo2.qr.QREmailView;
import com.fenvevo.fenvevo2.qr.QREvLocView;
import com.fenvevo.fenvevo2.qr.QRFbmView;
import com.fenvevo.fenvevo2.qr.QRFbpView;
import com.fenvevo.fenvevo2.qr.QRInstagramView;
import com.fenvevo.fenvevo2.qr.QRLineView;
import com.fenvevo.fenvevo2.qr.QRLocView;
import com.fenvevo.fenvevo2.qr.QRPaypalView;
import com.fenvevo.fenvevo2.qr.QRRedditView;
import com.fenvevo.fenvevo2.qr.QRSkypecallView;
import com.fenvevo.fenvevo2.qr.QRSkypechatView;
import com.fenvevo.fenvevo2.qr.QRSmsView;
import com.fenvevo.fenvevo2.qr.QRTelegramView;
import com.fenvevo.fenvevo2.qr.QRTwitterView;
import com.fenvevo.fenvevo2.qr.QRUrlView;
import com.fenvevo.fenvevo2.qr.QRVKView;
import com.fenvevo.fenvevo2.qr.QRViberView;
import com.fenvevo.fenvevo2.qr.QRVkpView;
import com.fenvevo.fenvevo2.qr.QRWeChatView;
import com.fenvevo.fenvevo2.qr.QRWhatsappView;
import com.fenvevo.fenvevo2.qr.QRWifiView;
import com.fenvevo.fenvevo2.qr.QRYoutubeView;
import com.fenvevo.fenvevo2.qr.QrGeneratorInterface;

import moxy.MvpAppCompatFragment;

public class QRFragment extends MvpAppCompatFragment {
    /**
     * Fixed tag for every message written by log.
     */
    private static final String TAG = "moji_ble_log";

    /**
     * Static and set by newInstance; initComponents passes them to every entry view, so
     * newInstance must run before the view is first created.
     */
    private static AppCompatActivity activity;
    private static QrGeneratorInterface listener;

    /**
     * Holds the entry views; found in initComponents by its layout id.
     */
    private LinearLayout container;
    private ImageButton bckButton;


    private QRPaypalView paypalView;
    private QRBitcoinView bitcoinView;
    private QRWifiView wifiView;

    private QRUrlView urlView;
    private QRTelegramView telegramView;
    private QRWeChatView wechatView;
    private QRLineView lineView;
    private QRVKView vkView;

    private QRCacaoView cacaoView;
    private QRSkypecallView skypecallView;
    private QRSkypechatView skypechatView;

    private QRViberView viberView;
    private QRWhatsappView wappView;
    private QRCallView callView;
    private QRInstagramView instView;
    private QRTwitterView twView;
    private QRRedditView redditView;
    private QRYoutubeView youtubeView;
    private QRFbpView fbpView;
    private QRFbmView fbmView;
    private QRVkpView vkpView;

    private QRSmsView smsView;
    private QREmailView emailView;
    private QRLocView locView;
    private QREvLocView evlocView;

    /**
     * The first inflated view, cached statically so later onCreateView calls reuse it instead of
     * building the 25 entries again; newInstance resets it to null.
     */
    private static View mainView;

    public static QRFragment newInstance(AppCompatActivity activity, QrGeneratorInterface listener) {
        QRFragment.activity = activity;
        QRFragment.listener = listener;

        // The new instance gets no arguments bundle; everything it needs comes from the static
        // fields set just above.
        QRFragment fragment = new QRFragment();

        mainView = null;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached view skips inflation, initComponents and the start log.
        if(mainView != null) {
            return mainView;
        }

        // Inflated without attaching to container, because the framework adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_qr, container, false);

        log("start QRFragment");

        initComponents(view);

        mainView = view;
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Writes at debug level with a "log: " prefix before the message.
     */
    private void log(String logMess) {
        String TAGk = TAG;

        Log.d(TAGk, "log: " + logMess);
    }

    private void initComponents(View view) {

        bckButton = view.findViewById(R.id.bckbuttonqr);
        bckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports to the listener through generateQR with null instead of
                // any content.
                listener.generateQR(null);
            }
        });

        container = view.findViewById(R.id.qritemscontainer);

        // Each entry is built with the same activity and listener; the construction order does not
        // set the screen order, which the addView calls below decide.
        urlView = new QRUrlView(activity, listener);
        telegramView = new QRTelegramView(activity, listener);
        wechatView = new QRWeChatView(activity, listener);
        lineView = new QRLineView(activity, listener);
        vkView = new QRVKView(activity, listener);

        cacaoView = new QRCacaoView(activity, listener);
        skypecallView = new QRSkypecallView(activity, listener);
        skypechatView = new QRSkypechatView(activity, listener);

        viberView = new QRViberView(activity, listener);
        wappView = new QRWhatsappView(activity, listener);
        callView = new QRCallView(activity, listener);
        instView = new QRInstagramView(activity, listener);
        twView = new QRTwitterView(activity, listener);
        redditView = new QRRedditView(activity, listener);
        youtubeView = new QRYoutubeView(activity, listener);
        fbpView = new QRFbpView(activity, listener);
        fbmView = new QRFbmView(activity, listener);
        vkpView = new QRVkpView(activity, listener);

        smsView = new QRSmsView(activity, listener);
        emailView = new QREmailView(activity, listener);
        locView = new QRLocView(activity, listener);
        evlocView = new QREvLocView(activity, listener);

        paypalView = new QRPaypalView(activity, listener);
        bitcoinView = new QRBitcoinView(activity, listener);
        wifiView = new QRWifiView(activity, listener);


        // All 25 entries are added to the container in this order, which is the order they take
        // inside the LinearLayout.
        container.addView(urlView.getView());
        container.addView(wappView.getView());
        container.addView(viberView.getView());

        container.addView(telegramView.getView());
        container.addView(wechatView.getView());
        container.addView(fbmView.getView());

        container.addView(skypecallView.getView());
        container.addView(skypechatView.getView());
        container.addView(vkView.getView());

        container.addView(fbpView.getView());
        container.addView(instView.getView());
        container.addView(twView.getView());
        container.addView(vkpView.getView());
        container.addView(redditView.getView());
        container.addView(youtubeView.getView());

        container.addView(callView.getView());
        container.addView(smsView.getView());
        container.addView(locView.getView());
        container.addView(emailView.getView());
        container.addView(lineView.getView());
        container.addView(evlocView.getView());

        container.addView(cacaoView.getView());
        container.addView(paypalView.getView());
        container.addView(bitcoinView.getView());
        container.addView(wifiView.getView());
    }
}
