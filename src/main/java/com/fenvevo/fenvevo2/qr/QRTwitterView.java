/*
 * Builds an expandable form that turns a Twitter handle into a QR code for a "twitter.com/"
 * address. getView inflates the layout, wires a clear button and a generate button to the handle
 * field, and returns the view. Generate forwards the address to the QrGeneratorInterface listener
 * only after QREditorFragment.generateAlertIfEmpty accepts the text. The toggle row and the arrow
 * open and close the panel with two slide animations loaded in the constructor. Their end
 * callbacks update opened, visibility and rotation, so getView has to run before slide_down or
 * slide_up.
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

public class QRTwitterView {
  private Context context;
  private QrGeneratorInterface listener;

  private LinearLayout toggle;
  private ImageButton garb;
  private Button generate;
  private ConstraintLayout container;
  private EditText url;
  private ImageButton expander;

  private Animation slidedown;
  private Animation slideup;
  /**
   * This value changes only when an animation finishes, so during a slide it still holds the state
   * from before.
   */
  private boolean opened = false;

  Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      // The panel must be visible while the slide-in plays, because a GONE view is not drawn.
      container.setVisibility(View.VISIBLE);
    }
    @Override
    public void onAnimationEnd(Animation animation) {
      container.setVisibility(View.VISIBLE);
      // The arrow turns to 90 degrees to show the panel is open; slideUpListener turns it back to
      // 0.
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
      // GONE is set after the slide-up so the panel can be seen leaving before it gives up its
      // layout space.
      container.setVisibility(View.GONE);
      expander.setRotation(0);
      opened = false;
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  };

  /**
   * The animations are loaded once and reused. Their listeners need container and expander, which
   * are set only in getView.
   */
  public QRTwitterView(Context context, QrGeneratorInterface listener) {
    this.context = context;
    this.listener = listener;
    slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
    slidedown.setAnimationListener(slideDownListener);
    slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
    slideup.setAnimationListener(slideUpListener);
  }

  public View getView() {
    // Because no parent is given, the caller must add the returned view. A repeat call rebinds the
    // fields to the newer view.
    View view = LayoutInflater.from(context).inflate(R.layout.qr_twitter_layout, null);

    expander = (ImageButton) view.findViewById(R.id.qrexpander);
    this.url = (EditText) view.findViewById(R.id.qruser14);

    garb = (ImageButton) view.findViewById(R.id.qrgarb);
    garb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the handle field is cleared; the panel's open or closed state is left as it is.
        url.setText("");
      }
    });

    generate = (Button) view.findViewById(R.id.qrgenerate);
    generate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String t = url.getText().toString();
        if(QREditorFragment.generateAlertIfEmpty(context, t)){
          // Reached only when generateAlertIfEmpty returns true. For example, "user1" gives
          // "twitter.com/user1".
          listener.generateQR("twitter.com/"+t);
        }
      }
    });

    container = (ConstraintLayout) view.findViewById(R.id.vcontainer);
    toggle = (LinearLayout) view.findViewById(R.id.qrtoggle);
    toggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The toggle row and the expander both run this same check, so either one flips the panel.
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
    // reset lets the shared animation replay from its start, and clearAnimation stops any slide
    // still running.
    slidedown.reset();
    container.clearAnimation();
    container.startAnimation(slidedown);
  }

  public void slide_up(){
    // A slide-up started here leaves opened true until its end callback fires.
    slideup.reset();
    container.clearAnimation();
    container.startAnimation(slideup);
  }
}
