/*
 * Builds a collapsible WeChat panel whose single text field is turned into a link for a QR code.
 * The two slide animations are loaded in the constructor, and their listeners update the container
 * visibility, the expander rotation and the opened flag. getView inflates the layout, binds the
 * views and wires the clear, generate and toggle clicks, then returns the root for the caller to
 * attach. Any slide needs getView to have run first, because container and expander are set only
 * there.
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

public class QRWeChatView {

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
     * Holds the settled state of the panel; it is written only when a slide ends.
     */
    private boolean opened = false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The container becomes visible as the slide-down starts so the motion can be seen.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // The expander is set to 90 degrees while open and back to 0 once closed.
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
            // Hidden only once the slide-up has finished, not at its start.
            container.setVisibility(View.GONE);
            expander.setRotation(0);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRWeChatView(Context context, QrGeneratorInterface listener){
        this.context = context;
        this.listener = listener;
        // Each animation is loaded once, and slide_down and slide_up reset and replay the same
        // object.
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // With no parent passed, the returned view is unattached; calling getView again rebinds
        // the fields to fresh views.
        View content = LayoutInflater.from(context).inflate(R.layout.qr_wechat_layout, null);
        expander = (ImageButton) content.findViewById(R.id.qrexpander);
        url = (EditText) content.findViewById(R.id.qruser4);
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
                String wechaturl = url.getText().toString();
                if(QREditorFragment.generateAlertIfEmpty(context, wechaturl)){
                    listener.generateQR("weixin://dl/add?".concat(wechaturl));
                }
            }
        });
        container = (ConstraintLayout) content.findViewById(R.id.vcontainer);
        toggle = (LinearLayout) content.findViewById(R.id.qrtoggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the flag lags until a slide ends, a tap mid-slide restarts the current
                // direction rather than reversing it.
                if(!opened){
                    slide_down();
                }
                else{
                    slide_up();
                }
            }
        });
        // The expander repeats the row's toggle behaviour.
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
        // Clearing stops a slide that is still running before the reset animation begins.
        container.clearAnimation();
        container.startAnimation(slidedown);
    }

    public void slide_up(){
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);
    }
}
