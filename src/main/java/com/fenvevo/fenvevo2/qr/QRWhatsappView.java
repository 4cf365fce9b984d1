/*
 * Builds a collapsible WhatsApp panel in which country code, area code and phone number are joined
 * into one link. The constructor loads the slide-down and slide-up animations. Their listeners
 * show or hide the container, rotate the expander and set the opened flag. getView inflates the
 * layout, wires the clear, generate and toggle clicks, and returns the root view. Slides depend on
 * container and expander, which getView assigns, so getView must come first. The joined link is
 * handed to the QrGeneratorInterface.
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

public class QRWhatsappView {

    private Context context;
    private ConstraintLayout container;
    private QrGeneratorInterface listener;
    private ImageButton expander;
    private EditText cc;
    private EditText ac;
    private EditText pn;
    private ImageButton garb;
    private Button generate;
    private LinearLayout toggle;

    private Animation slidedown;
    private Animation slideup;
    /**
     * Written only by the animation listeners when a slide completes; the toggle handlers read it
     * to pick a direction.
     */
    private boolean opened = false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Made visible immediately so the slide-down content appears while moving.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // The expander points at 90 degrees when open and returns to 0 when closed.
            expander.setRotation(90);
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
            // Applied only after the slide-up ends, so the container is still visible during its
            // exit.
            container.setVisibility(View.GONE);
            expander.setRotation(0);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRWhatsappView(Context context, QrGeneratorInterface listener){
        this.context = context;
        this.listener = listener;
        // Loaded a single time; slide_down and slide_up reset these instances before every replay.
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // Inflated without a parent, so the caller attaches the result; another call rebinds every
        // field to the new views.
        View content = LayoutInflater.from(context).inflate(R.layout.qr_whatsapp_layout, null);
        expander = (ImageButton) content.findViewById(R.id.qrexpander);
        cc = (EditText) content.findViewById(R.id.qrcc1);
        ac = (EditText) content.findViewById(R.id.qrac1);
        pn = (EditText) content.findViewById(R.id.qruser1);
        garb = (ImageButton) content.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all three parts together keeps leftover digits out of the joined
                // number.
                cc.setText("");
                ac.setText("");
                pn.setText("");
            }
        });
        generate = (Button) content.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parts are joined with no separator; "49", "30" and "123456" give
                // "4930123456", and if generateAlertIfEmpty returns true the result is
                // "wa.me/4930123456".
                String bdnearby = cc.getText().toString();
                bdnearby+=ac.getText().toString();
                bdnearby+=pn.getText().toString();
                if(QREditorFragment.generateAlertIfEmpty(context, bdnearby)){
                    listener.generateQR("wa.me/".concat(bdnearby));
                }
            }
        });
        container = (ConstraintLayout) content.findViewById(R.id.vcontainer);
        toggle = (LinearLayout) content.findViewById(R.id.qrtoggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a slide is running sees the old flag and restarts the same slide.
                if(!opened){
                    slide_down();
                }
                else{
                    slide_up();
                }
            }
        });
        // The expander has the same toggle logic as the row.
        expander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!opened){
                    slide_down();
                }
                else{
                    slide_up();
                }
            }
        });
        return content;
    }

    public void slide_down(){
        slidedown.reset();
        // Any slide still running is stopped so the reset one starts from its beginning.
        container.clearAnimation();
        container.startAnimation(slidedown);
    }

    public void slide_up(){
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);
    }
}
