/*
 * Builds a collapsible form that turns a latitude, a longitude and two radio choices into a maps
 * address string and passes it to a QrGeneratorInterface for QR generation. The constructor loads
 * the slide animations and attaches their listeners. getView inflates the layout, stores the text
 * fields and the four radio buttons, and wires the clear, generate and toggle controls. The radio
 * buttons decide the signs: rs adds a minus to the latitude and rw adds one to the longitude.
 * getView must precede slide_down and slide_up, since those methods and the animation listeners
 * use container and expander. Generate runs without any empty-input check.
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

public class QRLocView {
    private EditText lat,lon;
    private Button generate;
    private ImageButton garb;
    private RadioButton rn,rs,ro,rw;
    private LinearLayout toggle;
    private ImageButton expander;
    private ConstraintLayout container;
    private Animation slidedown,slideup;
    private Context context;
    private QrGeneratorInterface listener;
    /**
     * Chooses the direction of the next slide. It is set only in onAnimationEnd, so during an
     * animation it still holds the state from before.
     */
    private boolean opened=false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation anim) {
            // Made visible as the slide-down starts so the fields appear while moving.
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
            // Hidden at the end of the slide-up so the fields remain visible during it.
            container.setVisibility(View.GONE);
            expander.setRotation(0f);
            opened=false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRLocView(Context context,QrGeneratorInterface listener) {
        this.context=context;
        this.listener=listener;
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // Each call inflates a fresh layout and reassigns every field, so listeners on earlier
        // views act on the newest widgets. With a null root, the root's layout_ attributes are
        // ignored.
        View view = LayoutInflater.from(context).inflate(com.fenvevo.fenvevo2.R.layout.qr_loc_layout, null);
        expander= view.findViewById(R.id.qrexpander);
        lat= view.findViewById(R.id.qrlat);
        lon= view.findViewById(R.id.qrlon);
        rn= view.findViewById(R.id.qrradioN);
        rs= view.findViewById(R.id.qrradios);
        ro= view.findViewById(R.id.qrradioo);
        rw= view.findViewById(R.id.qrradiow);
        garb= view.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lat.setText("");
                lon.setText("");
                // Checks rn and ro, the choices under which generate adds no minus sign.
                rn.setChecked(true);
                ro.setChecked(true);
            }
        });
        generate= view.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only rs and rw affect the result; whether rn or ro is checked is never read
                // here.
                boolean s=false,w=false;
                s = rs.isChecked();
                w = rw.isChecked();
                // Example: latitude "48,5" with rs unchecked and longitude "2,3" with rw checked
                // give "google.com/maps?@48.5,-2.3". Empty fields are not rejected, so both empty
                // with neither checked gives "google.com/maps?@,".
                String pLatitude=lat.getText().toString();
                String pLongitude=lon.getText().toString();

                // decimal commas are turned into points
                String finalString= "google.com/maps?@"+(s?"-":"")+pLatitude.replace(',', '.') + "," + (w?"-":"")+pLongitude.replace(',', '.');
                //generate qr code with content of finalString
                listener.generateQR(finalString);
            }
        });
        container= view.findViewById(R.id.vcontainer);
        toggle= view.findViewById(R.id.qrtoggle);
        // The toggle row and the expander have separate but identical listeners, so either control
        // opens a closed panel and closes an open one.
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
