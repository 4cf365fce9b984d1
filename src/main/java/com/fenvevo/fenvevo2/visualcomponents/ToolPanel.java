/*
 * ToolPanel builds a bar of image buttons inside the given container, shows each button in an
 * active or a passive icon, and forwards taps to a listener. The constructor draws every icon into
 * a bitmap once, inflates the layout, wires five buttons to one shared click listener and starts
 * with the dashboard highlighted. Every selection path, a tap or a set method, first makes all
 * five buttons passive, then marks one active and stores it in activeButton, so one highlighted
 * icon remains. Taps also call the listener when it is non-null; the set methods never do.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.VectorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.category.CategoryPicture;

public class ToolPanel {

    /**
     * Callbacks run from the shared click listener after the tapped icon is already highlighted;
     * taps here always pass true and 0 to devToolSelected and null to editorToolSelected.
     */
    public interface ToolPanelInterface{
        void devToolSelected(boolean status, int position);
        void catalogToolSelected();
        void voiceToolSelected();
        void editorToolSelected(CategoryPicture selectedCategory);
        void infoToolSelected();
        void dashboardToolSelected();
    }

    private AppCompatActivity context;
    private ViewGroup container;

    private ToolPanelInterface listener;

    private Bitmap devicesact;
    private Bitmap devicespass;
    private Bitmap catalogact;
    private Bitmap catalogpass;
    private Bitmap voicepass;
    private Bitmap voiceact;
    private Bitmap editorpass;
    private Bitmap editoract;
    private Bitmap settingspass;
    private Bitmap settingsact;
    private Bitmap dashboardpass;
    private Bitmap dashboardact;

    private ImageButton devicesButton;
    private ImageButton catalogButton;
    private ImageButton editorButton;
    private ImageButton dashboardButton;
    /**
     * Shows the settings icons but reports taps through infoToolSelected.
     */
    public ImageButton settingsButton;

    private ImageButton voiceButton;


    /**
     * Tracks the button currently showing its active bitmap; every selection path overwrites it.
     */
    private ImageButton activeButton;


    private static final int COLORSELECT = 0xFFF2B510;
