/*
 * Builds a collapsible Wi-Fi panel with name, password, encryption choice and a hidden-network
 * box, and turns the first three into a colon-separated string for a QR code. The constructor
 * loads the slide animations. Their listeners set container visibility, expander rotation and the
 * opened flag when a slide ends. getView inflates the layout and wires the clear, generate and
 * toggle clicks, using one shared listener for both toggle controls. Slides need getView to have
 * run first, because it assigns the container and the expander.
 */
package com.fenvevo.fenvevo2.qr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.fenvevo2.R;

public class QRWifiView {

    private Context context;
    private ConstraintLayout container;
    private QrGeneratorInterface listener;
    private ImageButton expander;
    private EditText ssid;
    private EditText pass;
    private CheckBox hidden;
    private Spinner crypt;
    private ImageButton garb;
    private Button generate;
    private LinearLayout toggle;

    private Animation slidedown;
    private Animation slideup;
    /**
     * Reflects the last finished slide only; it flips in onAnimationEnd, never when a slide
     * starts.
     */
    private boolean opened = false;

    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Shown as the slide-down begins so the form is drawn while it moves in.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.VISIBLE);
            // The expander is rotated to 90 degrees when open and back to 0 when closed.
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
            // Hidden only after the exit slide completes, keeping it on screen during the motion.
            container.setVisibility(View.GONE);
            expander.setRotation(0);
            opened = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public QRWifiView(Context context, QrGeneratorInterface listener){
        this.context = context;
        this.listener = listener;
        // Loaded once and reset before each reuse in slide_down and slide_up.
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slidedown.setAnimationListener(slideDownListener);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideup.setAnimationListener(slideUpListener);
    }

    public View getView(){
        // No parent is given, so the caller attaches the view; calling getView again rebinds all
        // fields to the new inflation.
        View content = LayoutInflater.from(context).inflate(R.layout.qr_wifi_layout, null);
        expander = (ImageButton) content.findViewById(R.id.qrexpander);
        ssid = (EditText) content.findViewById(R.id.ssid);
        pass = (EditText) content.findViewById(R.id.wifipass);
        crypt = (Spinner) content.findViewById(R.id.wificrypt);
        hidden = (CheckBox) content.findViewById(R.id.wifihidden);
        garb = (ImageButton) content.findViewById(R.id.qrgarb);
        garb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssid.setText("");
                pass.setText("");
                // The clear action empties both text fields and unchecks the box, but leaves the
                // spinner selection as it was.
                hidden.setChecked(false);
            }
        });
        generate = (Button) content.findViewById(R.id.qrgenerate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object cryptselect = crypt.getSelectedItem();
                String selectedcrypt = "";
                // With no selected item the encryption part falls back to an empty string.
                if(cryptselect!=null){
                    selectedcrypt = cryptselect.toString();
                }
                // For example, SSID "Home", password "secret1" and encryption "WPA" give
                // "wifi:+Home:secret1:WPA", and empty fields with no selection give "wifi:+::". No
                // emptiness check runs before the string is passed on.
                String wifi = "wifi:+"+ssid.getText().toString()+":"+pass.getText().toString()+":"+selectedcrypt;
                listener.generateQR(wifi);
            }
        });
        container = (ConstraintLayout) content.findViewById(R.id.vcontainer);
        toggle = (LinearLayout) content.findViewById(R.id.qrtoggle);
        // One listener is shared by the row and the expander; a tap mid-slide sees the old flag
        // and restarts the same direction.
        View.OnClickListener toggler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(opened) slide_up();
                else slide_down();
            }
        };
        toggle.setOnClickListener(toggler);
        expander.setOnClickListener(toggler);
        return content;
    }

    public void slide_down(){
        slidedown.reset();
        // Stops any running slide before the reset animation starts.
        container.clearAnimation();
        container.startAnimation(slidedown);
    }

    public void slide_up(){
        slideup.reset();
        container.clearAnimation();
        container.startAnimation(slideup);
    }
}
