/*
 * Runs a pixel-drawing editor screen around a DrawCanvas whose integer draw mode chooses the tool:
 * 0 none, 1 pen, 2 erase, 3 text, 4 QR, 5 pipette, 6 fill. Tool-strip taps go to the Moxy
 * presenter, and the view-interface methods here switch canvas modes, color panels, the GIF frame
 * strip and the ticker speed panel. The host activity, device, storage, QR string and inflated
 * root view sit in static fields, so newInstance must run before the view is built, and later
 * instances reuse the same views. While RxDeviceConnector reports a connection, ticker text,
 * realtime drawing and screen clears also go to the device. Saving, uploading from gallery, URL or
 * camera, and loading stored pictures or GIF frames each end up in the canvas.
 */
package com.fenvevo.fenvevo2.fragments.editorFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.adapter.GifPanelAdapter;
import com.fenvevo.fenvevo2.adapter.ToolsAdapter;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.Favorites;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.data.config.Config;
import com.fenvevo.fenvevo2.dialogs.ClearGifFramesDialog;
import com.fenvevo.fenvevo2.dialogs.SavePictureDialog;
import com.fenvevo.fenvevo2.dialogs.TextDisplayTypeSelectionDialog;
import com.fenvevo.fenvevo2.dialogs.TickerDialog;
import com.fenvevo.fenvevo2.model.tools.Tool;
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity;
import com.fenvevo.fenvevo2.utils.Logger;
import com.fenvevo.fenvevo2.visualcomponents.DrawCanvas;
import com.fenvevo.fenvevo2.visualcomponents.RColorButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import moxy.MvpAppCompatFragment;
import moxy.presenter.InjectPresenter;

import top.defaults.colorpicker.ColorPickerView;

/**
 * Also acts as the tool strip's click listener, forwarding taps and brush-size picks to the
 * presenter.
 */
public class EditorFragment extends MvpAppCompatFragment implements EditorFragmentView, ToolsAdapter.OnToolClickListener {

	private static final String TAG = EditorFragment.class.getSimpleName();

	/**
	 * Static and shared by every instance: newInstance overwrites the collaborators, and
	 * parentView keeps the inflated layout so a later instance returns it instead of inflating
	 * again.
	 */
	private static View parentView;
	private static MainActivity activity;
	private static FenvevoDevice device;
	private static PersistentAssetStorage storage;
	private static Favorites favorites;

	/**
	 * Per-instance view references. They stay null until initComponents binds them to the inflated
	 * layout.
	 */
	private DrawCanvas drawCanvas;
	private ArrayList<ImageButton> slideButtons;
	private LinearLayout gifPanel;
	private LinearLayout speedTickerPanel;
	private LinearLayout oneBitColorPanel;
	private ImageButton starButton;
	/**
	 * Idle and active images for the three brush-size buttons and the brush, erase and text
	 * toggles, decoded once in initComponents.
	 */
	private Bitmap br1;
	private Bitmap br2;
	private Bitmap br3;
	private Bitmap br1act;
	private Bitmap br2act;
	private Bitmap br3act;
	private ImageButton brush1;
	private ImageButton brush2;
	private ImageButton brush3;
	private ImageButton brushButton;
	private ImageButton eraseButton;
	private ImageButton textButton;
	private Bitmap bract;
	private Bitmap brpass;
	private Bitmap textact;
	private Bitmap textpass;
	private Bitmap eract;
	private Bitmap erpas;

	/**
	 * colorPic is the current-color swatch. colorPic1 to colorPic3 form a three-slot history that
	 * receives the old current color whenever a new one is chosen.
	 */
	private RColorButton colorPic;
	private RColorButton colorPic1;
	private RColorButton colorPic2;
	private RColorButton colorPic3;
	private RColorButton currentColorButton;
	/**
	 * Buttons of the limited one-bit palette shown in ticker, realtime and QR modes; each carries
	 * the color that its click applies.
	 */
	private RColorButton white;
	private RColorButton red;
	private RColorButton green;
	private RColorButton blue;
	private RColorButton yellow;
	private RColorButton purple;
	private RColorButton maroon;
	private LinearLayout colorPicBtnLayout;
	private TextView applyColorPicBtn;
	private TextView cancelColorPicBtn;

	private ImageButton playGifButton;
	private ImageButton gridButton;
	private ImageButton uploadButton;
	private ImageButton saveButton;
	private ImageButton qrButton;

	private Switch rt_switch;
	private EditText fname;
	private EditText inputText;

	/**
	 * Picture handed in through setCategoryPicture; initComponents loads it once the views exist.
	 */
	private CategoryPicture picture;

	private TickerDialog tickerDialog;

	/**
	 * Path of the camera output file, read back in onActivityResult.
	 */
	private String pathToFile;

	private RecyclerView toolsRecyclerView;
	private ToolsAdapter toolsAdapter;
	private RecyclerView gifPanelRecyclerView;
	private LinearLayoutManager layoutManager;
	private SeekBar speedTickerBar;
	private GifPanelAdapter gifPanelAdapter;

	private AlertDialog oneBitColorDialog;

	/**
	 * Requests passed in through setEditorAction; GENERATE_QR_EDITOR_ACTION and NO_ACTION do
	 * nothing there.
	 */
	public enum EditorAction {
		NO_ACTION,
		GENERATE_QR_EDITOR_ACTION,
		TICKER_EDITOR_ACTION,
		CREATE_GIF_EDITOR_ACTION,
		PEN_ACTION
	}

	/**
	 * Swatch color captured each time a color panel is shown or hidden. Cancel restores it, and
	 * apply pushes it into the history swatches.
	 */
	private int previousColor;

	/**
	 * Starts the ticker dialog, or leaves ticker playback and switches the frame panel off for the
	 * pen or on for GIF creation.
	 */
	public void setEditorAction(EditorAction editorAction) {
		switch (editorAction) {
			case TICKER_EDITOR_ACTION:
				inputTicker();
				break;
			case PEN_ACTION:
				stopPlayTicker();
				setVisibilityGifPanel(false);
				// The sleep runs off the UI thread, and the tool marks are then set on the UI
				// thread. That is about when the 300 ms delayed change posted by
				// setVisibilityGifPanel takes effect.
				new Thread(() -> {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.runOnUiThread(() -> {
						toolsAdapter.setPenTool();
						toolsAdapter.setUncheckedGifTool();
					});
				}).start();
				break;
			case CREATE_GIF_EDITOR_ACTION:
				stopPlayTicker();
				EditorFragment.this.setVisibilityGifPanel(true);
				new Thread(() -> {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.runOnUiThread(() -> toolsAdapter.setGifTool());
				}).start();
				break;
			case GENERATE_QR_EDITOR_ACTION:
			case NO_ACTION:
				break;
		}
	}

	/**
	 * Written by the presenter binder through this package-private field, so the field must not be
	 * made private.
	 */
	@InjectPresenter
	EditorFragmentPresenter presenter;

	/**
	 * Last color reported by the wheel picker. It only reaches the canvas when the apply button is
	 * pressed.
	 */
	private int selectedColor;
	private ColorPickerView colorPicker;

	private OnClickEditorListener listener;

	private static String qrString;

	/**
	 * True while GIF playback should continue; the worker thread checks it before each frame.
	 */
	private boolean playGif = false;
	/**
	 * Incremented by every playGif call. A worker keeps looping only while the value it captured
	 * is still current, so starting a new playback retires the older worker.
	 */
	private volatile int gifPlayGeneration = 0;
	/**
	 * Set by onTextChanged when the text got shorter than before, i.e. a character was deleted.
	 */
	private boolean pressKeyDelete = false;
	private boolean deleteChar = false;
	/**
	 * Text length seen at the previous change, used to detect deletions.
	 */
	private int numCharInLine = 0;

	/**
	 * Mirror the brush, erase and text toggles. Each branch of getBrushListener that turns one on
	 * clears the other two, so at most one is set.
	 */
	private boolean brushChecked = false;
	private boolean eraseChecked = false;
	private boolean textChecked = false;
	/**
	 * Flipped by every setRealtimeMode call. While set, clearing the screen also clears the device
	 * screen.
	 */
	private boolean rt_mode = false;

	/**
	 * Whether GIF frames mode is on. showColorPicPanel and onResume use it to decide whether the
	 * frame panel comes back after being hidden.
	 */
	private boolean gifActive;

	/**
	 * Shared connector from App; its connection state decides whether ticker and realtime output
	 * also go to the device.
	 */
	private RxDeviceConnector rxDeviceConnector = App.Companion.getRxDeviceConnector();
	private static final int RESULT_LOAD_IMAGE = 0x007B;
	/**
	 * Ticker speed is chosen in the range 3..60. The SeekBar itself runs 0..57, and
	 * onProgressChanged adds the minimum back.
	 */
	private static final float TICKER_FRAME_DELAY_MULTIPLICATOR = 2.65f;
	private static final int TICKER_SPEED_SLIDER_MAXIMUM_VALUE = 60;
	private static final int TICKER_SPEED_SLIDER_MINIMUM_VALUE = 3;

