/*
 * Builds a collapsible form for a Bitcoin payment QR code. On generate it joins the address,
 * amount, label and message with colons, prefixes "BTC:", and passes the text to
 * QrGeneratorInterface.generateQR. The constructor loads the two slide animations, and getView
 * inflates the layout and binds the widgets. The animations' end callbacks flip opened and rotate
 * the expander. getView must run before any toggle or slide call, because container and expander
 * stay null until then. Each getView call inflates a new view and rebinds the fields to it.
 */
package com.fenvevo.fenvevo2.qr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.fenvevo2.R;

public class QRBitcoinView {
    private Context context;
    private QrGeneratorInterface listener;

    /**
     * Changes only when an animation ends. A tap during a running slide-down therefore still sees
     * false and restarts the slide-down.
     */
    private boolean opened = false;

    private ConstraintLayout container;
    private ImageButton expander, garb;
    private LinearLayout toggle;
    private EditText btcaddr, btcamount, btclabel, btcmessage;
    private Button generate;

    private Animation slidedown, slideup;

    /**
     * The listener fields are set by their initializers before this constructor body runs, so they
     * are non-null when attached here.
     */
    public QRBitcoinView(Context context, QrGeneratorInterface listener) {
        this.context = context;
        this.listener = listener;
        slidedown = AnimationUtils.loadAnimation(context,R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context,R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        LayoutInflater layoutInflater
                = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.qr_bitcoin_layout,null);

        expander = view.findViewById(R.id.qrexpander);
        btcaddr = view.findViewById(R.id.btcaddr);
        btcamount = view.findViewById(R.id.btcamount);
        btclabel = view.findViewById(R.id.btclabel);
        btcmessage = view.findViewById(R.id.btcmessage);
        garb = view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empties the four fields; the form stays open and no QR is generated.
                btcaddr.setText("");
                btcamount.setText("");
                btclabel.setText("");
                btcmessage.setText("");
            }
        });
        generate = view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields are kept, so address "abc" with amount "0.5" and nothing else
                // produces "BTC:abc:0.5::".
                String qr = btcaddr.getText().toString()+":";
                qr += btcamount.getText().toString()+":";
                qr += btclabel.getText().toString()+":";
                qr += btcmessage.getText().toString();
                listener.generateQR("BTC:"+qr);
            }
        });

        container = view.findViewById(R.id.vcontainer);
        toggle = view.findViewById(R.id.qrtoggle);
        // One listener is shared by the toggle row and the expander button, so both behave the
        // same.
        View.OnClickListener toggler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(opened) slide_up();
                else slide_down();
            }
        };
        toggle.setOnClickListener(toggler);
        expander.setOnClickListener(toggler);


        return view;
    }

    //アニメーションの設定
    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The container is made visible at the start so the slide-down can be seen while it
            // runs.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // A 90-degree rotation marks the open state, and slideUpListener undoes it.
            expander.setRotation(90f);
            opened = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animation.AnimationListener slideUpListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The container is hidden only after the slide-up finishes, so the animation plays on
            // a visible view.
            container.setVisibility(View.GONE);
            expander.setRotation(0f);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    //スライドダウンする関数
    public void slide_down() {
        // reset rewinds the reused Animation so it can start again, and clearAnimation stops
        // whatever is running on the container first.
        slidedown.reset();
        container.clearAnimation();
        container.startAnimation(slidedown);//実行
    }


    //スライドアップする関数
    public void slide_up() {
        // Rewinds and restarts the same way as slide_down, which lets a tap cut off a running
        // slide.
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);//実行
    }
}
