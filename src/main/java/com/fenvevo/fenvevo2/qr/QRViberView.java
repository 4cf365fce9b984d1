/*
 * Builds a collapsible Viber panel with three text fields that are joined into one number. The
 * constructor prepares the two slide animations, and getView inflates the layout, binds the fields
 * and wires the clear, generate and toggle clicks. getView must be called before any toggle,
 * because the container and expander are looked up only there. The opened flag is shared by both
 * toggle handlers and is changed only by the animation listeners when a slide ends. Generate
 * passes a prefixed string to the QrGeneratorInterface.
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

public class QRViberView {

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
     * Tracks the finished state of the panel, not a slide in progress: it flips only in
     * onAnimationEnd.
     */
    private boolean opened = false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Shown when the slide-down begins so the content is visible as it moves in.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // Rotating the expander to 90 degrees marks the panel as open; closing rotates it back
            // to 0.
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
            // Set to GONE only after the slide-up finishes, so the exit motion can be seen.
            container.setVisibility(View.GONE);
            expander.setRotation(0);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRViberView(Context context, QrGeneratorInterface listener){
        this.context = context;
        this.listener = listener;
        // Loaded once and reused; slide_down and slide_up reset these same objects before each
        // run.
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // No parent is given, so the caller attaches the result; a second call rebinds all fields
        // to the new views.
        View content = LayoutInflater.from(context).inflate(R.layout.qr_viber_layout, null);
        expander = (ImageButton) content.findViewById(R.id.qrexpander);
        cc = (EditText) content.findViewById(R.id.qrcc2);
        ac = (EditText) content.findViewById(R.id.qrac2);
        pn = (EditText) content.findViewById(R.id.qruser2);
        garb = (ImageButton) content.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are emptied together so that no stale digits remain in the
                // joined number.
                cc.setText("");
                ac.setText("");
                pn.setText("");
            }
        });
        generate = (Button) content.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bdnearby = cc.getText().toString();
                bdnearby+=ac.getText().toString();
                bdnearby+=pn.getText().toString();
                if(QREditorFragment.generateAlertIfEmpty(context, bdnearby)){
                    listener.generateQR("viber://add?number=".concat(bdnearby));
                }
            }
        });
        container = (ConstraintLayout) content.findViewById(R.id.vcontainer);
        toggle = (LinearLayout) content.findViewById(R.id.qrtoggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap made while a slide is still running sees the old value of opened and
                // restarts that same slide.
                if(!opened){
                    slide_down();
                }
                else{
                    slide_up();
                }
            }
        });
        // The expander carries the same toggle logic as the row, so either control works.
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
        // Clearing before starting stops any running slide so the reset animation begins cleanly.
        container.clearAnimation();
        container.startAnimation(slidedown);
    }

    public void slide_up(){
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);
    }
}
