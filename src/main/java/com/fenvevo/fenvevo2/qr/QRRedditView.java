/*
 * Builds a collapsible form that turns a typed user name into a Reddit user address string and
 * hands it to a QrGeneratorInterface to produce a QR code. The constructor loads the two slide
 * animations and attaches listeners that finish each transition. getView inflates the layout,
 * keeps its widgets in fields and wires the clear, generate, toggle and expander buttons. getView
 * must run before slide_down or slide_up, because container and expander are null until it assigns
 * them. The expanded state is kept in opened, which only the animation end callbacks change.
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

public class QRRedditView {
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
     * Read by the toggle and expander clicks to pick the next slide. Because it changes at
     * animation end and not on tap, a tap during a running animation restarts the same direction.
     */
    private boolean opened=false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation anim) {
            // Shown as the slide-down begins so the content is visible while moving in.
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
            // Collapsed only after the slide-up has finished, so the content stays on screen while
            // leaving.
            container.setVisibility(View.GONE);
            expander.setRotation(0f);
            opened=false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRRedditView(Context context,QrGeneratorInterface listener) {
        this.context=context;
        this.listener=listener;
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // Every call inflates a new layout and overwrites the widget fields, so listeners on
        // earlier views act on the newest widgets. The null root means the root's layout_
        // attributes are not applied.
        View view = LayoutInflater.from(context).inflate(com.fenvevo.fenvevo2.R.layout.qr_reddit_layout, null);
        expander= view.findViewById(R.id.qrexpander);
        url= view.findViewById(R.id.qruser16);
        garb= view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties only the user name field; the panel stays open or closed as it was.
                url.setText("");
            }
        });
        generate= view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is taken untrimmed, so spaces typed around the name reach the generated
                // string.
                String uN=url.getText().toString();

                if(QREditorFragment.generateAlertIfEmpty(context,uN)){
                    // Runs only when generateAlertIfEmpty returns true. For example, "alice" gives
                    // "reddit.com/user/alice".
                    String finalString="reddit.com/user/"+uN;
                    listener.generateQR(finalString);
                }
            }
        });
        container= view.findViewById(R.id.vcontainer);
        toggle= view.findViewById(R.id.qrtoggle);
        // The toggle row and the expander get separate listeners with the same branch, so both
        // toggle the panel the same way.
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