/*-----//-----------------------------------------------------------------------------------------------//---------CONSTRUCTOR----------//----------------------------------------------------------------------------------------------//-----*/
    public ToolPanel(AppCompatActivity activity, ViewGroup cont, ToolPanelInterface listener) {
        this.context = activity;
        this.container = cont;
        this.listener = listener;

        // Each icon is drawn into a bitmap once, so later selection changes only swap bitmaps. The
        // cast requires each resource to be a VectorDrawable, or a ClassCastException ends
        // construction.
        this.devicesact = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_menu_devices_act));
        this.devicespass = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_menu_device_pass));
        this.catalogact = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_menu_catalog_act));
        this.catalogpass = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_menu_catalog_pass));
        this.voicepass = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_voice_icon_pass));
        this.voiceact = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_voice_icon_act));
        this.editorpass = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_ed_icon_pass));
        this.editoract = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_ed_icon_act));
        this.settingspass = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_set_icon_pass));
        this.settingsact = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_set_icon_act));
        this.dashboardpass = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_dashboard_inactive));
        this.dashboardact = getBitmap((VectorDrawable) context.getResources().getDrawable(R.drawable.ic_dashboard_active));


        // Passing the container supplies layout parameters, while attachToRoot false keeps the
        // view detached until it is fully set up and added at the end of the constructor.
        View root = context.getLayoutInflater().inflate(R.layout.toolpanel, container, false);

        this.devicesButton = (ImageButton)root.findViewById(R.id.devicesbutton);
        this.catalogButton = (ImageButton)root.findViewById(R.id.catalogbutton);
        this.editorButton = (ImageButton) root.findViewById(R.id.editorbutton);
        this.dashboardButton = (ImageButton) root.findViewById(R.id.dashboardbutton);
        this.settingsButton = (ImageButton) root.findViewById(R.id.settingsbutton);

        // All five buttons share one listener, which tells them apart by reference.
        this.catalogButton.setOnClickListener(buttonListener);
        this.devicesButton.setOnClickListener(buttonListener);
        this.dashboardButton.setOnClickListener(buttonListener);
        this.editorButton.setOnClickListener(buttonListener);
        this.settingsButton.setOnClickListener(buttonListener);

        // Starting state: everything passive, then the dashboard alone active, matching
        // setDashboardPosition.
        setPassiveAll();

        dashboardButton.setImageBitmap(dashboardact);
        activeButton = dashboardButton;

        this.container.addView(root);

    }

    /**
     * Creates an ARGB_8888 bitmap at the drawable's intrinsic size, stretches the drawable's
     * bounds over the whole canvas and draws it. A 24x24 vector gives a 24x24 bitmap of 24*24*4 =
     * 2304 bytes. A width or height of zero makes createBitmap throw.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only enables or disables taps; icons and the active button stay as they are, and while
     * unclickable no listener callback fires.
     */
    public void setClickableTools(boolean clickable){
        this.devicesButton.setClickable(clickable);
        this.catalogButton.setClickable(clickable);
        this.editorButton.setClickable(clickable);
        this.dashboardButton.setClickable(clickable);
        this.settingsButton.setClickable(clickable);
    }

    /**
     * Moves the highlight without calling the listener, so code can sync the panel to a screen it
     * opened itself.
     */
    public void setCatalogPosition(){
        this.setPassiveAll();
        catalogButton.setImageBitmap(catalogact);
        activeButton = catalogButton;
    }

    public void setDashboardPosition(){
        this.setPassiveAll();
        dashboardButton.setImageBitmap(dashboardact);
        activeButton = dashboardButton;
    }

    public void setDevicesPosition(){
        this.setPassiveAll();
        devicesButton.setImageBitmap(devicesact);
        activeButton = devicesButton;
    }

    /**
     * Same pattern as the position setters: reset, highlight editor, record it.
     */
    public void setEditorButton(){
        setPassiveAll();
        editorButton.setImageBitmap(editoract);
        activeButton = editorButton;
    }

    public void setInfoButton(){
        setPassiveAll();
        settingsButton.setImageBitmap(settingsact);
        activeButton = settingsButton;
    }

    /**
     * Each setter and tap highlights only one button, so this reset must run first, or the
     * previous active icon would stay lit.
     */
    public void setPassiveAll(){
        devicesButton.setImageBitmap(devicespass);
        catalogButton.setImageBitmap(catalogpass);
        editorButton.setImageBitmap(editorpass);
        settingsButton.setImageBitmap(settingspass);
        dashboardButton.setImageBitmap(dashboardpass);
    }

    private View.OnClickListener buttonListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Reset comes before the identity checks; a view matching none of the five buttons
            // leaves every icon passive and calls no callback.
            setPassiveAll();
            if(v == devicesButton){
                devicesButton.setImageBitmap(devicesact);
                activeButton = devicesButton;
                if(listener != null){
                    // Taps always report status true and position 0.
                    listener.devToolSelected(true, 0);
                }
            }
            else if(v == catalogButton){
                catalogButton.setImageBitmap(catalogact);
                activeButton = catalogButton;
                if(listener != null){
                    listener.catalogToolSelected();
                }
            }
            else if(v == editorButton){
                editorButton.setImageBitmap(editoract);
                activeButton = editorButton;
                if(listener != null){
                    // Taps supply no category, so the receiver must accept null.
                    listener.editorToolSelected(null);
                }
            }
            else if(v == settingsButton){
                settingsButton.setImageBitmap(settingsact);
                activeButton = settingsButton;
                if(listener != null){
                    listener.infoToolSelected();
                }
            }
            else if(v == dashboardButton){
                // The dashboard branch mirrors the startup state set in the constructor.
                dashboardButton.setImageBitmap(dashboardact);
                activeButton = dashboardButton;
                if(listener != null){
                    listener.dashboardToolSelected();
                }
            }
        }
    };
}
