/*
 * Builds a collapsible panel that turns a VK user name into a link for a QR code. The constructor
 * loads the slide-down and slide-up animations and attaches listeners that set visibility,
 * expander rotation and the opened flag when a slide starts or ends. getView inflates the layout,
 * wires the clear, generate and toggle clicks, and returns the view for the caller to place. Since
 * container and expander are bound only in getView, getView must precede any slide.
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

public class QRVkpView {

    private Context context;
    private ConstraintLayout container;
    private QrGeneratorInterface listener;
    private ImageButton expander;
    private EditText user;
    private ImageButton garb;
    private Button generate;
    private LinearLayout toggle;

    private Animation slidedown;
    private Animation slideup;
    /**
     * Changed only when a slide finishes; the toggle handlers read it to decide whether to open or
     * close.
     */
    private boolean opened = false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Visible at the start of the slide-down so the incoming content is drawn.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // A rotation of 90 degrees on the expander shows the open state; 0 shows closed.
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
            // GONE is applied only at the end so the container remains on screen during its exit
            // slide.
            container.setVisibility(View.GONE);
            expander.setRotation(0);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRVkpView(Context context, QrGeneratorInterface listener){
        this.context = context;
        this.listener = listener;
        // Created once and reset before each reuse in slide_down and slide_up.
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // Inflated without a parent, so the caller must attach it; repeated calls rebind the
        // fields to the latest inflation.
        View content = LayoutInflater.from(context).inflate(R.layout.qr_vkp_layout, null);
        expander = (ImageButton) content.findViewById(R.id.qrexpander);
        user = (EditText) content.findViewById(R.id.qruser15);
        garb = (ImageButton) content.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.setText("");
            }
        });
        generate = (Button) content.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vkpuser = user.getText().toString();
                // The link is built only when generateAlertIfEmpty returns true; for example,
                // "id1" gives "vk.com/id1".
                if(QREditorFragment.generateAlertIfEmpty(context, vkpuser)){
                    listener.generateQR("vk.com/".concat(vkpuser));
                }
            }
        });
        container = (ConstraintLayout) content.findViewById(R.id.vcontainer);
        toggle = (LinearLayout) content.findViewById(R.id.qrtoggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap before the slide ends sees the unchanged flag and restarts the same
                // direction.
                if(!opened){
                    slide_down();
                }
                else{
                    slide_up();
                }
            }
        });
        // The same toggle logic is attached to the expander, so it behaves like the row.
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
        // Stops any slide still running on the container before the freshly reset one starts.
        container.clearAnimation();
        container.startAnimation(slidedown);
    }

    public void slide_up(){
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);
    }
}
