/*
 * Builds a collapsible form for a phone-call QR code. The country code, area code and number are
 * concatenated after "tel:" and passed to QrGeneratorInterface.generateQR. The constructor loads
 * the slide animations, and getView inflates the layout, binds the three fields and wires the
 * buttons. The animation end callbacks set opened and the expander's rotation, and the toggle and
 * expander clicks read opened to choose a direction. getView must run before any slide call, since
 * the container and expander are bound only there.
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

public class QRCallView {
    private Context context;
    private QrGeneratorInterface listener;

    /**
     * Updated only when an animation ends, so taps during a slide still see the previous state.
     */
    private boolean opened = false;

    private ConstraintLayout container;
    private ImageButton expander, garb;
    private LinearLayout toggle;
    private EditText cc, ac, pn;
    private Button generate;

    private Animation slidedown, slideup;

    /**
     * The animation listener fields are already initialized by the time this body attaches them.
     */
    public QRCallView(Context context, QrGeneratorInterface listener) {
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
        View view = layoutInflater.inflate(R.layout.qr_call_layout,null);

        expander = view.findViewById(R.id.qrexpander);
        cc = view.findViewById(R.id.qrcc18);
        ac = view.findViewById(R.id.qrac18);
        pn = view.findViewById(R.id.qruser18);
        garb = view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties all three parts of the number without closing the form or generating
                // anything.
                cc.setText("");
                ac.setText("");
                pn.setText("");
            }
        });
        generate = view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parts are joined with no separators and no empty check. Codes "81" and "3"
                // with number "12345678" give "tel:81312345678", and three empty fields give just
                // "tel:".
                String telephone = "tel:";
                telephone += cc.getText().toString();
                telephone += ac.getText().toString();
                telephone += pn.getText().toString();
                listener.generateQR(telephone);
            }
        });

        container = view.findViewById(R.id.vcontainer);
        toggle = view.findViewById(R.id.qrtoggle);
        // The toggle row and the expander each get their own listener with identical logic, so a
        // change to the toggle behaviour must be made in both.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!opened)
                    slide_down();
                else
                    slide_up();
            }
        });
        // Mirrors the toggle row's listener. Keep the two in step.
        expander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!opened)
                    slide_down();
                else
                    slide_up();
            }
        });


        return view;
    }

    //アニメーションの設定
    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The container is shown as the slide-down starts so the motion is visible.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // Rotating the expander 90 degrees signals the open form, and opened is set at the
            // same moment.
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
            // Hiding waits until the slide-up ends, after which opened is false and the expander
            // returns to 0 degrees.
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
        // reset lets the reused slide-down animation start again, and clearAnimation drops any
        // slide still running on the container.
        slidedown.reset();
        container.clearAnimation();
        container.startAnimation(slidedown);//実行
    }


    //スライドアップする関数
    public void slide_up() {
        // The slide-up restarts the same way, cancelling a slide-down that is still in progress.
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);//実行
    }
}
