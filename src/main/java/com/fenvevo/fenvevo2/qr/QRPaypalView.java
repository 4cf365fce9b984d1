/*
 * Builds a collapsible payment form that joins an email, an item, a code, a value and a spinner
 * currency into one "paypal:" string and sends it to a QrGeneratorInterface for QR generation. The
 * constructor loads both slide animations and attaches their listeners. getView inflates the
 * layout, keeps the four text fields and the currency spinner in fields, and wires the clear,
 * generate and toggle controls. slide_down and slide_up, and both animation listeners, use
 * container and expander, so getView must be called before them. The opened flag tracks the
 * expanded state and is changed only when an animation ends.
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
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.fenvevo2.R;

public class QRPaypalView {
    private EditText payemail, payitem, paycode, payitemval;
    private Button generate;
    private ImageButton garb;
    private LinearLayout toggle;
    private ImageButton expander;
    private Spinner currency;
    private ConstraintLayout container;
    private Animation slidedown,slideup;
    private Context context;
    private QrGeneratorInterface listener;
    /**
     * Read by the shared toggler to choose the next animation. It is updated at animation end, so
     * a tap during an animation still sees the old state.
     */
    private boolean opened=false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation anim) {
            // Made visible at the start so the form is seen sliding in.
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
            // Set to GONE only after the slide-up finishes, keeping the form visible while it
            // moves out.
            container.setVisibility(View.GONE);
            expander.setRotation(0f);
            opened=false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRPaypalView(Context context, QrGeneratorInterface listener) {
        this.context=context;
        this.listener=listener;
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // A new layout is inflated and all fields are reassigned on each call, so listeners on
        // earlier views act on the newest widgets. A null root means the root's layout_ attributes
        // are dropped.
        View view = LayoutInflater.from(context).inflate(com.fenvevo.fenvevo2.R.layout.qr_paypal_layout, null);
        expander= view.findViewById(R.id.qrexpander);
        payemail= view.findViewById(R.id.payemail);
        payitem= view.findViewById(R.id.payitem);
        paycode= view.findViewById(R.id.paycode);
        payitemval= view.findViewById(R.id.payitemval);
        currency= view.findViewById(R.id.currspinner);
        garb= view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payemail.setText("");
                payitem.setText("");
                paycode.setText("");
                // Only the four text fields are emptied; the currency spinner keeps its selection.
                payitemval.setText("");
            }
        });
        generate= view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object o = currency.getSelectedItem();
                // getSelectedItem returns null when the spinner has no selection, and that case
                // becomes an empty currency segment.
                String currencycode = (o!=null?o.toString():"");

                String pEmail=payemail.getText().toString();
                String pItem=payitem.getText().toString();
                String pCode=paycode.getText().toString();
                String pValue=payitemval.getText().toString();

                String fStack=pEmail+":"+pItem+":"+pCode+":"+pValue+":"+currencycode;
                String finalString="paypal:"+fStack;

                //generate qr code with content of finalString
                listener.generateQR(finalString);
            }
        });
        container= view.findViewById(R.id.vcontainer);
        toggle= view.findViewById(R.id.qrtoggle);
        // One listener instance serves both the toggle row and the expander, so both open a closed
        // form and close an open one.
        View.OnClickListener toggler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(opened) slide_up(); else slide_down();
            }
        };
        toggle.setOnClickListener(toggler);
        expander.setOnClickListener(toggler);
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
