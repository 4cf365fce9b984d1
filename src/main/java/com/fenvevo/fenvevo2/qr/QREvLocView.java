/*
 * Builds a collapsible form that turns a latitude, a longitude and a hemisphere choice into a map
 * link string and passes it to the QrGeneratorInterface listener. The constructor loads the slide
 * animations. getView inflates the layout and wires the clear, generate and toggle buttons. The
 * animation listeners keep opened, the container's visibility and the arrow's rotation in step.
 * getView must be called before slide_down or slide_up, since they use the container it assigns.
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
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.fenvevo2.R;

public class QREvLocView {

    private Context context;
    private QrGeneratorInterface listener;
    private Button generate;
    private LinearLayout toggle;
    private ImageButton expander;
    private ImageButton garb;
    private ConstraintLayout container;
    private EditText lat;
    private EditText lon;
    private EditText txt;
    private RadioButton rn;
    private RadioButton rs;
    private RadioButton ro;
    private RadioButton rw;
    private Animation slidedown;
    private Animation slideup;
    private boolean opened = false;

    public QREvLocView(Context context, QrGeneratorInterface listener) {
        this.context = context;
        this.listener = listener;
        slidedown = AnimationUtils.loadAnimation(context,
                R.anim.slide_down);
        // slideDownListener is declared below as a field initializer, and field initializers run
        // before the constructor body, so the listener is already set here.
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context,
                R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){

        View v = LayoutInflater.from(context).inflate(R.layout.qr_evloc_layout, null);
        expander = (ImageButton) v.findViewById(R.id.qrexpander);
        lat = (EditText) v.findViewById(R.id.qrlat1);
        lon = (EditText) v.findViewById(R.id.qrlon1);
        txt = (EditText) v.findViewById(R.id.qrevtxt);
        rn = (RadioButton) v.findViewById(R.id.qrradioN1);
        rs = (RadioButton) v.findViewById(R.id.qrradios1);
        ro = (RadioButton) v.findViewById(R.id.qrradioo1);
        rw = (RadioButton) v.findViewById(R.id.qrradiow1);
        garb = (ImageButton) v.findViewById(R.id.qrgarb);
        garb.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       // Clearing empties the text fields and checks the N and O buttons as the
                       // defaults.
                       lat.setText("");
                       lon.setText("");
                       txt.setText("");
                       rn.setChecked(true);
                       ro.setChecked(true);
                    }
                }

        );
        generate = (Button) v.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only the S and W buttons affect the result, each adding a minus sign;
                        // the typed numbers are not parsed or range-checked.
                        boolean s = rs.isChecked();
                        boolean w = rw.isChecked();
                        String qrinfo;
                        String qrlat = lat.getText().toString();
                        String qrlon = lon.getText().toString();
                        // Commas become dots so that a decimal comma works, and a minus is
                        // prepended for south or west. For example, lat "48,85" with N and lon
                        // "2,35" with W give "google.com/maps?@48.85,-2.35".
                        qrinfo = "google.com/maps?@" + (s ? "-" : "") + qrlat.replace(',','.') + "," +
                                (w ? "-" : "") + qrlon.replace(',','.');

                        listener.generateQR(qrinfo);
                    }
                }
        );
        container = (ConstraintLayout) v.findViewById(R.id.vcontainer);

        toggle = (LinearLayout) v.findViewById(R.id.qrtoggle);
        // One listener is shared by the header row and the arrow. Because opened flips only in
        // onAnimationEnd, a tap during a slide still picks its direction by the earlier state.
        View.OnClickListener toggler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (opened) {
                    slide_up();
                } else {
                    slide_down();
                }
            }
        };
        toggle.setOnClickListener(toggler);
        expander.setOnClickListener(toggler);
        return v;
    }

    /**
     * reset and clearAnimation make the slide start from its first frame even if another slide is
     * still running.
     */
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

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Shown at the start so the panel is visible while it slides in.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // The arrow turns 90 degrees to mark the panel as open, and slideUpListener turns it
            // back.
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
            // Hidden only once the slide-up has finished, so the panel stays on screen during the
            // animation and then takes no layout space.
            container.setVisibility(View.GONE);
            expander.setRotation(0f);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