	private String[] drawTexts = new String[]{};

	private Thread tickerPlayThread;
	/**
	 * Current ticker speed slider value, starting at 10.
	 */
	private int tickerSpeedSlider = 10;

	/**
	 * Resets all three brush buttons to their idle images, then marks the tapped one and passes
	 * its size 1, 2 or 3 to the canvas.
	 */
	OnClickListener brushListener = new OnClickListener() {
		@Override

		public void onClick(View v) {
			brush1.setImageBitmap(br1);
			brush2.setImageBitmap(br2);
			brush3.setImageBitmap(br3);
			if (v == brush1) {
				brush1.setImageBitmap(br1act);
				drawCanvas.setBrush(1);
			}
			if (v == brush2) {
				brush2.setImageBitmap(br2act);
				drawCanvas.setBrush(2);
			}
			if (v == brush3) {
				brush3.setImageBitmap(br3act);
				drawCanvas.setBrush(3);
			}
		}
	};
	/**
	 * Swaps the tapped history swatch with the current color. The swatch takes the current color,
	 * and its old color becomes current. For example, tapping colorPic1 holding blue while red is
	 * current leaves red in colorPic1 and blue current.
	 */
	OnClickListener colorListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			colorPic1.setWithBorder(false);
			colorPic2.setWithBorder(false);
			colorPic3.setWithBorder(false);
			// Black is kept only when the click comes from a view other than the three history
			// swatches.
			int selectedColor = Color.BLACK;
			if (v == colorPic1) {
				selectedColor = colorPic1.getcColor();
				colorPic1.setColor(colorPic.getcColor());
			}
			if (v == colorPic2) {
				selectedColor = colorPic2.getcColor();
				colorPic2.setColor(colorPic.getcColor());
			}
			if (v == colorPic3) {
				selectedColor = colorPic3.getcColor();
				colorPic3.setColor(colorPic.getcColor());
			}
			RColorButton temp = currentColorButton;

			colorPic.setColor(selectedColor);
			colorPicker.setInitialColor(selectedColor);
			drawCanvas.setWorkColor(selectedColor);
			colorPic1.invalidate();
			colorPic2.invalidate();
			colorPic3.invalidate();

