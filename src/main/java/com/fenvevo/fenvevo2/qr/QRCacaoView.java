/*
 * Builds a collapsible form with a single text field. On generate, the text is prefixed with
 * "kakaotalk:" and sent to QrGeneratorInterface.generateQR. The constructor loads the slide
 * animations, and getView inflates the layout, binds the widgets and wires the clear, generate and
 * toggle buttons. The animation callbacks keep opened and the expander's rotation in step with the
 * container's visibility. getView must be called before slide_down or slide_up, because container
 * is only bound there.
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

public class QRCacaoView {
    private Context context;
    private QrGeneratorInterface listener;

    /**
     * Set only by the animation end callbacks, never at the moment a tap starts a slide.
     */
    private boolean opened = false;

    private ConstraintLayout container;
    private ImageButton expander, garb;
    private LinearLayout toggle;
    private EditText url;
    private Button generate;

    private Animation slidedown, slideup;

    /**
     * The listener fields are initialized before this constructor body runs, so attaching them
     * here is valid.
     */
    public QRCacaoView(Context context, QrGeneratorInterface listener) {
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
        View view = layoutInflater.inflate(R.layout.qr_cacao_layout,null);

        expander = view.findViewById(R.id.qrexpander);
        url = view.findViewById(R.id.qruser7);
        garb = view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text only; the form stays in its current open or closed state.
                url.setText("");
            }
        });
        generate = view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String qr = url.getText().toString();
                // generateQR is called only when QREditorFragment.generateAlertIfEmpty returns
                // true for the entered text. Entering "abc" sends "kakaotalk:abc".
                if(QREditorFragment.generateAlertIfEmpty(context,qr))
                    listener.generateQR("kakaotalk:"+qr);
            }
        });

        container = view.findViewById(R.id.vcontainer);
        toggle = view.findViewById(R.id.qrtoggle);
        // Shared by the toggle row and the expander, so both open and close the form the same way.
        View.OnClickListener toggler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(opened) slide_up();
                else slide_down();
            }
        };
        toggle.setOnClickListener(toggler);
        expander.setOnClickListener(toggler);


        return view;
    }

    //アニメーションの設定
    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The container becomes visible before it slides, so the whole movement is shown.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // The expander turns 90 degrees once the form is fully open, and opened becomes true
            // only here.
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
            // The container is hidden after the slide-up so it plays visibly, and opened becomes
            // false only here.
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
        // Rewinding the shared animation and clearing the container's current one lets the slide
        // restart even mid-animation.
        slidedown.reset();
        container.clearAnimation();
        container.startAnimation(slidedown);//実行
    }


    //スライドアップする関数
    public void slide_up() {
        // Same restart sequence as slide_down, using the slide-up animation.
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);//実行
    }
}
