/*
 * Shows a QR code string on a drawing canvas and lets the user pick its background color, type a
 * name, and save it or add it to favorites. newInstance puts the context, storage, favorites and
 * text into static fields and returns a new fragment. onCreateView then swaps context for the
 * activity and calls initComponents, which finds each widget, sets the preset colors and wires the
 * click handlers. The four preset buttons and the custom color picker all feed one color into
 * colorPic and the canvas background. currentColorButton records the selected preset so the picker
 * can overwrite it. The save and favorite buttons check the typed name and pass it to
 * saveFileToQRPersistent, which consults storage and favorites.
 */
package com.fenvevo.fenvevo2.qr;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.Favorites;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.utils.Logger;
import com.fenvevo.fenvevo2.visualcomponents.QRDrawCanvas;
import com.fenvevo.fenvevo2.visualcomponents.RColorButton;

public class QREditorFragment extends Fragment {
    /**
     * Shared by the four preset buttons. It clears every border first so that only the clicked
     * button ends up framed, copies that button's color into colorPic and the canvas background,
     * and redraws all four so the border change shows.
     */
    View.OnClickListener colorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            colorPic1.setWithBorder(false);
            colorPic2.setWithBorder(false);
            colorPic3.setWithBorder(false);
            colorPic4.setWithBorder(false);

