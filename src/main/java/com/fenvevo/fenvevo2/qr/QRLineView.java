/*
 * Builds a collapsible form whose single text field is turned into a "LINE:" prefixed string and
 * sent to a QrGeneratorInterface to create a QR code. The constructor prepares both slide
 * animations and their listeners. getView inflates the layout, keeps the widgets in fields and
 * wires the clear, generate and toggle controls. getView has to be called first: slide_down,
 * slide_up and both animation listeners use container and expander, which stay null until then.
 * The opened flag records whether the panel is expanded and changes only when an animation ends.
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

public class QRLineView {
    private EditText url;
    private Button generate;
    private ImageButton garb;
    private LinearLayout toggle;
    private ImageButton expander;
    private ConstraintLayout container;
    private Animation slidedown,slideup;
    private Context context;
    private QrGeneratorInterface listener;
    /**
     * Decides which animation the shared toggle listener starts. It is updated at animation end,
     * not on tap, so a second tap mid-animation restarts the same direction.
     */
    private boolean opened=false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation anim) {
            // Becomes visible at the start so the sliding content can be seen.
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
            // Removed from layout only after the slide-up has played, so it stays on screen while
            // moving out.
            container.setVisibility(View.GONE);
            expander.setRotation(0f);
            opened=false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRLineView(Context context,QrGeneratorInterface listener) {
        this.context=context;
        this.listener=listener;
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // A new layout is inflated and the fields are reassigned on every call, so listeners on
        // earlier views act on the newest widgets. The null root means the root's layout_
        // attributes are not applied.
        View view = LayoutInflater.from(context).inflate(com.fenvevo.fenvevo2.R.layout.qr_line_layout, null);
        expander= view.findViewById(R.id.qrexpander);
        url= view.findViewById(R.id.qruser5);
        garb= view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("");
            }
        });
        generate= view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uN=url.getText().toString();
                //generate qr code with content of url
                if(QREditorFragment.generateAlertIfEmpty(context,uN)){
                    // The entered text is prefixed as is, so "abc" gives "LINE:abc"; nothing is
                    // trimmed or encoded.
                    String adr="LINE:"+uN;
                    listener.generateQR(adr);
                }
            }
        });
        container= view.findViewById(R.id.vcontainer);
        toggle= view.findViewById(R.id.qrtoggle);
        // One listener instance serves both the toggle row and the expander button, so both follow
        // the same opened check.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(opened){
                    slide_up();
                }else{
                    slide_down();
                }
            }
        };
        toggle.setOnClickListener(toggleListener);
        expander.setOnClickListener(toggleListener);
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
