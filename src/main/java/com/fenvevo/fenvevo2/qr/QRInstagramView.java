/*
 * Builds a collapsible form that turns a typed user name into an Instagram address string and
 * passes it to a QrGeneratorInterface for QR generation. The constructor loads both slide
 * animations and attaches the listeners that finish each transition. getView inflates the layout,
 * keeps its widgets in fields and wires the clear, generate, toggle and expander buttons. Call
 * getView before slide_down or slide_up: container and expander stay null until then, and both
 * slide methods and both animation listeners use them. The panel's expanded state lives in opened,
 * which is set only when an animation finishes.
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

public class QRInstagramView {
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
     * Read by both the toggle and the expander clicks to choose between sliding down and sliding
     * up. It changes only in onAnimationEnd, so while an animation runs it still holds the state
     * from before the tap.
     */
    private boolean opened=false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation anim) {
            // Made visible as the slide begins so the content can be seen moving in.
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
            // Set to GONE after the slide-up completes, so the layout collapses only once the
            // content has moved out.
            container.setVisibility(View.GONE);
            expander.setRotation(0f);
            opened=false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRInstagramView(Context context,QrGeneratorInterface listener) {
        this.context=context;
        this.listener=listener;
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // Each call inflates a new layout and overwrites the widget fields, so listeners on views
        // from earlier calls end up acting on the newest widgets. Passing a null root drops the
        // root's own layout_ attributes.
        View view = LayoutInflater.from(context).inflate(com.fenvevo.fenvevo2.R.layout.qr_instagram_layout, null);
        expander= view.findViewById(R.id.qrexpander);
        user= view.findViewById(R.id.qruser12);
        garb= view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties only the user name field; the panel's expanded state is left as it is.
                user.setText("");
            }
        });
        generate= view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request is made only when generateAlertIfEmpty returns true. For example,
                // "alice" gives "instagram.com/alice".
                String uN=user.getText().toString();

                //generate qr code with content of uN
                if(QREditorFragment.generateAlertIfEmpty(context,uN))
                    listener.generateQR("instagram.com/"+uN);
            }
        });
        container= view.findViewById(R.id.vcontainer);
        toggle= view.findViewById(R.id.qrtoggle);
        // The toggle row and the expander get separate listeners with the same logic, so either
        // one opens a closed panel and closes an open one.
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