            // Opaque black is the fallback if a view other than the four presets ever reaches this
            // handler; in that case currentColorButton keeps its previous value.
            int nc = 0xFF000000;
            if(view == colorPic1) {
                nc = colorPic1.getcColor();
                currentColorButton = colorPic1;
            }
            if(view == colorPic2) {
                nc = colorPic2.getcColor();
                currentColorButton = colorPic2;
            }
            if(view == colorPic3) {
                nc = colorPic3.getcColor();
                currentColorButton = colorPic3;
            }
            if(view == colorPic4) {
                nc = colorPic4.getcColor();
                currentColorButton = colorPic4;
            }
            // currentColorButton stays null until a preset has been clicked at least once.
            if(currentColorButton != null) currentColorButton.setWithBorder(true);
            colorPic.setColor(nc);
            drawCanvas.setBGColor(nc);
            colorPic1.invalidate();
            colorPic2.invalidate();
            colorPic3.invalidate();
            colorPic4.invalidate();
        }
    };

    private TextView qrValue;
    private EditText filename;
    private RColorButton colorPic;
    private RColorButton colorPic1;
    private RColorButton colorPic2;
    private RColorButton colorPic3;
    private RColorButton colorPic4;
    private ImageButton gridButton;
    private ImageButton saveButton;
    private ImageButton favButton;
    private QRDrawCanvas drawCanvas;
    /**
     * The preset clicked last; showColorPicker writes its chosen color into this button as well,
     * and nothing does so while it is null.
     */
    private RColorButton currentColorButton;
    /**
     * These are static, so they hold the arguments of the latest newInstance call and are shared
     * by every instance of this fragment. context is set to the activity while the view exists.
     */
    private static Context context;
    private static String qrtext;
    private static PersistentAssetStorage storage;
    private static Favorites favorites;

    public QREditorFragment() {
        // Required empty public constructor
    }

    /**
     * s becomes the text that initComponents shows in qrValue and hands to the canvas as the QR
     * code.
     */
    public static QREditorFragment newInstance(Context context,
                                               PersistentAssetStorage storage,
                                               Favorites favorites,
                                               String s){
        QREditorFragment.context = context;
        QREditorFragment.storage = storage;
        QREditorFragment.qrtext = s;
        QREditorFragment.favorites = favorites;
        return new QREditorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_qreditor, container, false);
        // The context passed to newInstance is replaced by the hosting activity before
        // initComponents, because every dialog, toast and keyboard call below reads this static
        // field.
        QREditorFragment.context = getActivity();
        initComponents(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this point context is null, so any dialog, toast or keyboard call that uses it
        // must happen while a view exists.
        QREditorFragment.context = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // filename is assigned only in initComponents, which runs in onCreateView after the first
        // attach, so the keyboard is hidden only when an earlier view left the field set.
        if(filename != null) imm.hideSoftInputFromWindow(filename.getWindowToken(),0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Must run on the freshly inflated view, since it assigns every widget field that the click
     * handlers, the color picker and the erase dialog use later.
     */
    private void initComponents(View v){
        filename = (EditText) v.findViewById(R.id.qrfilename);
        filename.setText("");
        drawCanvas = (QRDrawCanvas) v.findViewById(R.id.qrdrawfield);

        colorPic = (RColorButton) v.findViewById(R.id.qrcolorpic);
        // The custom color button starts as opaque white with its border shown; the four presets
        // below start as opaque yellow, blue, red and green, each unframed.
        colorPic.setColor( 0xFFFFFFFF);
        colorPic.setBdColor(0xFFFFFFFF);
        colorPic.setWithBorder(true);
        colorPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker();
            }
        });
        colorPic1 = (RColorButton) v.findViewById(R.id.qrcolorpic1);
        colorPic1.setColor(0xFFFFFF00);
        colorPic1.setOnClickListener(colorListener);

        colorPic2 = (RColorButton) v.findViewById(R.id.qrcolorpic2);
        colorPic2.setColor( 0xFF0000FF);
        colorPic2.setOnClickListener(colorListener);

        colorPic3 = (RColorButton) v.findViewById(R.id.qrcolorpic3);
        colorPic3.setColor( 0xFFFF0000);
        colorPic3.setOnClickListener(colorListener);

        colorPic4 = (RColorButton) v.findViewById(R.id.qrcolorpic4);
        colorPic4.setColor( 0xFF00FF00);
        colorPic4.setOnClickListener(colorListener);

        gridButton = (ImageButton) v.findViewById(R.id.qrgridbutton);
        gridButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startEraseDialog();
                    }
                }

        );
        // save to qr category
        saveButton = (ImageButton) v.findViewById(R.id.qrsavebutton);
        saveButton.setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Trimmed, so a name made only of spaces counts as empty.
                        String name = QREditorFragment.this.filename.getText().toString().trim();
                        // On an empty name the field gets focus, the soft keyboard is requested
                        // and a toast asks for a name; nothing is passed on to
                        // saveFileToQRPersistent.
                        if(name.length() == 0){
                            Logger.INSTANCE.w(" Save picture to qr");
                            filename.requestFocus();
                            InputMethodManager imm =
                                    (InputMethodManager) QREditorFragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(filename, InputMethodManager.SHOW_IMPLICIT);
                            Toast toast = Toast.makeText(QREditorFragment.context, "Enter the name", Toast.LENGTH_LONG );
                            toast.show();
                        }else QREditorFragment.this.saveFileToQRPersistent(name,false);
                    }
                }
        );

        favButton = (ImageButton) v.findViewById(R.id.qrfavbutton);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Same check as the save button, but a valid name is passed with toFavorites
                    // set to true.
                    String name = QREditorFragment.this.filename.getText().toString().trim();

                    if(name.length() == 0){
                        filename.requestFocus();
                        InputMethodManager imm =
                                (InputMethodManager) QREditorFragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(filename, InputMethodManager.SHOW_IMPLICIT);
                        Toast toast = Toast.makeText(QREditorFragment.context, "Enter the name", Toast.LENGTH_LONG );
                        toast.show();
                    }else {
                        QREditorFragment.this.saveFileToQRPersistent(name,true);
                    }

            }
        });
        qrValue = (TextView) v.findViewById(R.id.qrstring);
        // qrtext holds the text from the latest newInstance call, so the label and the canvas both
        // show that text.
        qrValue.setText(qrtext);
        drawCanvas.setQRCode(qrtext);
    }


    /**
     * Not cancelable, so the dialog closes only through OK, which clears the whole canvas, or
     * Cancel, which leaves the canvas unchanged.
     */
    public void startEraseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage("Erase ?").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                QREditorFragment.this.drawCanvas.eraseAll();
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Looks the name up in the QR category of storage first. If it is found and toFavorites is
     * true, the stored picture is added to favorites when getFromQR returns one. If it is found
     * and toFavorites is false, a dialog asks for a different name. If the name is not found, only
     * a short toast is shown.
     */
    private void saveFileToQRPersistent(String name, boolean toFavorites){
        Logger.INSTANCE.w("Save file to own " + name);
        if(storage.isInQRCategory(name)){
            if(toFavorites){
                CategoryPicture cp = storage.getFromQR(name);
                if(cp != null) favorites.addToFavorites(cp);
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Save")
                        .setMessage("File exists. Please select the different name")
                        .setCancelable(false).
                        setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            }
        }else{
            Toast toast = Toast.makeText(context, "File saved", Toast.LENGTH_SHORT );
            toast.show();
        }

    }

    /**
     * Shows a dialog and returns false when s has length zero, and returns true otherwise, so
     * callers generate only on true. No trim is applied, so "" fails but " " passes. s must not be
     * null.
     */
    public static boolean generateAlertIfEmpty(Context con, String s){
        if(s.length() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(con);
            builder.setTitle("Empty QR")
                    .setMessage("Required  field(s) are empty")
                    .setCancelable(false).
                    setPositiveButton("close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
            builder.create().show();
            return false;
        }
        return true;
    }

    public void showColorPicker(){

            // Opens the color wheel at the current custom color; live selection changes are
            // ignored, and only OK applies a color.
            ColorPickerDialogBuilder.with(QREditorFragment.context)
                    .setTitle("Choose color ")
                    .initialColor(colorPic.getcColor())
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {

                        }
                    })
                    .setPositiveButton("OK", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                            // Keeps the RGB bits and forces the alpha to fully opaque: 0x80123456
                            // masks to 0x00123456 and then becomes 0xFF123456.
                            selectedColor = selectedColor & 0x00FFFFFF;
                            selectedColor = selectedColor | 0xFF000000;
                            // The chosen color goes to the custom button, to the canvas background
                            // and, when a preset is selected, into that preset too, replacing the
                            // color it had.
                            colorPic.setColor(selectedColor);
                            drawCanvas.setBGColor(selectedColor);
                            if(currentColorButton != null) currentColorButton.setColor(selectedColor);
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .build()
                    .show();

    }

}