			// Picking a history color ends pipette mode 5 and returns to the pen.
			if (drawCanvas.getDrawMode() == 5) {
				drawCanvas.setDrawMode(1);
				toolsAdapter.setPenTool();
			}
			showColorPicPanel(false);
		}

	};




	/**
	 * Toggle handler shared by the brush, erase and text buttons. After the tapped button's
	 * branch, all three images are redrawn from their flags, and the canvas falls to mode 0 when
	 * none is on.
	 */
	OnClickListener getBrushListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == brushButton) {
				brushChecked = !brushChecked;
				if (brushChecked) {
					eraseChecked = false;
					textChecked = false;
					drawCanvas.setDrawMode(1);
					drawCanvas.setWorkColor(colorPic.getcColor());
					// Switching to the brush closes the soft keyboard that text entry may have
					// opened.
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				}
			}
			if (v == eraseButton) {
				eraseChecked = !eraseChecked;
				if (eraseChecked) {
					brushChecked = false;
					textChecked = false;
					drawCanvas.setDrawMode(2);
				}
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			}
			if (v == textButton) {
				textChecked = !textChecked;
				if (textChecked) {
					brushChecked = false;
					eraseChecked = false;
					// Turning text on does not change the mode directly. A dialog chooses static
					// text, ticker, or cancel back to drawing.
					TextDisplayTypeSelectionDialog textDisplayTypeSelectionDialog = new TextDisplayTypeSelectionDialog(new TextDisplayTypeSelectionDialog.SelectTypeTextListener() {

						@Override
						public void staticTextClick() {
							inputStaticText();
						}

						@Override
						public void tickerClick() {
							inputTicker();
						}

						@Override
						public void cancel() {
							setDrawMode();
						}
					});
					textDisplayTypeSelectionDialog.show(activity.getSupportFragmentManager(), "");
				} else {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				}
			}
			// Images follow the flags, including toggles that were cleared by another button's
			// branch.
			if (brushChecked) {
				brushButton.setImageBitmap(bract);
			} else {
				brushButton.setImageBitmap(brpass);
			}
			if (eraseChecked) {
				eraseButton.setImageBitmap(eract);
			} else {
				eraseButton.setImageBitmap(erpas);
			}

			if (textChecked) {
				textButton.setImageBitmap(textact);
			} else {
				textButton.setImageBitmap(textpass);
			}
			// With no toggle on, the canvas goes to mode 0 and ignores drawing.
			if (!brushChecked && !eraseChecked && !textChecked) {
				drawCanvas.setDrawMode(0);
			}
		}
	};

	/**
	 * Each slide button's tag holds its slide index. The tapped button gets the active image and
	 * all others the idle one, so the index must stay below the ten entries of the image arrays.
	 */
	OnClickListener slideButtonsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be an Integer, or this unboxing cast throws.
			int i = (int) v.getTag();
			drawCanvas.setCurrentSlide(i);
			for (int j = 0; j < slideButtons.size(); j++) {
				ImageButton current = slideButtons.get(j);
				if (j != i)
					current.setImageResource(slidesPassIndexes[j]);
				else
					current.setImageResource(slidesActIndexes[j]);
			}
			drawCanvas.postInvalidate();
		}
	};

	/**
	 * Active and idle images for up to ten slide buttons, indexed by slide number and filled in
	 * the constructor.
	 */
	private int slidesActIndexes[] = new int[10];
	private int slidesPassIndexes[] = new int[10];

	public EditorFragment() {
		slidesActIndexes[0] = R.drawable.gif_slide1_act;
		slidesActIndexes[1] = R.drawable.gif_slide2_act;
		slidesActIndexes[2] = R.drawable.gif_slide3_act;
		slidesActIndexes[3] = R.drawable.gif_slide4_act;
		slidesActIndexes[4] = R.drawable.gif_slide5_act;
		slidesActIndexes[5] = R.drawable.gif_slide6_act;
		slidesActIndexes[6] = R.drawable.gif_slide7_act;
		slidesActIndexes[7] = R.drawable.gif_slide8_act;
		slidesActIndexes[8] = R.drawable.gif_slide9_act;
		slidesActIndexes[9] = R.drawable.gif_slide10_act;

		slidesPassIndexes[0] = R.drawable.gif_slide1;
		slidesPassIndexes[1] = R.drawable.gif_slide2;
		slidesPassIndexes[2] = R.drawable.gif_slide3;
		slidesPassIndexes[3] = R.drawable.gif_slide4;
		slidesPassIndexes[4] = R.drawable.gif_slide5;
		slidesPassIndexes[5] = R.drawable.gif_slide6;
		slidesPassIndexes[6] = R.drawable.gif_slide7;
		slidesPassIndexes[7] = R.drawable.gif_slide8;
		slidesPassIndexes[8] = R.drawable.gif_slide9;
		slidesPassIndexes[9] = R.drawable.gif_slide10;
	}

	/**
	 * Enters text mode 3 with the current color and redraws any text the canvas already holds. It
	 * then focuses the input field and forces the keyboard open so typing reaches onTextChanged.
	 */
	private void inputStaticText() {
		stopPlayTicker();
		drawCanvas.setDrawMode(3);
		drawCanvas.setWorkColor(colorPic.getcColor());
		drawCanvas.drawText(drawCanvas.getDrawingText());
		inputText.requestFocus();

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		Objects.requireNonNull(imm);
		// requireNonNull turns a missing input service into an immediate exception instead of a
		// later null dereference.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Keeps the dialog in a field so the callback can dismiss it after valid input.
	 */
	private void inputTicker() {
		tickerDialog = new TickerDialog((text) -> {
			// Empty or single-space text keeps the dialog open with a toast. Any other text closes
			// it and starts the ticker.
			if (text.equals("") || text.equals(" ")) {
				Toast.makeText(activity, activity.getString(R.string.text_field_is_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			tickerDialog.dismiss();
			startTickerPlay(text);
		});
		tickerDialog.show(activity.getSupportFragmentManager(), "");
	}

	/**
	 * Shows the speed panel instead of the frame panel, sends the ticker to a connected device,
	 * and starts it on the canvas. The slider, brush-size and palette handlers call it again to
	 * restart with new settings.
	 */
	private void startTickerPlay(String text) {
		speedTickerPanel.setVisibility(View.VISIBLE);
		gifPanel.setVisibility(View.GONE);
		// Inverts the slider within 3..60 so a larger slider gives a smaller value. For example,
		// slider 10 gives 3 + 60 - 10 = 53, and slider 60 gives 3.
		int tickerSpeedSeekBar = TICKER_SPEED_SLIDER_MINIMUM_VALUE + TICKER_SPEED_SLIDER_MAXIMUM_VALUE - tickerSpeedSlider;
		if (rxDeviceConnector.isConnected()) {
			Log.e(TAG, "startTickerPlay: ticker = " + text);
			// Brush size goes out zero-based, so canvas sizes 1..3 become 0..2, together with the
			// color and the inverted speed.
			rxDeviceConnector.writeTicker(presenter.getTickerCharList(text),
					drawCanvas.getBrush() - 1,
					drawCanvas.getWorkColor(),
					tickerSpeedSeekBar);
		}
		// Mode 3 is the text mode, so the ticker counts as text for the other handlers.
		drawCanvas.setDrawMode(3);
		toolsAdapter.setActiveTickerPlay();
		// The canvas gets three times the inverted value, e.g. 159 for slider 10.
		drawCanvas.startPlayTicker(text, tickerSpeedSeekBar * 3);
	}


	/**
	 * In QR mode 4, realtime or ticker playback, only the one-bit palette is offered, toggled in
	 * place of the tool strip. Otherwise a flower-wheel dialog opens at the current color.
	 */
	public void showColorPicker() {
		if (drawCanvas.getDrawMode() == 4 || drawCanvas.isRealtimeMode() || drawCanvas.isPlayTicker()) {
			if (oneBitColorPanel.getVisibility() != View.VISIBLE) {
				showOneBitColorPicker();
			} else {
				oneBitColorPanel.setVisibility(View.GONE);
				toolsRecyclerView.setVisibility(View.VISIBLE);
			}
			return;
		}
		// The dialog's confirm button sets the swatch and the canvas work color together; live
		// selection changes are ignored.
		ColorPickerDialogBuilder alert = ColorPickerDialogBuilder
				.with(activity)
				.setTitle(R.string.choose_color)
				.initialColor(colorPic.getcColor())
				.wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
				.density(12)
				.setOnColorSelectedListener(new OnColorSelectedListener() {

					@Override
					public void onColorSelected(int selectedColor) {
					}
				})
				.setPositiveButton(R.string.ok, new ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
						// force an opaque alpha channel
						selectedColor = selectedColor | 0xff000000;

						colorPic.setColor(selectedColor);
						drawCanvas.setWorkColor(selectedColor);
						if (currentColorButton != null)
							currentColorButton.setColor(selectedColor);

					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// A missing resource while building the dialog is logged, and no picker appears.
		try {
			Dialog d = alert.build();
			d.show();
		} catch (Resources.NotFoundException e) {
			Log.e("moji_ble_error_log", "showColorPicker: ", e);
		}
	}

	public void showOneBitColorPicker() {
		oneBitColorPanel.setVisibility(View.VISIBLE);
		toolsRecyclerView.setVisibility(View.GONE);
	}

	/**
	 * Clears the drawing. With the frame panel shown, a dialog chooses between clearing the
	 * screen, dropping the current frame or dropping all frames.
	 */
	@Override
	public void startEraseDialog() {
		// A playing ticker's canvas is erased first, whichever branch follows.
		if (drawCanvas.isPlayTicker())
			drawCanvas.eraseAll(true);
		// Visibility of the frame panel decides the branch, so GIF mode with the panel hidden
		// takes the plain clear path.
		if (gifPanel.getVisibility() == View.VISIBLE) {
			new ClearGifFramesDialog(new ClearGifFramesDialog.OnClickClearGifFramesListener() {
				@Override
				public void onCLickClearScreen() {
					drawCanvas.eraseAll(true);
					drawCanvas.setDrawMode(1);
				}

				@Override
				public void onClickRemoveCurrentFrame() {
					removeCurrentSlide();
				}

				@Override
				public void onClickRemoveAllFrames() {
					removeAllSlides(false);
				}
			}).show(activity.getSupportFragmentManager(), "");
		} else {
			// Plain clear also empties the text field and selects the pen. In realtime mode it
			// clears the device screen as well.
			drawCanvas.eraseAll(true);
			inputText.setText("");
			toolsAdapter.setPenTool();
			if (rt_mode) {
				device.clearRxScreen();
			}
		}

	}


	/**
	 * Binds every view of the inflated layout and wires their listeners. The order matters: the
	 * color swatches and canvas must exist before the tool, GIF, picker and palette panels,
	 * because those panels use them right away.
	 */
	private void initComponents(final View parentView) {

		fname = (EditText) parentView.findViewById(R.id.editfilename);
		fname.setText("");

		drawCanvas = (DrawCanvas) parentView.findViewById(R.id.drawfield);
		// The canvas takes the static device and activity, so newInstance must have run before the
		// view is built.
		drawCanvas.setFenvevoDevice(device);
		drawCanvas.setActivity(activity);
		// Callbacks from the canvas: undo/redo state changes, a color picked from the drawing, and
		// a mode request.
		drawCanvas.setOperationOnDrawCanvasListener(new DrawCanvas.OperationOnDrawCanvasListener() {
			@Override
			public void updateUndoRedo() {
				EditorFragment.this.updateUndoRedoButtons();
			}

			@Override
			public void updateColorForDraw(int color) {
				colorPic.setColor(color);
			}

			@Override
			public void setDrawMode(int drawMode) {
				if (colorPicker.getVisibility() == View.VISIBLE) {
					showColorPicPanel(false);
				}
				// A reported value equal to Color.BLACK is treated as a request to erase: the
				// pre-erase color goes back on the swatch first, then erase mode starts. Any other
				// value selects the pen with the swatch color.
				if (drawMode == Color.BLACK) {
					colorPic.setColor(colorBeforeEraseMode);
					EditorFragment.this.setEraseMode();
					toolsAdapter.setEraseTool();
				} else {
					drawCanvas.setDrawMode(1);
					drawCanvas.setWorkColor(colorPic.getcColor());
					colorPicker.setInitialColor(colorPic.getcColor());
					toolsAdapter.setPenTool();
				}
				showColorPicPanel(false);
			}
		});

		colorPic = (RColorButton) parentView.findViewById(R.id.color_pic_btn);
		// initColorPicker later replaces this with yellow.
		colorPic.setColor(activity.getResources().getColor(R.color.background_app_dark));
		colorPic.setBdColor(Color.WHITE);
		colorPic.setWithBorder(true);
		// The first matching case wins: leave pipette mode 5, ignore taps while erasing, close the
		// one-bit palette or the wheel panel if open, open the one-bit palette in ticker, realtime
		// or QR mode, else open the wheel panel.
		colorPic.setOnClickListener(v -> {
			if (drawCanvas.getDrawMode() == 5) {
				drawCanvas.setDrawMode(1);
				toolsAdapter.setPenTool();
				showColorPicPanel(false);
			} else if (drawCanvas.getDrawMode() == 2) {
				// the color cannot be changed while erasing
			} else if (oneBitColorPanel.getVisibility() == View.VISIBLE) {
				oneBitColorPanel.setVisibility(View.GONE);
				toolsRecyclerView.setVisibility(View.VISIBLE);
			} else if (colorPicBtnLayout.getVisibility() == View.VISIBLE) {
				showColorPicPanel(false);
			} else if (drawCanvas.isPlayTicker() || drawCanvas.isRealtimeMode() || drawCanvas.getDrawMode() == 4) {
				showOneBitColorPicker();
			} else {
				showColorPicPanel(true);
			}
		});


		colorPic1 = parentView.findViewById(R.id.color_pic1_btn);
		colorPic1.setColor(-0xffff01);
		colorPic1.setOnClickListener(colorListener);

		colorPic2 = (RColorButton) parentView.findViewById(R.id.color_pic2_btn);
		colorPic2.setColor(-0xff0100);
		colorPic2.setOnClickListener(colorListener);
		colorPic3 = (RColorButton) parentView.findViewById(R.id.color_pic3_btn);
		colorPic3.setColor(-0x10000);
		colorPic3.setOnClickListener(colorListener);

		brush1 = (ImageButton) parentView.findViewById(R.id.brush);
		brush2 = (ImageButton) parentView.findViewById(R.id.brush2);
		brush3 = (ImageButton) parentView.findViewById(R.id.brush3);
		brush1.setOnClickListener(brushListener);
		brush2.setOnClickListener(brushListener);
		brush3.setOnClickListener(brushListener);


		brushButton = (ImageButton) parentView.findViewById(R.id.brushbutton);

		brushButton.setOnClickListener(getBrushListener);
		eraseButton = (ImageButton) parentView.findViewById(R.id.erasebutton);

		eraseButton.setOnClickListener(getBrushListener);
		textButton = (ImageButton) parentView.findViewById(R.id.txtbutton);

		textButton.setOnClickListener(getBrushListener);

		gridButton = (ImageButton) parentView.findViewById(R.id.gridbutton);

		gridButton.setOnClickListener(v -> EditorFragment.this.startEraseDialog());

		saveButton = (ImageButton) parentView.findViewById(R.id.save_btn);

		// GIF playback stops first, and a running ticker cannot be saved. Save mode is 1 with all
		// frames when the frame panel shows, 2 with the work bitmap in QR mode, and 0 with the
		// work bitmap otherwise.
		saveButton.setOnClickListener(view -> {
			EditorFragment.this.stopPlayGif();
			if (drawCanvas.isPlayTicker()) {
				Toast.makeText(activity, R.string.ticker_cannot_be_saved, Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<Bitmap> listForSave = new ArrayList<>();

			int selectedSaveMode = 0;
			if (gifPanel.getVisibility() == View.VISIBLE) {
				selectedSaveMode = 1;
				listForSave = drawCanvas.getSlides();
			} else if (drawCanvas.getDrawMode() == 4) {
				selectedSaveMode = 2;
				listForSave.add(drawCanvas.getWorkBitmap());
			} else {
				listForSave.add(drawCanvas.getWorkBitmap());
			}
			new SavePictureDialog(
					activity,
					storage,
					listForSave,
					Config.INSTANCE.getSpeedAnimation(),
					selectedSaveMode,
					(isSelectedPrivateSave, selectedSpeedAnim, editTextValue) -> {
						// The dialog returns the storage choice, animation speed and entered name,
						// which saveSlides uses to pick GIF or single-image storage.
						saveSlides(editTextValue, selectedSpeedAnim, isSelectedPrivateSave);
					}).show(activity.getSupportFragmentManager(), "");
		});

		starButton = (ImageButton) parentView.findViewById(R.id.starbutton);
		// Only prompts for a name while the name field is blank or whitespace; a filled name does
		// nothing here.
		starButton.setOnClickListener(view -> {
			if (fname.getText().toString().trim().length() == 0) {
				fname.requestFocus();
				((InputMethodManager) activity.getSystemService(
						Context.INPUT_METHOD_SERVICE)).showSoftInput(fname,
						InputMethodManager.SHOW_IMPLICIT);
				Toast.makeText(activity, "Enter the name", Toast.LENGTH_LONG)
						.show();
			}
		});

		// Toggle images are decoded from drawables once and reused by every listener.
		br1 = BitmapFactory.decodeResource(getResources(), R.drawable.brush1);
		br1act = BitmapFactory.decodeResource(getResources(), R.drawable.brush1act);
		br2 = BitmapFactory.decodeResource(getResources(), R.drawable.brush2);
		br2act = BitmapFactory.decodeResource(getResources(), R.drawable.brush2act);
		br3 = BitmapFactory.decodeResource(getResources(), R.drawable.brush3);
		br3act = BitmapFactory.decodeResource(getResources(), R.drawable.brush3act);
		brpass = BitmapFactory.decodeResource(getResources(), R.drawable.brpic);
		bract = BitmapFactory.decodeResource(getResources(), R.drawable.brpicact);
		erpas = BitmapFactory.decodeResource(getResources(), R.drawable.erpic);
		eract = BitmapFactory.decodeResource(getResources(), R.drawable.erpicact);
		textpass = BitmapFactory.decodeResource(getResources(), R.drawable.textpic);
		textact = BitmapFactory.decodeResource(getResources(), R.drawable.textpic_act);
		brush1.setImageBitmap(br1act);
		brush2.setImageBitmap(br2);
		brush3.setImageBitmap(br3);
		brushButton.setImageBitmap(bract);
		eraseButton.setImageBitmap(erpas);

		// Start state: brush toggle on, pen mode, and the swatch color as the canvas work color.
		brushChecked = true;
		eraseChecked = false;
		drawCanvas.setDrawMode(1);
		drawCanvas.setWorkColor(colorPic.getcColor());


		oneBitColorPanel = parentView.findViewById(R.id.oneBitColorPanel);

		slideButtons = new ArrayList<ImageButton>();

		playGifButton = parentView.findViewById(R.id.play_btn);

		// A tap while playing only clears playGif; the worker sees it at its next check and
		// restores the play icon itself.
		playGifButton.setOnClickListener(view -> {
			if (!playGif) playGif();
			else playGif = false;
		});


		inputText = (EditText) parentView.findViewById(R.id.txtinput);

		// Only onTextChanged acts: it tracks deletions and redraws the text on the canvas.
		inputText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A length below the previous one means a deletion, e.g. "abc" after "abcd".
				if (EditorFragment.this.numCharInLine > s.length()) {
					EditorFragment.this.pressKeyDelete = true;
				} else {
					EditorFragment.this.pressKeyDelete = false;
				}
				EditorFragment.this.numCharInLine = s.length();

				// Lines are counted as newlines plus one, so "a\nb" counts 2.
				int countLR = 1;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == '\n')
						countLR++;
				}
				// Up to four lines are drawn. A fifth line hides the keyboard, and the canvas
				// keeps the last text that fit.
				if (countLR > 4) {

					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					View currentFocus = activity.getCurrentFocus();
					// hideSoftInputFromWindow needs a window token; a new View is used when
					// nothing has focus.
					if (currentFocus == null) {
						currentFocus = new View(activity);
					}
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				} else {
					// Each keystroke redraws the whole text on the canvas.
					EditorFragment.this.drawCanvas.drawText((String) s.toString());
				}
			}
		});

		qrButton = parentView.findViewById(R.id.qr_btn);
		qrButton.setOnClickListener(view -> {
			stopPlayGif();
			stopPlayTicker();
			activity.qrToolSelected();
		});

		gifPanel = parentView.findViewById(R.id.gif_layout);
		speedTickerPanel = parentView.findViewById(R.id.speed_slide_layout);

		speedTickerBar = parentView.findViewById(R.id.speedTickerBar);

		// Max 60 - 3 = 57, so progress 0..57 maps back to speeds 3..60.
		int speedTickerMaxValue = TICKER_SPEED_SLIDER_MAXIMUM_VALUE - TICKER_SPEED_SLIDER_MINIMUM_VALUE;
		speedTickerBar.setMax(speedTickerMaxValue);

		speedTickerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Every slider move restarts the ticker with the canvas's current ticker text.
				EditorFragment.this.tickerSpeedSlider = i + TICKER_SPEED_SLIDER_MINIMUM_VALUE;
				EditorFragment.this.startTickerPlay(EditorFragment.this.drawCanvas.getTickerText());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		uploadButton = parentView.findViewById(R.id.upload_btn);

		uploadButton.setOnClickListener(view -> {
			EditorFragment.this.stopPlayGif();
			EditorFragment.this.stopPlayTicker();
			EditorFragment.this.processUpload();
		});

		initToolPanel(parentView);
		initGifPanel(parentView);
		initColorPicker(parentView);
		initOneBitColorPanel(parentView);

		// Every connection change resets realtime state through changeStateRealtime.
		rxDeviceConnector.observConnection((connection) -> {
			changeStateRealtime(connection);
			Log.d("editor_frgm_log", "initComponents: connection = " + connection);
		});

		// A picture set through setCategoryPicture before the views existed is loaded now.
		if (picture != null)
			loadPictureFromDrawings(picture);

	}

	/**
	 * Disables or enables the realtime tool to match the connection, leaves realtime mode, and
	 * returns to the pen.
	 */
	private void changeStateRealtime(boolean connectionState) {
		Log.d("editor_frgm_log", "changeStateRealtime: change realtime, connected = " + connectionState);
		if (!connectionState && drawCanvas.isRealtimeMode()) {
			Log.d("editor_frgm_log", "changeStateRealtime: realtime true");
		}
		// Tool-strip and button changes are posted to the UI thread.
		activity.runOnUiThread(() -> {
			toolsAdapter.setClickableRealtimeTool(connectionState);
			// rt_mode is forced true because setRealtimeMode flips it, so the flip lands on false
			// and the leave-realtime branch runs.
			rt_mode = true;
			setRealtimeMode(false);
		});
		// These two calls run on the calling thread, before the posted block.
		setDrawMode();
		drawCanvas.clearRealtimeMode();
	}

	/**
	 * Fills the horizontal tool strip from the presenter's list and routes taps back to this
	 * fragment.
	 */
	private void initToolPanel(View parentView) {
		toolsRecyclerView = parentView.findViewById(R.id.tool_panel_list);

		toolsAdapter = new ToolsAdapter(activity);
		toolsAdapter.setToolList(presenter.getToolList());
		toolsAdapter.setOnToolClickListener(this);

		toolsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
		toolsRecyclerView.setAdapter(toolsAdapter);
		toolsRecyclerView.setHasFixedSize(true);

		updateUndoRedoButtons();

		// Converts 50 dp to pixels by screen density, e.g. 100 px at density 2, and scrolls the
		// strip by that amount.
		int dp = (int) (50 * activity.getResources().getDisplayMetrics().density);
		toolsRecyclerView.smoothScrollBy(dp, 0);
		// The canvas starts at brush size 2.
		drawCanvas.setBrush(2);

	}

	/**
	 * Builds the horizontal frame strip. Taps select a frame, the add cell creates a slide, and a
	 * long press asks before deleting.
	 */
	private void initGifPanel(View parentView) {

		gifPanelAdapter = new GifPanelAdapter();
		gifPanelAdapter.setOnPositionGifListener(new GifPanelAdapter.OnPositionGifListener() {
			@Override
			public void onClickGifPosition(int position) {
				// Selection goes through the presenter, which calls back into
				// updateGifPanelAdapter.
				EditorFragment.this.presenter.setPositionGif(position, false);
			}

			@Override
			public void onClickAddFrameGif(int position) {
				// The position is set before the canvas gets a new slide.
				EditorFragment.this.presenter.setPositionGif(position, true);
				EditorFragment.this.addNewSlide();
			}

			@Override
			public void onLongClickFrame(int position) {
				// Confirming removes the canvas's current slide and the adapter's current frame
				// through removeCurrentSlide.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("");
				builder.setMessage(activity.getString(R.string.delete_frame))
						.setCancelable(false)
						.setPositiveButton("OK", (dialog, id) -> {
							EditorFragment.this.removeCurrentSlide();
							dialog.cancel();
						}).setNegativeButton("Cancel", (dialog, id) -> {
					dialog.cancel();
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		gifPanelRecyclerView = parentView.findViewById(R.id.gif_panel_list);
		layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
		gifPanelRecyclerView.setLayoutManager(layoutManager);
		gifPanelRecyclerView.setAdapter(gifPanelAdapter);
		gifPanelRecyclerView.setHasFixedSize(true);
	}

	/**
	 * Wires the inline wheel picker and its apply and cancel buttons.
	 */
	private void initColorPicker(View parentView) {
		colorPicker = parentView.findViewById(R.id.colorPicker);
		// The start color is yellow for the swatch, the wheel and the canvas.
		colorPic.setColor(Color.YELLOW);
		colorPicker.setInitialColor(colorPic.getcColor());
		drawCanvas.setWorkColor(Color.YELLOW);

		// Wheel moves update only the swatch and selectedColor. The canvas color changes on apply.
		colorPicker.subscribe((color, fromUser, shouldPropagate) -> {
			selectedColor = color;
			colorPic.setColor(selectedColor);
		});
		colorPicBtnLayout = parentView.findViewById(R.id.colorPicBtnLayout);
		cancelColorPicBtn = parentView.findViewById(R.id.cancelBtn);
		// Cancel puts back the color captured when the panel opened, on the swatch, canvas and
		// wheel.
		cancelColorPicBtn.setOnClickListener(v -> {
			colorPic.setColor(previousColor);
			drawCanvas.setWorkColor(previousColor);
			colorPicker.setInitialColor(previousColor);
			showColorPicPanel(false);
		});
		applyColorPicBtn = parentView.findViewById(R.id.applyBtn);
		// Both colors are forced opaque before comparing, so a wheel value that differs only in
		// alpha still matches.
		applyColorPicBtn.setOnClickListener(v -> {
			selectedColor |= 0xFF000000;
			previousColor |= 0xFF000000;
			Log.d("editor_frgm_log", "initColorPicker: selectedColor = " + selectedColor + "; previousColor = " + previousColor);
			// Picking black switches to the eraser and leaves the previous color on the swatch.
			if (selectedColor == Color.BLACK) {
				Log.d("editor_frgm_log", "initColorPic: selectedColor = black color");
				colorPic.setColor(previousColor);
				setEraseMode();
				toolsAdapter.setEraseTool();
			} else {
				// A new color shifts the history right (slot 1 to 2, slot 2 to 3, old slot 3
				// dropped), puts the previous color in slot 1, and in text mode redraws the text
				// in the new color.
				if (previousColor != selectedColor) {
					colorPic3.setColor(colorPic2.getcColor());
					colorPic2.setColor(colorPic1.getcColor());
					colorPic1.setColor(previousColor);
					colorPic.setColor(selectedColor);
					colorPicker.setInitialColor(selectedColor);
					drawCanvas.setWorkColor(selectedColor);
					if (drawCanvas.getDrawMode() == 3) {
						drawCanvas.drawText(drawCanvas.getDrawingText());
					}
				}
			}
			showColorPicPanel(false);
		});

	}

	/**
	 * Sets up the seven palette buttons for the one-bit modes. Each click applies its color and
	 * closes the palette.
	 */
	private void initOneBitColorPanel(View parentView) {
		white = parentView.findViewById(R.id.cpwhite);
		red = parentView.findViewById(R.id.cpred);
		green = parentView.findViewById(R.id.cpgreen);
		blue = parentView.findViewById(R.id.cpblue);
		yellow = parentView.findViewById(R.id.cpyellow);
		purple = parentView.findViewById(R.id.cppurple);
		maroon = parentView.findViewById(R.id.cpmaroon);

		// Each button keeps its color in the button itself; the click handler reads it back with
		// getcColor.
		white.setColor(Color.WHITE);
		red.setColor(Color.RED);
		green.setColor(Color.GREEN);
		blue.setColor(Color.BLUE);
		yellow.setColor(Color.YELLOW);
		purple.setColor(Color.CYAN);
		maroon.setColor(Color.MAGENTA);

		// A color different from the current one shifts the history as apply does and becomes
		// current on the swatch, wheel and canvas.
		OnClickListener ocl = v -> {
			int color = ((RColorButton) v).getcColor();

			if (colorPic.getcColor() != color) {
				colorPic3.setColor(colorPic2.getcColor());
				colorPic2.setColor(colorPic1.getcColor());
				colorPic1.setColor(colorPic.getcColor());

				colorPic.setColor(color);

				colorPicker.setInitialColor(color);
				drawCanvas.setWorkColor(color);
			}

			// A running ticker restarts so the canvas and device get the new color.
			if (drawCanvas.isPlayTicker())
				startTickerPlay(drawCanvas.getTickerText());

			oneBitColorPanel.setVisibility(View.GONE);
			toolsRecyclerView.setVisibility(View.VISIBLE);
			if (currentColorButton != null)
				currentColorButton.setColor(color);

			if (colorPic != null)
				colorPic.setColor(color);

			if (oneBitColorDialog != null)
				oneBitColorDialog.dismiss();
		};

		white.setOnClickListener(ocl);
		red.setOnClickListener(ocl);
		blue.setOnClickListener(ocl);
		green.setOnClickListener(ocl);
		yellow.setOnClickListener(ocl);
		purple.setOnClickListener(ocl);
		maroon.setOnClickListener(ocl);
	}

	/**
	 * Shows the wheel panel in place of the canvas, or restores the canvas. On hide, the frame
	 * panel comes back only in GIF mode. The ticker speed panel is always hidden.
	 */
	@Override
	public void showColorPicPanel(boolean show) {
		// While the wheel is shown, the frame panel is hidden even in GIF mode.
		if (gifActive) {
			gifPanel.setVisibility(show ? View.GONE : View.VISIBLE);
		} else {
			gifPanel.setVisibility(View.GONE);
		}
		speedTickerPanel.setVisibility(View.GONE);
		drawCanvas.setVisibility(show ? View.GONE : View.VISIBLE);
		colorPicker.setVisibility(show ? View.VISIBLE : View.GONE);
		colorPicBtnLayout.setVisibility(show ? View.VISIBLE : View.GONE);

		showTopColorPanelForPipetteMode(show);
		// The current swatch color is saved on every show or hide, so cancel can restore it.
		previousColor = colorPic.getcColor();
	}

	/**
	 * Swaps the save, QR and upload buttons for the three history swatches and the apply/cancel
	 * row, or back again.
	 */
	public void showTopColorPanelForPipetteMode(boolean show) {
		saveButton.setVisibility(show ? View.GONE : View.VISIBLE);
		qrButton.setVisibility(show ? View.GONE : View.VISIBLE);
		uploadButton.setVisibility(show ? View.GONE : View.VISIBLE);

		colorPic1.setVisibility(show ? View.VISIBLE : View.GONE);
		colorPic2.setVisibility(show ? View.VISIBLE : View.GONE);
		colorPic3.setVisibility(show ? View.VISIBLE : View.GONE);

		colorPicBtnLayout.setVisibility(show ? View.VISIBLE : View.GONE);

		// In pipette mode 5 the apply/cancel row stays hidden even when showing.
		if (drawCanvas.getDrawMode() == 5) {
			colorPicBtnLayout.setVisibility(View.GONE);
		}
		previousColor = colorPic.getcColor();
	}

	/**
	 * Scrolls to the frame only when asked, marks it active, rebuilds the strip, and shows that
	 * slide on the canvas.
	 */
	@Override
	public void updateGifPanelAdapter(int activeGifPosition, boolean autoScroll) {
		if (autoScroll)
			layoutManager.scrollToPositionWithOffset(activeGifPosition, 0);

		gifPanelAdapter.setActivePosition(activeGifPosition);
		gifPanelAdapter.notifyDataSetChanged();
		drawCanvas.setCurrentSlide(activeGifPosition);
		drawCanvas.postInvalidate();
	}

	/**
	 * The presenter may deliver tools before initToolPanel has built the adapter; that delivery is
	 * dropped.
	 */
	@Override
	public void setToolListForAdapter(List<Tool> toolsList) {
		if (toolsAdapter != null) {
			toolsAdapter.setToolList(toolsList);
			updateUndoRedoButtons();
		}
	}

	/**
	 * Tool taps go to the presenter, which calls back the matching view method.
	 */
	@Override
	public void onToolClick(Tool tool) {
		presenter.clickToolElement(tool);
	}

	@Override
	public void onSizeClick(int size) {
		presenter.setSizePoint(size);
	}


	/**
	 * A playing ticker restarts so the new size reaches the canvas and device.
	 */
	@Override
	public void setSizePoint(int size) {
		drawCanvas.setBrush(size);
		if (drawCanvas.isPlayTicker()) {
			startTickerPlay(drawCanvas.getTickerText());
		}
	}

	/**
	 * The change is posted 300 ms later on a Handler bound to the calling thread's looper.
	 */
	@Override
	public void setVisibilityGifPanel(boolean value) {
		new Handler().postDelayed(() -> {
			// Hidden uses INVISIBLE here, which keeps the panel's layout space, unlike GONE
			// elsewhere.
			gifPanel.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
			gifActive = value;
			drawCanvas.setGifActive(value);
		}, 300);
	}

	/**
	 * Swatch color saved when erase or pipette mode starts, restored when erasing ends.
	 */
	private int colorBeforeEraseMode;


	/**
	 * Restores the saved color while staying in erase mode 2; in other modes it does nothing.
	 */
	@Override
	public void setColorAfterEraseMode() {
		if (drawCanvas.getDrawMode() == 2) {
			colorPic.setColor(colorBeforeEraseMode);
			Log.d("editor_frgm_log", "setDrawMode: color = " + colorPic.getcColor() + "; previous color = " + colorBeforeEraseMode);
			drawCanvas.setWorkColor(colorPic.getcColor());
		}
	}

	/**
	 * Returns to pen mode 1. From erase mode, the saved color comes back to the swatch, canvas and
	 * wheel; otherwise the swatch color is reused.
	 */
	@Override
	public void setDrawMode() {
		if (drawCanvas.getDrawMode() == 2) {
			Log.d("editor_frgm_log", "setDrawMode: color = " + colorBeforeEraseMode);
			drawCanvas.setDrawMode(1);
			colorPic.setColor(colorBeforeEraseMode);
			drawCanvas.setWorkColor(colorBeforeEraseMode);
			colorPicker.setInitialColor(colorBeforeEraseMode);
		} else {
			drawCanvas.setDrawMode(1);
			drawCanvas.setWorkColor(colorPic.getcColor());
		}
		// The pen is always marked in the tool strip, and the keyboard is closed.
		toolsAdapter.setPenTool();

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	/**
	 * Shows black on the swatch as the erase indicator and switches the canvas to mode 2.
	 */
	@Override
	public void setEraseMode() {
		// The color is saved only when not already erasing, so a repeated call does not save the
		// black indicator over the real color.
		if (drawCanvas.getDrawMode() != 2)
			colorBeforeEraseMode = colorPic.getcColor();
		Log.d("editor_frgm_log", "setEraseMode: color = " + colorBeforeEraseMode);
		colorPic.setColor(Color.BLACK);
		drawCanvas.setDrawMode(2);
		toolsAdapter.setEraseTool();
	}

	@Override
	public void rotateBitmap() {
		drawCanvas.rotateCurrentBitmap();
		drawCanvas.postInvalidate();
	}

	/**
	 * Acts only in text mode 3: returns to the pen and reselects the current slide so the canvas
	 * redraws it.
	 */
	@Override
	public void switchTextToDraw() {
		if (drawCanvas.getDrawMode() == 3) {
			setDrawMode();
			// The frame panel is shown again when the tool with id 10 is checked.
			for (Tool tool : toolsAdapter.getToolList()) {
				if (tool.getId() == 10 && tool.isChecked())
					setVisibilityGifPanel(true);
			}
			drawCanvas.setCurrentSlide(drawCanvas.getCurrentSlideIndex());
		}
	}

	/**
	 * Restarts a playing animation, then opens the choice between static text, ticker, or cancel
	 * back to drawing.
	 */
	@Override
	public void startTextDialog() {
		Log.d(TAG, "startTextDialog: playGif " + playGif);
		// A running animation is stopped and started again. The old worker sees that a newer
		// playback has started, so it exits its loop.
		if (playGif) {
			stopPlayGif();
			playGif();
		}
		TextDisplayTypeSelectionDialog textDisplayTypeSelectionDialog = new TextDisplayTypeSelectionDialog(new TextDisplayTypeSelectionDialog.SelectTypeTextListener() {
			@Override
			public void staticTextClick() {
				EditorFragment.this.drawCanvas.drawText(drawCanvas.getDrawingText());
				EditorFragment.this.inputStaticText();
			}

			@Override
			public void tickerClick() {
				inputTicker();
			}

			@Override
			public void cancel() {
				EditorFragment.this.setDrawMode();
			}
		});
		textDisplayTypeSelectionDialog.show(activity.getSupportFragmentManager(), "");
	}

	/**
	 * Stops a playing ticker and hides the speed panel. The frame panel returns when the tool with
	 * id 10 is checked.
	 */
	@Override
	public void stopPlayTicker() {
		if (drawCanvas == null) return;
		Log.d("editor_frgm_log", "stopPlayTicker: " + drawCanvas.isPlayTicker());
		if (drawCanvas != null && drawCanvas.isPlayTicker()) {
			drawCanvas.stopPlayTicker();
			speedTickerPanel.setVisibility(View.GONE);
			for (Tool tool : toolsAdapter.getToolList()) {
				if (tool.getId() == 10 && tool.isChecked())
					gifPanel.setVisibility(View.VISIBLE);
			}
			toolsAdapter.setStopTickerPlay();
			// A connected device outside realtime is asked to show its last picture once the
			// ticker ends.
			if (rxDeviceConnector.isConnected() && !drawCanvas.isRealtimeMode())
				rxDeviceConnector.setScreenModeWithLastPicture(null);
		}
	}

	/**
	 * Text and QR modes are left for the pen before stepping the undo history.
	 */
	@Override
	public void setUndoRedo(boolean isUndo) {
		if (drawCanvas.getDrawMode() == 3 || drawCanvas.getDrawMode() == 4)
			setDrawMode();
		drawCanvas.setUndoRedoBitmap(isUndo);
		updateUndoRedoButtons();
	}


	/**
	 * Computes the undo and redo enabled states from the canvas history and passes them to the
	 * tool strip.
	 */
	private void updateUndoRedoButtons() {
		boolean undoBtnEnabled = drawCanvas.getCurrentCashPosition() != 0;
		// Undo needs a position above 0. Redo needs more than one entry and a position before the
		// last, e.g. size 3 at position 1 enables both, and at position 2 disables redo.
		boolean redoBtnEnabled = drawCanvas.getCashList().size() > 1 && drawCanvas.getCurrentCashPosition() + 1 != drawCanvas.getCashList().size();

		// Realtime mode disables both buttons regardless of the history.
		if (drawCanvas.isRealtimeMode()) {
			redoBtnEnabled = false;
			undoBtnEnabled = false;
		}

		Log.d("editor_frgm_log", "updateUndoRedoButtons: ");
		if (toolsAdapter != null)
			toolsAdapter.setUndoRedoClickable(undoBtnEnabled, redoBtnEnabled);
	}

	/**
	 * Saves the swatch color, enters pipette mode 5 and shows the history swatches without the
	 * apply row.
	 */
	@Override
	public void setPipetteMode() {
		colorBeforeEraseMode = colorPic.getcColor();
		drawCanvas.setDrawMode(5);
		showTopColorPanelForPipetteMode(true);
	}

	/**
	 * Mode 6 is the fill tool.
	 */
	@Override
	public void setFillColor() {
		drawCanvas.setDrawMode(6);
	}


	/**
	 * Refreshes the tool strip, or sets up an instance whose components were never bound, and
	 * restarts or tidies up ticker playback.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (rt_switch != null) {
			if (!rxDeviceConnector.isConnected()) {
				rt_switch.setChecked(false);
				rt_switch.setEnabled(false);
			} else
				rt_switch.setEnabled(true);
		}
		// A null adapter means initComponents never ran for this instance, because onCreateView
		// returned the existing static view. The components are bound to that view, and the canvas
		// history and slides are reset.
		if (toolsAdapter != null) {
			toolsAdapter.notifyDataSetChanged();
		} else {
			if (EditorFragment.parentView != null)
				initComponents(EditorFragment.parentView);

			drawCanvas.setDrawMode(1);
			drawCanvas.getCashList().clear();
			drawCanvas.setCashPosition(0);
			drawCanvas.removeAllSlides(true);
			updateUndoRedoButtons();
			if (gifPanelAdapter != null)
				gifPanel.setVisibility(View.GONE);
		}
		if (drawCanvas != null)
			Log.d(TAG, "onResume: playTicker = " + drawCanvas.isPlayTicker());
		// A playing ticker is restarted so the device receives it again. Otherwise a leftover
		// speed panel is hidden and the frame panel is restored for GIF mode.
		if (drawCanvas != null && drawCanvas.isPlayTicker()) {
			if (drawCanvas != null)
				startTickerPlay(drawCanvas.getTickerText());
		} else {
			if (speedTickerPanel != null && speedTickerPanel.getVisibility() == View.VISIBLE) {
				speedTickerPanel.setVisibility(View.GONE);
				gifPanel.setVisibility(gifActive ? View.VISIBLE : View.GONE);
				drawCanvas.setCurrentSlide(drawCanvas.getCurrentSlideIndex());
			}
		}
	}

	/**
	 * Clears the canvas text, switches to QR mode 4 and draws a code from the string. Nothing
	 * happens before the view exists.
	 */
	public void setQRString(String qr) {
		Logger.INSTANCE.w("SetQRString");
		if (drawCanvas == null) return;
		qrString = qr;
		String text = drawCanvas.getDrawingText();
		drawCanvas.drawText("");
		drawCanvas.setDrawMode(4);
		drawCanvas.setQRCode(qrString);
		drawCanvas.postInvalidate();
	}

	/**
	 * Each call flips rt_mode, whatever the argument, and clears the device screen first.
	 */
	@Override
	public void setRealtimeMode(boolean switchView) {

		// In screen mode 2 the connector is first set to its last picture, and the device screen
		// is cleared in the callback; otherwise it is cleared at once.
		if (rxDeviceConnector.readScreenMode() == 2) {
			rxDeviceConnector.setScreenModeWithLastPicture(() -> device.clearRxScreen());
		} else {
			device.clearRxScreen();
		}

		rt_mode = !rt_mode;
		if (rt_mode) {
			// Entering realtime turns text entry off, sets yellow, and disables text, star, play,
			// upload, QR and slide buttons. Save stays enabled.
			if (textChecked) {
				textButton.callOnClick();
			}
			colorPic.setColor(Color.YELLOW);
			drawCanvas.setWorkColor(colorPic.getcColor());
			drawCanvas.setRealtimeMode();

			textButton.setEnabled(false);
			starButton.setEnabled(false);
			saveButton.setEnabled(true);
			playGifButton.setEnabled(false);
			uploadButton.setEnabled(false);
			qrButton.setEnabled(false);

			for (ImageButton slideBtn : slideButtons) {
				slideBtn.setEnabled(false);
			}

		} else {
			drawCanvas.clearRealtimeMode();
			textButton.setEnabled(true);
			starButton.setEnabled(true);
			saveButton.setEnabled(true);
			playGifButton.setEnabled(true);
			uploadButton.setEnabled(true);
			qrButton.setEnabled(true);

			for (ImageButton slideBtn : slideButtons) {
				slideBtn.setEnabled(true);
			}
			// Leaving realtime re-enables those buttons and, when connected, has the device show
			// its last picture.
			if (rxDeviceConnector.isConnected())
				rxDeviceConnector.setScreenModeWithLastPicture(null);
		}
		updateUndoRedoButtons();
	}

	/**
	 * Sets yellow with blue, red and green history swatches and QR mode 4. Nothing happens before
	 * the view exists.
	 */
	public void setQRMode() {
		if (drawCanvas == null)
			return;

		colorPic.setColor(Color.YELLOW);
		drawCanvas.setWorkColor(Color.YELLOW);
		drawCanvas.setDrawMode(4);
		colorPic1.setColor(Color.BLUE);
		colorPic2.setColor(Color.RED);
		colorPic3.setColor(Color.GREEN);

		// Each toggle that is on is clicked once, which switches it off through getBrushListener.
		if (brushChecked) brushButton.callOnClick();
		if (eraseChecked) eraseButton.callOnClick();
		if (textChecked) textButton.callOnClick();

		toolsAdapter.setQRMode();
	}

	/**
	 * Saves either a GIF of all slides or just the current slide.
	 */
	private void saveSlides(String name, int speedAnimation, boolean saveToFenveVo) {
		Log.e(TAG, "saveSlides: " + name + speedAnimation );
		drawCanvas.getDrawMode();
		// A GIF is written only with more than one slide and speed value 1; any other combination
		// saves the current slide alone.
		if (drawCanvas.getSlidesNumber() > 1 && speedAnimation == 1) {
			storage.saveGif(name, drawCanvas.getSlides(), saveToFenveVo);
		} else
			saveCurrentSlide(name, drawCanvas.getCurrentSlideForSave(), saveToFenveVo);
	}

	/**
	 * QR mode saves through saveToQR; every other mode saves through saveToOwn.
	 */
	private void saveCurrentSlide(String file, Bitmap bm, boolean saveInOwnStorage) {

		if (drawCanvas.getDrawMode() == 4) {
			storage.saveToQR(file, bm, saveInOwnStorage);
		} else {
			storage.saveToOwn(file, bm, saveInOwnStorage);
		}

	}

	private void generateAlertMessage(String messars) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(messars)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The canvas holds at most 20 slides; further adds are ignored.
	 */
	@Override
	public void addNewSlide() {
		if (drawCanvas.getSlidesNumber() >= 20)
			return;

		drawCanvas.addSlide();
	}

	/**
	 * With one slide or none, the slide is erased instead of removed, so at least one always
	 * remains.
	 */
	public void removeCurrentSlide() {
		if (drawCanvas.getSlidesNumber() <= 1) {
			drawCanvas.eraseAll(true);
			return;
		}
		drawCanvas.removeCurrentSlide();
		gifPanelAdapter.deleteCurrentFrame();
	}

	/**
	 * Selects the slide at the index and removes it; the adapter deletes its own current frame.
	 */
	public void removeSlideByPosition(int index) {
		drawCanvas.setCurrentSlide(index);
		drawCanvas.removeCurrentSlide();
		gifPanelAdapter.deleteCurrentFrame();
	}

	/**
	 * The adapter may be null before initGifPanel has run, so only the canvas is cleared then.
	 */
	public void removeAllSlides(boolean isRemovePreviousPicture) {
		drawCanvas.removeAllSlides(isRemovePreviousPicture);
		if (gifPanelAdapter != null)
			gifPanelAdapter.deleteAllFrame();

	}

	/**
	 * Plays the slides in a loop on a worker thread, one every 400 ms, marking each frame through
	 * the presenter on the UI thread.
	 */
	public void playGif() {

		int gifPosition = drawCanvas.getCurrentSlideIndex();

		playGifButton.setImageResource(R.drawable.ic_pause);
		playGif = true;
		// The generation taken here ties the worker to this playback; a later playGif call ends
		// it.
		final int generation = ++gifPlayGeneration;
		new Thread(() -> {
			// The slide count is read once, so frames added during playback appear only after a
			// restart.
			int slidesNumber = drawCanvas.getSlidesNumber();
			drawCanvas.setPlayGif(playGif);
			// Either a cleared playGif or a newer generation stops both loops after the current
			// frame's sleep.
			while (playGif && generation == gifPlayGeneration) {
				for (int i = 0; (i < slidesNumber) && playGif && generation == gifPlayGeneration; i++) {
					drawCanvas.setCurrentSlide(i);
					int finalI = i;
					activity.runOnUiThread(() -> {
						presenter.setPositionGif(finalI, true);
					});
					try {
						Thread.currentThread().sleep(400L);
					} catch (InterruptedException ie) {
					}
				}
			}
			// A retired worker leaves the button and canvas to the newer playback. Only the last
			// worker restores the play icon and reselects the current slide.
			if (generation != gifPlayGeneration) return;
			activity.runOnUiThread(() -> {
				drawCanvas.setPlayGif(playGif);
				playGifButton.setImageResource(R.drawable.ic_play);
				presenter.setPositionGif(drawCanvas.getCurrentSlideIndex(), true);
			});
		}).start();
	}

	/**
	 * Clears the flag; the worker ends after its current sleep and restores the icon itself.
	 */
	@Override
	public void stopPlayGif() {
		if (playGif) {
			playGif = false;
			drawCanvas.setPlayGif(false);
		}
	}

	/**
	 * Stores the collaborators in static fields shared by all instances, then builds the fragment
	 * with an empty argument Bundle.
	 */
	public static EditorFragment newInstance(final MainActivity ctx,
											 FenvevoDevice d,
											 PersistentAssetStorage storage,
											 Favorites f,
											 String qr) {
		EditorFragment.activity = ctx;
		EditorFragment.device = d;
		EditorFragment.storage = storage;
		EditorFragment.favorites = f;
		EditorFragment.qrString = qr;
		EditorFragment fragment = new EditorFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(OnClickEditorListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 final ViewGroup container, Bundle savedInstanceState) {
		// Inflating and binding happen only while no static view exists; later calls, from any
		// instance, return the same view.
		if (EditorFragment.parentView == null) {
			EditorFragment.parentView = inflater.inflate(
					R.layout.fragment_editor, container, false);
			initComponents(EditorFragment.parentView);
		}
		return EditorFragment.parentView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Offers four picture sources: the activity's gallery picker, a URL prompt, the camera, and
	 * the listener's gallery. The dialog closes after any choice.
	 */
	public void processUpload() {
		AlertDialog.Builder builder;

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.upload_dialog_layout, null);

		builder = new AlertDialog.Builder(activity);
		builder.setTitle("Upload").setCancelable(false).setView(view)
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
		Button gallerybutton = (Button) view.findViewById(R.id.uploadlib);
		Button websitebutton = (Button) view.findViewById(R.id.uploadurl);
		Button cambutton = (Button) view.findViewById(R.id.uploadcamera);
		Button localbutton = (Button) view.findViewById(R.id.uploadGallery);
		gallerybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.selectPictFromGalleryForEditor();
				alert.dismiss();

			}
		});
		websitebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				processURLUpload();
				alert.dismiss();

			}
		});

		cambutton.setOnClickListener(v -> {
			activity.takePictureFromCamera();
			alert.dismiss();
		});

		// Without a listener this choice only closes the dialog.
		localbutton.setOnClickListener(v -> {
			if (listener != null) {
				listener.onClickGallery();
			}
			alert.dismiss();
		});
	}

	/**
	 * Asks for an image URL; OK passes the raw text to tryToDownload on a background thread.
	 */
	public void processURLUpload() {
		final EditText input = new EditText(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("URL")
				.setMessage("Enter image URL:").setCancelable(false).setView(input)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						String value = input.getText().toString();
						dialog.cancel();
						tryToDownload(value);

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Leaves ticker and realtime modes, then loads the bitmap. A null bitmap only does the mode
	 * changes and the undo/redo refresh.
	 */
	public void loadFromBitmap(Bitmap bm) {
		Log.d(TAG, "loadFromBitmap: load..!");
		if (drawCanvas == null) return;

		// A playing ticker is stopped, and the pen is selected before loading.
		if (drawCanvas.isPlayTicker()) {
			stopPlayTicker();
			drawCanvas.setDrawMode(1);
			toolsAdapter.setPenTool();
		}
		if (drawCanvas.isRealtimeMode()) {
			setRealtimeMode(false);
			toolsAdapter.unSelectedRealtime();
		}
		if (bm != null)
			drawCanvas.loadFromBitmap(bm);

		updateUndoRedoButtons();

	}

	/**
	 * Clears existing slides and returns to the pen, then loads either one picture or every GIF
	 * frame into the canvas.
	 */
	public void loadPictureFromDrawings(CategoryPicture pic) {
		if (drawCanvas.getSlides().size() > 0) {
			removeAllSlides(false);
		}
		stopPlayTicker();
		setDrawMode();
		Bitmap slide = null;

		// A GIF size of 0 or 1 loads a single image: from app assets when the picture is
		// persistent, from app-private files otherwise.
		if (pic.getGifSize() <= 1) {
			speedTickerPanel.setVisibility(View.GONE);
			Log.d("editor_frgm_log", pic.getPath());
			// A failed read leaves slide null, so loadFromBitmap changes nothing on the canvas.
			if (pic.isPersistent()) {
				try {
					InputStream ims = activity.getAssets().open(pic.getPath());
					Bitmap d = BitmapFactory.decodeStream(ims);

					ims.close();
					slide = d;
				} catch (IOException ex) {
					Log.e(TAG, "loadPictureFromDrawings: ex", ex);
				}
			} else {
				FileInputStream in;
				try {
					in = activity.openFileInput(pic.getPath());
					slide = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					Logger.INSTANCE.e(" Own storage error :" + pic.getPath() + "not found, or error");
				}
			}

			loadFromBitmap(slide);
		} else {
			// Each frame is read the same way as a single image, and a failed read loads null for
			// that frame.
			for (int index = 0; index < pic.getGifPaths().size(); ++index) {
				Bitmap bmSlide = null;
				Log.d("editor_frgm_log", pic.getGifPaths().get(index));
				if (pic.isPersistent()) {
					try {
						InputStream ims = activity.getAssets().open(pic.getGifPaths().get(index));
						Bitmap d = BitmapFactory.decodeStream(ims);

						ims.close();
						bmSlide = d;
					} catch (IOException ex) {
						bmSlide = null;
					}
				} else {
					FileInputStream in;
					try {
						in = activity.openFileInput(pic.getGifPaths().get(index));
						bmSlide = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException e) {
						Logger.INSTANCE.e(" Own storage error :" + pic.getPath() + "not found, or error");
					}
				}
				loadFromBitmap(bmSlide);

				// After every frame but the last, GIF mode and the frame panel are switched on and
				// a new adapter slot is added.
				if (index < pic.getGifPaths().size() - 1) {
					gifActive = true;
					drawCanvas.setGifActive(true);
					gifPanel.setVisibility(View.VISIBLE);
					speedTickerPanel.setVisibility(View.GONE);
					if (gifPanelAdapter != null) {
						gifPanelAdapter.addSlide();
						// The second-to-last adapter entry is marked active, e.g. 1 when the list
						// holds 3 entries.
						int currentPosition = gifPanelAdapter.getGifList().size() - 2;
						Log.d(TAG, "loadPictureFromDrawings: active position = " + currentPosition);
						gifPanelAdapter.setActivePosition(currentPosition);
					}
					if (toolsAdapter != null) {
						toolsAdapter.setGifTool();
					}

				}
			}
		}
	}

	private void dispatchPictureTakerAction() {
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (picIntent.resolveActivity(activity.getPackageManager()) != null) {
			File photoFile = null;
			photoFile = createPhotoFile();
			if (photoFile != null) {
				pathToFile = photoFile.getAbsolutePath();
				Uri photoURI = FileProvider.getUriForFile(activity, "com.fenvevo.fenvevo2.fileprovider", photoFile);
				picIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(picIntent, 1);
			}
		}
	}

	/**
	 * Loads the captured camera image into the canvas.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// Only request code 1 with RESULT_OK is handled; the file at pathToFile is decoded and
		// loaded.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Bitmap bitmap = BitmapFactory.decodeFile(pathToFile);
			loadFromBitmap(bitmap);
		}
	}

	/**
	 * Creates an empty .jpg in the public Pictures folder, with a timestamp prefix, and returns
	 * null if creation fails.
	 */
	private File createPhotoFile() {
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File picture = null;
		try {
			picture = File.createTempFile(name, ".jpg", storageDir);
		} catch (IOException e) {
			Log.d("editor_frgm_log", "Excep : " + e.toString());
		}
		return picture;
	}

	public DrawCanvas getDrawCanvas() {
		return drawCanvas;
	}

	public void setCategoryPicture(CategoryPicture pic) {
		picture = pic;
	}

	/**
	 * Downloads and decodes the image on a new thread, then loads it on the UI thread.
	 */
	private void tryToDownload(final String file) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Bitmap bitmap = null;
					// A malformed URL throws here and reaches the outer catch, which shows the
					// toast.
					URL url = new URL(file);
					try {
						InputStream is = ((URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection()))
								.getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
					} catch (IOException e) {
					}
					// A failed connection or read is swallowed by the inner catch, so
					// loadFromBitmap receives null and loads no image.
					final Bitmap finalBitmap = bitmap;
					activity.runOnUiThread(() -> {
						loadFromBitmap(finalBitmap);
					});
				} catch (IOException e) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, "Unable to download image from URL", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		t.start();
	}

	/**
	 * Acts only while a device is connected. It leaves realtime mode and restores the device's
	 * last picture, and a playing ticker also has the last picture requested.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!rxDeviceConnector.isConnected()) {
			return;
		}

		if (drawCanvas.isRealtimeMode()) {
			setRealtimeMode(false);
			toolsAdapter.unSelectedRealtime();
			rxDeviceConnector.setScreenModeWithLastPicture(null);
			stopPlayTicker();
		}

		if (drawCanvas != null && drawCanvas.isPlayTicker()) {
			rxDeviceConnector.setScreenModeWithLastPicture(null);
		}
		Log.e(TAG, "onDestroy: ");
	}

	private int TrimColorToOneBit(int color) {
		int corR = ((color >> 16 & 0xFF) > 128 ? 255 : 0) << 16 & 0xFF0000;
		int corG = ((color >> 8 & 0xFF) > 128 ? 255 : 0) << 8 & 0xFF00;
		int corB = (color & 0xFF) > 128 ? 255 : 0 & 0xFF;
		return (0xFF << 24) + corR + corG + corB;
	}

	/**
	 * Host callback for the upload dialog's in-app gallery choice.
	 */
	public interface OnClickEditorListener {
		void onClickGallery();
	}
}
