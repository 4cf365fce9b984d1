/*
 * Builds a collapsible VK input panel. The constructor loads the slide-down and slide-up
 * animations and attaches their listeners. getView then inflates the layout, wires the clear,
 * generate and toggle clicks, and returns the root view for the caller to attach. Generate appends
 * the typed text to a fixed prefix and passes the result to the QrGeneratorInterface. The
 * container and expander fields are assigned only in getView, so getView must run before
 * slide_down, slide_up or either animation listener touches them.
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

public class QRVKView {

    private Context context;
    private ConstraintLayout container;
    private QrGeneratorInterface listener;
    private ImageButton expander;
    private EditText url;
    private ImageButton garb;
    private Button generate;
    private LinearLayout toggle;

    private Animation slidedown;
    private Animation slideup;
    /**
     * Becomes true only when the slide-down animation finishes and false when the slide-up one
     * finishes; both click handlers read it to pick the direction.
     */
    private boolean opened = false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Made visible at the start so the container is drawn while it slides in.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // The expander arrow is turned 90 degrees to mark the open state; the slide-up
            // listener turns it back to 0.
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
            // Hidden only at the end, so the container stays visible while it slides out.
            container.setVisibility(View.GONE);
            expander.setRotation(0);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRVKView(Context context, QrGeneratorInterface listener){
        this.context = context;
        this.listener = listener;
        // Each animation is loaded once here and reused on every toggle, which is why slide_down
        // and slide_up reset it before restarting it.
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // Inflated with no parent, so the caller must attach the returned view; calling getView
        // again re-inflates and rebinds every field to the newest views.
        View content = LayoutInflater.from(context).inflate(R.layout.qr_vk_layout, null);
        expander = (ImageButton) content.findViewById(R.id.qrexpander);
        url = (EditText) content.findViewById(R.id.qruser10);
        garb = (ImageButton) content.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url.setText("");
            }
        });
        generate = (Button) content.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vkwurl = url.getText().toString();
                // The text is sent only when generateAlertIfEmpty returns true; typed "123"
                // becomes "vk.com/write123", since no separator is inserted.
                if(QREditorFragment.generateAlertIfEmpty(context, vkwurl)){
                    listener.generateQR("vk.com/write".concat(vkwurl));
                }
            }
        });
        container = (ConstraintLayout) content.findViewById(R.id.vcontainer);
        toggle = (LinearLayout) content.findViewById(R.id.qrtoggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because opened changes only when an animation ends, a tap during a slide sees
                // the old state and restarts the same direction.
                if(!opened){
                    slide_down();
                }
                else{
                    slide_up();
                }
            }
        });
        // The expander repeats the toggle logic, so tapping either control opens or closes the
        // panel.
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
        // Clearing first stops any slide still running on the container before the new one starts
        // from its reset state.
        container.clearAnimation();
        container.startAnimation(slidedown);
    }

    public void slide_up(){
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);
    }
}
