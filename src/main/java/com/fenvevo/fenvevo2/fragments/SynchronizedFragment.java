/*
 * Shows the pictures synchronized to the connected device as a two-column grid, filtered by a
 * search string and ordered by a chosen sort mode, and lets the user view, erase, favorite or
 * paint them. updateItemsViews rebuilds the list from the device's synchronized set each time it
 * runs; sort, search, favorite changes and device connection and resynchronization callbacks
 * refresh the grid through it. The host must call newInstance first, because it fills the static
 * fields (activity, device, storage, favorites, listener) that the instance reads from onAttach
 * and view creation onward. Batch viewing runs on a worker thread that posts each picture to a
 * main-thread Handler and waits on the static completion flag, which tryToView, tryToErase,
 * loadingCompleted and the erase dialog set.
 */
package com.fenvevo.fenvevo2.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.adapter.pictureThumbnail.PictureThumbnailAdapter;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase;
import com.fenvevo.fenvevo2.bluetooth.BLEDevice;
import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceConnectionInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.PictureLoaderInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxEraseArrayPicListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.SynchronizedInterface;
import com.fenvevo.fenvevo2.category.Category;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.Favorites;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.category.SynchronizedPictures;
import com.fenvevo.fenvevo2.dialogs.SelectModeDrawingsDialog;
import com.fenvevo.fenvevo2.dialogs.SortMenuDialog;
import com.fenvevo.fenvevo2.utils.Logger;
import com.fenvevo.fenvevo2.visualcomponents.PictureThumbnail;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import moxy.MvpAppCompatFragment;

/**
 * Grid screen for the device's synchronized pictures. It acts as the thumbnails' action callback,
 * the device's picture-loading and resynchronization listener, and its connection listener, so
 * device events and user taps both end in the same refresh path.
 */
