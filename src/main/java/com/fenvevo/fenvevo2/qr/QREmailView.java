/*
 * Builds a collapsible form that turns an address, a subject and a body into a mailto string and
 * hands it to the QrGeneratorInterface listener. The constructor loads the two slide animations.
 * getView inflates the layout and wires the clear, generate and toggle buttons. The animation
 * listeners show or hide the container, turn the arrow and track whether the panel is open.
 * getView must run before slide_down or slide_up, because it assigns container and expander.
 */
package com.fenvevo.fenvevo2.qr;

import android.content.Context;
import android.net.Uri;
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

public class QREmailView {

    private Context context;
    private QrGeneratorInterface listener;
    private Button generate;
    private LinearLayout toggle;
    private ImageButton expander;
    private ImageButton garb;
    private ConstraintLayout container;
    private EditText mail;
    private EditText subj;
    private EditText body;
    private Animation slidedown;
    private Animation slideup;
    /**
     * True only after a slide-down has finished, and false again once a slide-up has finished.
     */
    private boolean opened = false;

    public QREmailView(Context context, QrGeneratorInterface listener) {
        this.context = context;
        this.listener = listener;
        slidedown = AnimationUtils.loadAnimation(context,
                R.anim.slide_down);
        // slideDownListener is declared further down, but as a field initializer it is assigned
        // before the constructor body runs, so it is not null here.
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context,
                R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){

        View v = LayoutInflater.from(context).inflate(R.layout.qr_email_layout, null);
        expander = (ImageButton) v.findViewById(R.id.qrexpander);
        mail = (EditText) v.findViewById(R.id.qremail);
        subj = (EditText) v.findViewById(R.id.qremailsubj);
        body = (EditText) v.findViewById(R.id.qremailbody);
        garb = (ImageButton) v.findViewById(R.id.qrgarb);
        garb.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mail.setText("");
                        subj.setText("");
                        body.setText("");
                    }
                }

        );
        generate = (Button) v.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The subject and body are percent-encoded with Uri.encode while the
                        // address is inserted as typed, so a subject of "Hi there" becomes
                        // "subject=Hi%20there". Empty fields are still sent, giving
                        // "mailto:?subject=&body=".
                        String qrinfo = "mailto:" + mail.getText().toString()
                                + "?subject=" + Uri.encode(subj.getText().toString())
                                + "&body=" + Uri.encode(body.getText().toString());
                        listener.generateQR(qrinfo);
                    }
                }
        );
        container = (ConstraintLayout) v.findViewById(R.id.vcontainer);

        toggle = (LinearLayout) v.findViewById(R.id.qrtoggle);
        toggle.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // opened changes only when an animation ends, so a tap in the middle of a
                        // slide decides by the state from before that slide.
                        if(!opened){
                            slide_down();
                        }else {
                            slide_up();
                        }
                    }
                }
        );

        // The arrow button toggles the panel in the same way as the header row.
        expander.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!opened){
                            slide_down();
                        }else {
                            slide_up();
                        }
                    }
                }
        );

        return v;
    }

    /**
     * reset and clearAnimation stop any slide already running and restart this one from its first
     * frame.
     */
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

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The container is made visible at the start so it can be seen while it slides in.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // The rotated arrow marks the open state; slideUpListener turns it back to 0.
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
           // GONE is set only after the slide-up ends, so the panel stays visible during the
           // animation and then gives up its layout space.
           container.setVisibility(View.GONE);
           expander.setRotation(0f);
           opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
