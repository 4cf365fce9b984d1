/*
 * Builds an expandable panel that turns a YouTube channel id typed by the user into QR content.
 * The constructor loads the two slide animations, and getView inflates the layout and wires the
 * clear, generate and toggle controls. getView must run before slide_down or slide_up, because
 * they use the container and expander it binds. The generate button prepends
 * "youtube.com/channel/" to the text and hands the result to the QrGeneratorInterface listener.
 * The opened flag is shared by both toggle controls and changes only when a slide animation ends.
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

public class QRYoutubeView {

    private QrGeneratorInterface listener;
    private Context context;
    private EditText url;
    private ImageButton garb;
    private Button generate;
    /**
     * True after the slide-down animation has ended and false after slide-up has ended; during an
     * animation it still holds the previous state, so a tap at that point starts the same
     * direction again.
     */
    private boolean opened = false;
    private ConstraintLayout container;
    private Animation slidedown;
    private Animation slideup;
    private ImageButton expander;
    private LinearLayout toggle;

    public QRYoutubeView(Context context, QrGeneratorInterface listener) {
        this.context = context;
        this.listener = listener;

        // --------- Animation
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        // Field initialisers run before the constructor body, so both listener fields are already
        // non-null when they are attached here.
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);

    }

    public View getView() {
        // Each call inflates a fresh view and rebinds every field to it, so the slide methods act
        // on the most recently returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.qr_youtube_layout, null);
        expander = view.findViewById(R.id.qrexpander);
        url = view.findViewById(R.id.qruser17);
        garb = view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("");
            }
        });
        generate = view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = url.getText().toString();
                // Generates only when QREditorFragment.generateAlertIfEmpty returns true; for an
                // input of abc the listener receives youtube.com/channel/abc.
                if (QREditorFragment.generateAlertIfEmpty(context, userId)) {
                    String postData = "youtube.com/channel/" + userId;
                    listener.generateQR(postData);
                }
            }
        });

        container = view.findViewById(R.id.vcontainer);
        toggle = view.findViewById(R.id.qrtoggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            if (!opened)
                slide_down();
            else
                slide_up();
            }
        });
        expander.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            if (!opened)
                slide_down();
            else
                slide_up();
            }
        });

        return view;
    }

    /*
    *   Slide down anim
    * */
    public void slide_down() {
        slidedown.reset();
        // Clearing first stops any slide still running on the container, so the new animation
        // replaces it instead of competing with it.
        container.clearAnimation();
        container.startAnimation(slidedown);
    }

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Shown at the start so the content is visible while it slides in.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            expander.setRotation(90);
            opened = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    /*
    *   Slide up anim
    * */
    public void slide_up() {
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);
    }

    Animation.AnimationListener slideUpListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Hidden only after the slide finishes, so the content stays visible while it slides
            // out; GONE also releases its layout space.
            container.setVisibility(View.GONE);

            expander.setRotation(0);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    };

}
