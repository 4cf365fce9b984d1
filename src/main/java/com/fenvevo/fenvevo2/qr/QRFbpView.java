/*
 * Builds a collapsible form that turns a typed user name into a Facebook address string and hands
 * it to a QrGeneratorInterface to make a QR code. The constructor loads the slide-down and
 * slide-up animations and attaches the two listeners. getView then inflates the layout, stores its
 * widgets in fields and wires the clear, generate and toggle buttons. getView must run before
 * slide_down or slide_up, because both slide methods and both animation listeners use container
 * and expander, and only getView assigns them. The opened flag holds the expanded state, and only
 * the end of an animation changes it.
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

public class QRFbpView {
    private EditText user;
    private Button generate;
    private ImageButton garb;
    private LinearLayout toggle;
    private ImageButton expander;
    private ConstraintLayout container;
    private Animation slidedown,slideup;
    private Context context;
    private QrGeneratorInterface listener;
    /**
     * Becomes true when the slide-down animation ends and false when the slide-up one ends. Taps
     * read it to pick the next animation, so a tap during a running animation still sees the
     * previous state and restarts that same direction.
     */
    private boolean opened=false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation anim) {
            // Shown at the start so the container is visible while it slides in.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            container.setVisibility(View.VISIBLE);
            expander.setRotation(90f);
            opened=true;

        }
    };
    Animation.AnimationListener slideUpListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hidden only at the end, so the container stays visible for the whole slide-up.
            container.setVisibility(View.GONE);
            expander.setRotation(0f);
            opened=false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRFbpView(Context context,QrGeneratorInterface listener) {
        this.context=context;
        this.listener=listener;
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // Every call inflates a fresh layout and reassigns the fields, so every listener,
        // including those on views from earlier calls, acts on the widgets of the latest call.
        // With a null root, the layout_ attributes of the inflated root are ignored.
        View view = LayoutInflater.from(context).inflate(com.fenvevo.fenvevo2.R.layout.qr_fbp_layout, null);
        expander= view.findViewById(R.id.qrexpander);
        user= view.findViewById(R.id.qruser11);
        garb= view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user.setText("");
            }
        });
        generate= view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String uN=user.getText().toString();

                //generate qr code with content of uN
                if(QREditorFragment.generateAlertIfEmpty(context,uN)){
                    // Nothing is trimmed or encoded: "alice" yields "facebook.com/alice", and
                    // spaces typed around the name stay in the string.
                    String finalString="facebook.com/"+uN;
                    listener.generateQR(finalString);
                }
            }
        });
        container= view.findViewById(R.id.vcontainer);
        toggle= view.findViewById(R.id.qrtoggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!opened){
                    slide_down();
                }else{
                    slide_up();
                }

            }
        });
        expander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!opened){
                    slide_down();
                }else{
                    slide_up();
                }
            }
        });
        return view;
    }
    public void slide_down(){
        slidedown.reset();
        container.clearAnimation();
        container.startAnimation(slidedown);
    }
    public void slide_up(){
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);
    }
}