public class SynchronizedFragment extends MvpAppCompatFragment
        implements PictureThumbnail.PictureThumbnailInterface, PictureLoaderInterface, SynchronizedInterface, DeviceConnectionInterface {
    /**
     * Sort mode codes read by updateItemsViews. NO keeps the category's order, ID sorts by picture
     * ID ascending, TL puts the newest file first and TH the oldest, both by the modification time
     * of the matching file in the app's files directory.
     */
    private static final int SORT_MODE_NO = 0;
    private static final int SORT_MODE_AZ = 1;
    private static final int SORT_MODE_ZA = 2;
    private static final int SORT_MODE_TL = 3;
    private static final int SORT_MODE_TH = 4;
    private static final int SORT_MODE_ID = 5;

    /**
     * SINGLE is the default mode and the one removeAllSubmenus restores; MULTI is set while the
     * select submenu is shown and changes what setChecked does.
     */
    private static final int SELECT_MODE_SINGLE = 0;
    private static final int SELECT_MODE_MULTI  = 1;
    private static final String TAG = "moji_ble_pic";
    /**
     * Initialized when the fragment object is created, from the App singletons. bleDevice is
     * looked up from the connector's current device at that moment, and tryToErase writes the
     * updated synchronized list back to it.
     */
    private final RxDeviceConnector rxDeviceConnector = App.Companion.getRxDeviceConnector();
    private final BLEDatabase database = App.Companion.getDatabase();
    private BLEDevice bleDevice = database.getPersistentDeviceByID(rxDeviceConnector.getRxBleDevice());
    private CategoriesFragment.Listener categoryListener;
    /**
     * Static and set only by newInstance, so every instance shares it. It is used for UI-thread
     * posts, dialogs, toasts and the fragment manager.
     */
    static AppCompatActivity activity;
    private SearchView searchView;
    /**
     * Current search filter; an empty string means no filtering.
     */
    private String selectString = "";
    private int sortMode = SORT_MODE_NO;
    private int selectMode = SELECT_MODE_SINGLE;
    private LinearLayout mainSubmenu, sortSubmenu, selectSubmenu, leftThumbPanel, rightThumbPanel;
    private ViewGroup container;
    private ImageButton bckButton, submenuButton;

    private ImageButton seleye, selgarb, selfav;
    private Button select, sort, csl1, sortaz, sortza, sorttl, sortth, csl2, selok; // submenu buttons
    private RecyclerView pictureRV;
    private PictureThumbnailAdapter pictureAdapter;
    private ArrayList<PictureThumbnail> thumbnails;
    /**
     * The filtered and sorted list shown in the grid. The same ArrayList instance is cleared and
     * refilled on each refresh and passed to the adapter.
     */
    private ArrayList<CategoryPicture> drawingsPictures = new ArrayList<>();
    private Bitmap favIconAct, favIconPass;
    private Category cat;
    private static FenvevoDevice device;
    private AlertDialog progressDialog;
    /**
     * Read by loadingCompleted, which on success marks this picture ID as synchronized and
     * current; the name is shown in the progress text.
     */
    private int progressPictureID;
    private String progressPictureName;
    private ProgressBar progressBar;
    private TextView progressText, titlebar;
    /**
     * These two statics are the handshake between the worker thread in tryToViewSelected and the
     * callbacks that finish an operation. The worker clears the flag, and loadingCompleted,
     * tryToView, tryToErase or the erase dialog set it.
     */
    private static volatile boolean flagOpcompleted; // true if operation is completed, false otherwise
    private static volatile int codeCompleted; // 0 if the operation succeeded, otherwise an error code
    /**
     * Storage used to turn the device's synchronized set into a Category in updateItemsViews,
     * initComponents and listHasNonpersistent.
     */
    private static PersistentAssetStorage storage;
    private static Favorites favorites;

    /**
     * callbacks to the host of this fragment
     */
    public interface SynchronizedFragmentInterface {
        void startDevSettingsFragment(boolean addToBackStack);
        void paintSelectedWithPicture(CategoryPicture picture);
    }

    /**
     * Static, set by newInstance, so it is shared by every instance.
     */
    public static SynchronizedFragmentInterface listener;

    /**
     * Message what-codes dispatched by the handler below. tryToViewSelected posts TRY_TO_VIEW_CODE
     * with the picture as msg.obj.
     */
    private static final int TRY_TO_VIEW_CODE  = 45;
    private static final int TRY_TO_ERASE_CODE = 46;

    /**
     * Snapshot of the adapter's selection, taken on the UI thread by tryToViewSelected and then
     * iterated by its worker thread.
     */
    private static ArrayList<CategoryPicture> selectedList;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * tryToView and tryToErase run there even when a worker thread sends the message. The two if
     * statements are independent, and each casts msg.obj to the picture to act on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRY_TO_VIEW_CODE) {
                CategoryPicture pictId = (CategoryPicture)msg.obj;
                tryToView(pictId);
            }
            if (msg.what == TRY_TO_ERASE_CODE) {
                CategoryPicture pictId = (CategoryPicture)msg.obj;
                tryToErase(pictId);
            }

        }
    };



    /**
     * Stores the arguments in static fields rather than in a Bundle, so the values are shared by
     * every instance and the last call wins. It must run before the fragment is attached, because
     * onAttach and initComponents read device, storage and activity.
     */
    public static SynchronizedFragment newInstance(AppCompatActivity act, FenvevoDevice dev, PersistentAssetStorage store, Favorites favor, SynchronizedFragmentInterface liste) {
        activity = act;
        storage = store;
        favorites = favor;
        device = dev;
        listener = liste;
        return new SynchronizedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        View view = inflater.inflate(R.layout.synchronized_item, container, false);
        initComponents(view, this.container);
        return view;
    }

    /**
     * Looks up every view and wires its listener, then calls updateItemsViews last, because that
     * call needs the panels, pictureRV and device. pictureAdapter stays null until that first
     * refresh runs initPictureAdapter, so the listeners that use the adapter depend on being
     * clicked after it.
     */
    private void initComponents(View root, ViewGroup categoriesContainer) {
        this.titlebar = root.findViewById(R.id.titlebar);
        titlebar.setText(R.string.uploaded);
        /** set the listener on the submenu button, opening the dialog to choose select or sort mode */
        submenuButton = root.findViewById(R.id.sync_submenu);
        // Opens a dialog with two paths. Select switches to multi-select and refreshes the toolbar
        // state; sort opens a second dialog that offers ID, A-Z and Z-A ordering.
        submenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
                SelectModeDrawingsDialog dialog = new SelectModeDrawingsDialog(new SelectModeDrawingsDialog.SelectModeListener() {
                    @Override
                    public void selectModeClick() {
                        removeAllSubmenus();
                        selectSubmenu.setVisibility(View.VISIBLE);
                        // removeAllSubmenus, called just above, resets selectMode to single, so
                        // multi mode has to be set after it. The null passed to setChecked is not
                        // read in multi mode, where that method only recounts the selection.
                        selectMode = SELECT_MODE_MULTI;
                        pictureAdapter.setSelectMode(selectMode);
                        setChecked(null);
                    }

                    @Override
                    public void sortModeClick() {
                        removeAllSubmenus();
                        SortMenuDialog sortMenuDialog = new SortMenuDialog(new SortMenuDialog.OnSortItemListener() {
                            @Override
                            public void onIdClick() {
                                sortMode = SORT_MODE_ID;
                                updateItemsViews(selectString);
                            }

                            @Override
                            public void onNameAZClick() {
                                sortMode = SORT_MODE_AZ;
                                updateItemsViews(selectString);
                            }

                            @Override
                            public void onNameZAClick() {
                                sortMode = SORT_MODE_ZA;
                                updateItemsViews(selectString);
                            }
                        });
                        // Both dialogs are shown through the activity's support fragment manager
                        // with an empty tag.
                        sortMenuDialog.show(activity.getSupportFragmentManager(), "");
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "");
            }
        });
        /** initialize all submenus of this fragment */
        mainSubmenu   = root.findViewById(R.id.submenu);
        sortSubmenu   = root.findViewById(R.id.sortsubmenu);
        selectSubmenu = root.findViewById(R.id.selectsubmenu);
        // default the submenu is not visible
        mainSubmenu.setVisibility(View.GONE);
        sortSubmenu.setVisibility(View.GONE);
        selectSubmenu.setVisibility(View.GONE);
        /** initialize buttons of all submenus of this fragment */
        select = root.findViewById(R.id.select_button);
        sort   = root.findViewById(R.id.sort_button);
        csl1   = root.findViewById(R.id.csl1_button);
        sortaz = root.findViewById(R.id.sortaz);
        sortza = root.findViewById(R.id.sortza);
        pictureRV = root.findViewById(R.id.imageRV);
        sorttl = root.findViewById(R.id.sortnewest);
        sortth = root.findViewById(R.id.sortlatest);
        csl2   = root.findViewById(R.id.csl2_button);
        seleye  = root.findViewById(R.id.favselview);
        selgarb = root.findViewById(R.id.favselgarb);
        selfav  = root.findViewById(R.id.favselfav);
        selok   = root.findViewById(R.id.favselok);
        /** set the listeners on the sub menu buttons */
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
                selectSubmenu.setVisibility(View.VISIBLE);
                selectMode = SELECT_MODE_MULTI;
                pictureAdapter.setSelectMode(selectMode);
            }
        });
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
                sortSubmenu.setVisibility(View.VISIBLE);
            }
        });
        csl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
            }
        });
        // Each sort button only changes sortMode and refreshes with the current filter; the
        // submenu stays open.
        sortaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = SORT_MODE_AZ;
                updateItemsViews(selectString);
            }
        });
        sortza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = SORT_MODE_ZA;
                updateItemsViews(selectString);
            }
        });
        sorttl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = SORT_MODE_TL;
                updateItemsViews(selectString);
            }
        });
        sortth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = SORT_MODE_TH;
                updateItemsViews(selectString);
            }
        });
        csl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
            }
        });
        // The erase request is built before removeAllSubmenus runs, while the adapter is still in
        // multi mode and its selection is intact.
        selgarb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryToEraseSelected();
                removeAllSubmenus();
            }
        });
        // tryToViewSelected copies the selection into selectedList before removeAllSubmenus
        // switches the adapter back to single mode.
        seleye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryToViewSelected();
                removeAllSubmenus();
            }
        });
        // Leaves multi-select, restores the title and clears the selected flag on each thumbnail
        // in the thumbnails list.
        selok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
                titlebar.setText(R.string.uploaded);
                for (PictureThumbnail thumb : thumbnails) {
                    thumb.setSelected(false);
                }
            }
        });
        // Toggles the favorite state of the selection; unlike the other selection buttons it
        // leaves multi-select open.
        selfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteOperations();
            }
        });
        // init the search filter
        selectString = "";
        searchView = root.findViewById(R.id.favsort);
        // Submit and text change both store the query as the filter and refilter; null is mapped
        // to the empty string, which shows everything. Submit also drops focus from the search
        // field.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String q = query != null ? query : "";
                searchView.clearFocus();

                selectString = q;
                updateItemsViews(selectString);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String q = newText != null ? newText : "";
                selectString = q;
                updateItemsViews(selectString);
                return true;
            }
        });
        // thumbnail panels
        leftThumbPanel  = root.findViewById(R.id.synctilesleftpanel);
        rightThumbPanel = root.findViewById(R.id.synctilesrightpanel);
        thumbnails = new ArrayList<>();
        // load the synchronized pictures as a category
        cat = device.getSynchronizedPictures().getAsCategory(storage);

        bckButton = root.findViewById(R.id.bckbutton);
        // Asks the host to show the device settings screen without adding a back-stack entry;
        // nothing happens if no listener is set.
        bckButton.setOnClickListener(view -> {
            if (listener != null)
                listener.startDevSettingsFragment(false);
        });
        pictureRV = root.findViewById(R.id.imageRV);
        updateItemsViews(selectString);
    }

    /**
     * Runs its body through runOnUiThread, which runs it at once on the UI thread or posts it
     * otherwise, so worker threads and device callbacks can call it. It reloads the category,
     * keeps non-null pictures whose name contains the filter ignoring case, sorts by sortMode and
     * hands the list to the adapter. For example, filter "Cat" keeps "Black cat", because both
     * sides are lowercased. The parameter shadows the field, and callers pass the field.
     */
    public void updateItemsViews(String selectString) {
        //  sorting items and fill RecyclerView
        activity.runOnUiThread(() -> {
            drawingsPictures.clear();
            cat = device.getSynchronizedPictures().getAsCategory(storage);
            for (CategoryPicture picture : cat.getPictures()) {
                if (selectString.length() == 0) {
                    if (picture != null) {
                        drawingsPictures.add(picture);
                    }
                } else {
                    if (picture != null) {
                        if (picture.getName().toLowerCase().contains(selectString.toLowerCase())) {
                            drawingsPictures.add(picture);
                        }
                    }
                }
            }
            // AZ uses CategoryPicture's own compareTo; ZA uses the reverse of that ordering.
            if (sortMode == SORT_MODE_AZ) {
                Collections.sort(drawingsPictures);
            } else if (sortMode == SORT_MODE_ZA) {
                Collections.sort(drawingsPictures, Collections.reverseOrder());
            } else if (sortMode == SORT_MODE_TH) {
                Collections.sort(drawingsPictures, (o1, o2) -> {
                    String f1Name = new File(o1.getPath()).getName();
                    String f2Name = new File(o2.getPath()).getName();

                    File f1Last = null;
                    File f2Last = null;
                    File[] files = activity.getFilesDir().listFiles();
                    if (files == null)
                        return 0;

                    for (int i = 0; i < files.length; i++ ) {
                        if (files[i].getName().compareTo(f1Name) == 0)
                            f1Last = files[i];
                        if (files[i].getName().compareTo(f2Name) == 0)
                            f2Last = files[i];
                    }

                    long fl1 = 0, fl2 = 0;
                    if (f1Last != null)
                        fl1 = f1Last.lastModified();
                    if (f2Last != null)
                        fl2 = f2Last.lastModified();

                    if (fl1 > fl2)
                        return 1;
                    else if (fl1 < fl2)
                        return -1;
                    else
                        return 0;
                });
            } else if (sortMode == SORT_MODE_TL) {
                // Same file lookup as TH with the result reversed, so the newest file comes first
                // and pictures with no matching file (time 0) go last.
                Collections.sort(drawingsPictures, new Comparator<CategoryPicture>() {
                    @Override
                    public int compare(CategoryPicture o1, CategoryPicture o2) {
                        String f1Name = new File(o1.getPath()).getName();
                        String f2Name = new File(o2.getPath()).getName();

                        File f1Last = null;
                        File f2Last = null;
                        File[] files = activity.getFilesDir().listFiles();
                        if (files == null)
                            return 0;

                        for (int i = 0; i < files.length; i++ ) {
                            if (files[i].getName().compareTo(f1Name) == 0)
                                f1Last = files[i];
                            if (files[i].getName().compareTo(f2Name) == 0)
                                f2Last = files[i];
                        }

                        long fl1 = 0, fl2 = 0;
                        if (f1Last != null)
                            fl1 = f1Last.lastModified();
                        if (f2Last != null)
                            fl2 = f2Last.lastModified();

                        if (fl1 > fl2)
                            return -1;
                        else if (fl1 < fl2)
                            return 1;
                        else
                            return 0;
                    }
                });
            } else if (sortMode == SORT_MODE_ID) {
                // Ascending by ID; Integer.compare avoids the overflow that subtracting two IDs
                // could cause.
                Collections.sort(drawingsPictures, (o1, o2) -> Integer.compare(o1.getID(), o2.getID()));
            }
            // The thumbnail panels are emptied and the thumbnails list replaced; the pictures
            // themselves are shown by the RecyclerView.
            leftThumbPanel.removeAllViews();
            rightThumbPanel.removeAllViews();
            thumbnails = new ArrayList<>();

            initPictureAdapter();

        });

    }

    /**
     * The first call creates the adapter with a two-column grid layout. Later calls give the
     * existing adapter the refilled list and notify it. The device's picture-ID notification is
     * registered again on every refresh, and each notification makes the adapter redraw.
     */
    private void initPictureAdapter() {
        if (pictureAdapter == null) {
            Log.d(TAG, "initPictureAdapter: size drawings pictures " + drawingsPictures.size());
            pictureAdapter = new PictureThumbnailAdapter(this.getActivity(), drawingsPictures, this);
            pictureRV.setAdapter(pictureAdapter);
            pictureRV.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2));
            // Tells the RecyclerView that its own size does not change with the adapter's content,
            // so content changes do not trigger a new measure.
            pictureRV.setHasFixedSize(true);
        } else {
            pictureAdapter.setPictureList(drawingsPictures);
            pictureAdapter.notifyList();
        }
        device.readIdPictureNotification(idPictActual -> pictureAdapter.notifyList());

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (device != null)
            device.setSynchronizedInterface(this);
        if (device != null)
            device.addDeviceConnectionInterface(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (device != null)
            device.removeDeviceConnectionInterface(this);
    }

    @Override
    public void tryToFavorite(CategoryPicture pict) {
        App.Companion.viewToast(activity, "\"" + pict.getName() + "\" " + activity.getString(R.string.favorited));
        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        removeAllSubmenus();
        Logger.INSTANCE.w(" Try to Favorite " + pict.getName());
        favorites.addToFavorites(pict);
    }

    @Override
    public void tryToUnfavorite(CategoryPicture pict) {
        App.Companion.viewToast(activity, "\"" + pict.getName() + "\" " + activity.getString(R.string.unfavorited));
        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        removeAllSubmenus();
        favorites.removeFromFavorites(pict);
        updateItemsViews(selectString);
    }

    /**
     * Confirmation before removing a favorite. The dialog cannot be dismissed by back or an
     * outside tap; Yes removes the picture and refreshes, and No only closes the dialog.
     */
    private void startUnfavDialog(CategoryPicture pict) {
        // show dialog on the screen to confirm the removal
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Favorites")
                .setMessage("Remove " + pict.getName() + " from Favorites?")
                .setCancelable(false)
                .setNegativeButton("No",
                        (dialog, id) -> dialog.cancel())
                .setPositiveButton("Yes",
                        (dialog, id) -> {
                            favorites.removeFromFavorites(pict);
                            updateItemsViews(selectString);
                            dialog.cancel();
                        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    @Override
    public void tryToErase(CategoryPicture picture) {
        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        removeAllSubmenus();
        if (!picture.isPersistent()) {
            eraseNonPersistent(picture);
            return;
        }

        int code = 2;
        int pictId = picture.getID();
        int idHeader = picture.getHeaderPrefix() << 12 & 0x3000;
        pictId |= idHeader;
        if (rxDeviceConnector.isConnected()) {
            code = 0;
            // The device answers with the erased ID, and 0 means nothing was erased. On a non-zero
            // ID the picture leaves the synchronized set, the new list is stored on bleDevice and
            // the grid refreshes.
            device.eraseRxPictById(pictId, idPicture -> {
                if (idPicture != 0) {
                    device.removeFromSynchronized(idPicture);
                    bleDevice.setSyncedPicts(device.getSynchronizedPictures().getSynchronized());
                    deviceResynchronized(device.getSynchronizedPictures());
                }
            });
        } else {
            App.Companion.viewToast(activity, R.string.device_not_connected);
        }
        codeCompleted = code;
        flagOpcompleted = true;
    }

    /**
     * Builds a delete dialog with two checkboxes. delGadgetCB is enabled and pre-checked only when
     * the device is connected and the picture is synchronized; otherwise it is disabled.
     * delSmartCB removes the local copy.
     */
    private void eraseNonPersistent(CategoryPicture picture) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.removedialog_layout, null);

        CheckBox delGadgetCB;
        delGadgetCB = layout.findViewById(R.id.checkdelgadget);
        CheckBox delSmartCB;
        delSmartCB  = layout.findViewById(R.id.checkdelsmart);
        if (rxDeviceConnector.isConnected() && picture.isSynchronized()) {
            delGadgetCB.setEnabled(true);
            delGadgetCB.setChecked(true);
        } else {
            delGadgetCB.setEnabled(false);
        }

        // show dialog on the screen to confirm the deletion
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder
                .setCancelable(false)
                .setView(layout);
        builder.setPositiveButton("OK",
                (dialog, id) -> {
                    // Local delete: the picture is removed from favorites first if it is
                    // favorited, then deleted from its category and dropped from the shown list
                    // before the refresh.
                    if (delSmartCB.isChecked()) {
                        if (picture.isFavorited()) {
                            favorites.removeFromFavorites(picture);
                        }
                        Category cat = picture.getCategory();
                        cat.deleteNonPersistent(activity, picture);
                        drawingsPictures.remove(picture);
                        updateItemsViews(selectString);
                    }

                    // Device delete uses the same composed ID as tryToErase and is skipped when
                    // the device is not connected. The flag is set as soon as the request is sent.
                    if (delGadgetCB.isChecked()) {
                        int pictId = picture.getID();
                        int idHeader = picture.getHeaderPrefix() << 12 & 0x3000;
                        pictId |= idHeader;
                        if (device.rxIsConnected()) {
                            device.eraseRxPictById(pictId, idPictActual -> {
                                if (idPictActual != 0) {
                                    device.removeFromSynchronized(idPictActual);
                                    deviceResynchronized(device.getSynchronizedPictures());
                                }
                            });
                            flagOpcompleted = true;
                        }
                    }

                    dialog.cancel();
                });
        builder.setNegativeButton("Cancel",
                (dialog, id) -> {
                    dialog.cancel();
                    codeCompleted = 0;
                    flagOpcompleted = true;
                });

        AlertDialog ad = builder.create();
        ad.show();
    }

    @Override
    public void tryToView(CategoryPicture picture) {
        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        removeAllSubmenus();
        if (rxDeviceConnector.isConnected()) {
            SynchronizedPictures synced = device.getSynchronizedPictures();
            if (synced.isInSynchronized(picture.getID())) {
                int pictId = picture.getID();
                int idHeader = picture.getHeaderPrefix() << 12 & 0x3000;
                pictId |= idHeader;
                device.setConstBeforeLoadPicture(() -> {
                });
                device.showRxPictByID(pictId);
                device.setCurrentPicture(pictId);
                updateItemsViews(selectString);
            }
        } else {
            App.Companion.viewToast(activity, R.string.device_not_connected);
        }

        // Releases the tryToViewSelected worker waiting on this picture.
        codeCompleted = 0;
        flagOpcompleted = true;
    }

    @Override
    public void tryToPaint(CategoryPicture picture) {
        Log.d(TAG, "tryToPaint: " + picture.getName());
        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        removeAllSubmenus();
        // pass the picture to the listener for painting
        listener.paintSelectedWithPicture(picture);
    }

    @Override
    public void viewNotifMaxItem() {
        App.Companion.viewToast(activity, R.string.maximum_10_items);
    }

    @Override
    public void setChecked(CategoryPicture skipPictCat) {
        if (selectMode == SELECT_MODE_SINGLE) {
            for (PictureThumbnail thumb : thumbnails) {
                if (thumb.getPictureID() != skipPictCat.getID()) {
                    thumb.setChecked(false);
                } else {
                    thumb.setChecked(!thumb.isChecked());
                }
            }
        } else {
            // disable any menu if no one item was selected
            int size = 0;
            for (CategoryPicture picture : pictureAdapter.getPictureList()) {
                if (picture.isSelected()) {
                    size++;
                }
            }
            if (isActiveStar()) {
                selfav.setImageResource(R.drawable.ic_star_yellow_active);
                selfav.setClickable(true);
            } else {
                selfav.setImageResource(R.drawable.ic_star_yellow_select);
            }
            // This block runs after the star block, so an empty selection makes the star
            // unclickable even when isActiveStar made it clickable.
            if (size == 0) {
                titlebar.setText(R.string.uploaded);
                selfav.setClickable(false);
                selfav.setSelected(false);
                seleye.setClickable(false);
                seleye.setSelected(false);
                selgarb.setClickable(false);
                selgarb.setSelected(false);
            } else if (size == 1) {
                titlebar.setText("selected 1 item");
                selfav.setClickable(true);
            } else {
                titlebar.setText("selected " + size + " items");
                selfav.setClickable(true);
            }
            // The selected state follows clickability, so the star shows as enabled whenever it
            // can be pressed.
            selfav.setSelected(selfav.isClickable());

            // "visible" enables view: at least one selected picture is synchronized, and the
            // device is connected. "delete" enables erase: at least one selected picture is
            // synchronized.
            boolean visible = false;
            boolean delete = false;
            for (CategoryPicture picture : pictureAdapter.getSelectedList()) {
                if (!visible) {
                    if (picture.isSynchronized()) {
                        visible = true;
                    }
                }
                if (!delete) {
                    if (picture.isSynchronized()) {
                        delete = true;
                    }
                }
            }
            // The connection check overrides only visible; erase stays enabled for synchronized
            // pictures even when the device is disconnected.
            if (!App.Companion.getRxDeviceConnector().isConnected()) {
                visible = false;
            }
            seleye.setClickable(visible);
            seleye.setSelected(visible);
            selgarb.setClickable(delete);
            selgarb.setSelected(delete);
        }
    }

    /**
     * True only when at least one picture is selected and every selected one is favorited.
     * Example: 2 favorited out of 3 selected gives false; an empty selection also gives false.
     */
    private boolean isActiveStar() {
        int listSize = pictureAdapter.getSelectedList().size();
        if (listSize > 0) {
            int counter = 0;
            for (CategoryPicture picture : pictureAdapter.getSelectedList()) {
                if (picture.isFavorited()) {
                    counter++;
                }
            }
            if (listSize == counter)
                return true;
        }
        return false;
    }

    @Override
    public int getSelectMode() {
        return selectMode;
    }

    @Override
    public void progressLoading(int percent) {
        if (progressDialog != null) {
            if (progressBar != null && progressText != null) {
                activity.runOnUiThread(() -> {
                    progressText.setText(progressPictureName + "\nloading : " + percent + "%");
                    progressBar.setProgress(percent);
                });
            }
        }
    }

    @Override
    public void loadingCompleted(int idPictActual) {
        if (progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
            if (idPictActual != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Show alert pictures loading canceled by Error
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Error")
                                .setMessage("An error occured during of picture loading.")
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                });
            } else {
                device.addToSynchronized(progressPictureID);
                device.setCurrentPicture(progressPictureID);
                int lastPicture = device.readScreenMode();
                device.sendScreenMode(lastPicture);
                Logger.INSTANCE.w("Loading completed " + progressPictureID + " is sync:" + device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                updateItemsViews(selectString);
            }
        }
        codeCompleted = idPictActual;
        flagOpcompleted = true;
    }

    @Override
    public void deviceResynchronized(SynchronizedPictures synced) {
        updateItemsViews(selectString);
    }

    @Override
    public void deviceConnected() {
        updateItemsViews(selectString);
    }

    @Override
    public void deviceDisconnected() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.cancel();
            }
        });
    }


    /**
     * Hides the three submenus and returns both the fragment and the adapter to single-select
     * mode. The adapter and views must already exist, so this can only run after the first
     * refresh.
     */
    public void removeAllSubmenus() {
        mainSubmenu.setVisibility(View.GONE);
        sortSubmenu.setVisibility(View.GONE);
        selectSubmenu.setVisibility(View.GONE);
        selectMode = SELECT_MODE_SINGLE;
        pictureAdapter.setSelectMode(selectMode);
    }

    /**
     * Builds the selection from the thumbnails' selected flags; the other selection helpers read
     * the adapter's selection instead.
     */
    private ArrayList<CategoryPicture> getSelectedList() {
        ArrayList<CategoryPicture> pictures = new ArrayList<>();
        for (PictureThumbnail thumb : thumbnails) {
            if (thumb.isSelected()) {
                pictures.add(thumb.getPicture());
            }
        }
        return pictures;
    }

    public void tryToViewSelected() {
        // Views the adapter's selected pictures one at a time on a worker thread. Each tryToView
        // is posted to the handler, and the thread waits for the completion flag before the next
        // one. The first non-zero completion code ends the batch. The selection is read first, on
        // the UI thread, before the caller's removeAllSubmenus clears it.
        selectedList = (ArrayList<CategoryPicture>) pictureAdapter.getSelectedList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (CategoryPicture picture : selectedList) {
                    // The flag is cleared before the message is posted, so a completion left over
                    // from the previous picture is not taken as this one's.
                    flagOpcompleted = false;
                    Message msg = new Message();
                    msg.what = TRY_TO_VIEW_CODE;
                    msg.obj = picture;
                    handler.sendMessage(msg);
                    // Spins until tryToView, running on the handler's thread, sets the volatile
                    // flag; volatile makes that write visible to this thread.
                    while (!flagOpcompleted) {
                        // wait the operation tryToView(picture)
                    }
                    // tryToView reports 0, so only a non-zero code written by another completion
                    // path, such as loadingCompleted, stops the remaining pictures.
                    if (codeCompleted != 0) {
                        break;
                    }
                }
                // Can be called from this worker thread because it posts its own work to the UI
                // thread; the title reset and submenu close are posted explicitly because they
                // touch views.
                updateItemsViews(selectString);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titlebar.setText(R.string.uploaded);
                        removeAllSubmenus();
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing when disconnected. Otherwise it shows a non-cancelable progress dialog and
     * hands the adapter's whole selection to the device in one call. Each erased item is removed
     * from the synchronized set and the grid refreshes, an error closes the dialog with a toast,
     * and the stop signal closes the dialog.
     */
    public void tryToEraseSelected() {
        if (rxDeviceConnector.isConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.progress_layout, null);
            builder.setCancelable(false)
                    .setView(layout);
            progressDialog = builder.create();
            progressDialog.show();
            device.eraseArrayPic(pictureAdapter.getSelectedList(), new RxEraseArrayPicListener() {
                @Override
                public void deleteItemComplete(CategoryPicture pictId) {
                    titlebar.setText(getString(R.string.uploaded));
                    removeAllSubmenus();
                    device.removeFromSynchronized(pictId.getID());
                    deviceResynchronized(device.getSynchronizedPictures());
                }

                @Override
                public void errorErase() {
                    progressDialog.dismiss();
                    App.Companion.viewToast(activity, R.string.error_erase);

                }

                @Override
                public void stopEraseProgressDialog() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Toggles the favorite state of the selection and does nothing when it is empty. If every
     * selected picture is already favorited, all are removed from favorites; otherwise only the
     * unfavorited ones are added, as copies with the selected and checked flags cleared. Example:
     * 3 selected with 2 favorited adds the third, while 3 of 3 removes all three. It ends by
     * refreshing the toolbar state and the grid.
     */
    public void favoriteOperations() {
        int listSize = pictureAdapter.getSelectedList().size();
        if (listSize == 0)
            return;
        List<CategoryPicture> favoritedList = new ArrayList<>();

        for (CategoryPicture picture : pictureAdapter.getSelectedList()) {
            if (picture.isFavorited()) {
                picture.setFavorited(true);
                CategoryPicture pict = new CategoryPicture(picture);
                pict.setSelected(false);
                pict.setChecked(false);
                favoritedList.add(pict);
            }
        }

        boolean unfav = false;
        if (favoritedList.size() == listSize) {
            unfav = true;
        }

        if (unfav) {
            for (CategoryPicture picture : pictureAdapter.getSelectedList()) {
                picture.setFavorited(false);
                CategoryPicture pict = new CategoryPicture(picture);
                pict.setSelected(false);
                pict.setChecked(false);
                favorites.removeFromFavorites(picture);
            }
        } else {
            List<CategoryPicture> pictureList = getUnfavoritedFromSelected();
            for (CategoryPicture picture : pictureList) {
                picture.setFavorited(true);
                CategoryPicture pict = new CategoryPicture(picture);
                pict.setSelected(false);
                pict.setChecked(false);
                favorites.addToFavorites(pict);
            }

        }
        setChecked(null);
        updateItemsViews(selectString);
    }

    /**
     * Reads the selection from getSelectedList, which is built from the thumbnails, and keeps the
     * favorited pictures.
     */
    public ArrayList<CategoryPicture> getFavoritedFromSelected() {
        ArrayList<CategoryPicture> arrayList = new ArrayList<>();
        for (CategoryPicture picture : getSelectedList()) {
            if (picture.isFavorited()) {
                arrayList.add(picture);
            }
        }
        return arrayList;
    }

    /**
     * Reads the adapter's selection and keeps the pictures not yet favorited; favoriteOperations
     * uses it to add only those.
     */
    public List<CategoryPicture> getUnfavoritedFromSelected() {
        List<CategoryPicture> arrayList = new ArrayList<>();
        for (CategoryPicture picture : pictureAdapter.getSelectedList()) {
            if (!picture.isFavorited()) {
                arrayList.add(picture);
            }
        }
        return arrayList;
    }

    /**
     * Rebuilds the category from the device and returns true at the first non-persistent picture;
     * an empty list gives false.
     */
    public boolean listHasNonpersistent() {
        List<CategoryPicture> all = device.getSynchronizedPictures().getAsCategory(storage).getPictures();
        for (CategoryPicture pict : all) {
            if (!pict.isPersistent()) {
                return true;
            }
        }
        return false;
    }
}
