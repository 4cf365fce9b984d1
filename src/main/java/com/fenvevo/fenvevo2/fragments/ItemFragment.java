/*
 * Shows one category's pictures in a two-column grid, filtered by a search string and ordered by a
 * chosen sort mode, and drives uploading, displaying, erasing and favoriting those pictures on a
 * connected device. newInstance stores the activity, category, favorites, device, voice flag and
 * listener in static fields, so it must run before the fragment's view is built; initComponents
 * reads them all. Every change ends in updateItemsViews, which rebuilds drawingsPictures on the UI
 * thread, marks favorite and synchronized flags, sorts, and hands the list to the RecyclerView
 * adapter. The fragment and adapter share a select mode (single or multi), and removeAllSubmenus
 * resets both to single.
 */
package com.fenvevo.fenvevo2.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.adapter.pictureThumbnail.PictureThumbnailAdapter;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.BLEDevice;
import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice;
import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceConnectionInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.MultiPictureLoaderListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.PictureLoaderInterface;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxConnectorListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxEraseArrayPicListener;
import com.fenvevo.fenvevo2.bluetooth.intefaces.SynchronizedInterface;
import com.fenvevo.fenvevo2.category.Category;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.Favorites;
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
 * Acts as the callback for picture thumbnails and the adapter, for single-picture upload progress
 * and completion, for changes to the device's synchronized set, and for connect and disconnect
 * events.
 */
public class ItemFragment extends MvpAppCompatFragment
                                    implements PictureThumbnail.PictureThumbnailInterface,
                                   PictureLoaderInterface, SynchronizedInterface, DeviceConnectionInterface {
    /**
     * Tag used both by the log helper and by the direct Log calls.
     */
    private final static String TAG = "moji_ble_log";
    /**
     * Kept from onCreateView; initComponents sizes each legacy thumbnail from its width.
     */
    private ViewGroup container;
    private LinearLayout leftThumbPanel;
    private LinearLayout rightThumbPanel;
    /**
     * Favorite-state icons decoded once in initComponents and passed to every PictureThumbnail
     * built there.
     */
    private Bitmap favIconAct;
    private Bitmap favIconPass;
    private TextView titlebar;
    private SearchView searchView;
    private ImageButton bck;
    /**
     * These statics are written only by newInstance and are shared by every instance, so a later
     * newInstance call changes what an existing fragment sees.
     */
    static AppCompatActivity activity;
    private static Category category;
    private static Favorites favorites;
    private static FenvevoDevice device = null;
    private static boolean isVoiceCategory;
    /**
     * Filled only in initComponents; each updateItemsViews replaces it with an empty list, so
     * later loops over it visit no thumbnails.
     */
    private ArrayList<PictureThumbnail> thumbnails;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Progress dialog state shared by tryToView, tryToViewSelected and tryToEraseSelected; the
     * progress callbacks write into it, and progressPictureID is the ID marked synchronized on a
     * successful single upload.
     */
    private AlertDialog progressDialog;
    private String progressPictureName;
    private int progressPictureID;
    /**
     * Message codes that the handler maps to tryToView and tryToErase.
     */
    private static final  int TRY_TO_VIEW_CODE = 45;
    private static final  int TRY_TO_ERASE_CODE = 46;
    /**
     * Result code and completion flag of the last operation, written by tryToErase,
     * eraseNonPersistent and loadingCompleted.
     */
    private static int codeCompleted = 0;
    private static boolean flagOpcompleted = false;
    private ImageButton submenuButton;
    private Button select;
    private Button sort;
    private LinearLayout mainSubmenu;
    private LinearLayout sortSubmenu;
    LinearLayout selectSubmenu;
    private Button csl1;
    private Button sortaz;
    private Button sortza;
    private Button sorttl;
    private Button sortth;
    private ImageButton selgarb;
    private ImageButton selfav;
    private ImageButton seleye;
    private Button selok;
    private Button csl2;

    private RecyclerView pictureRV;
    private static CategoriesFragment.Listener listener;
    /**
     * Holds the adapter's selection as captured by tryToViewSelected.
     */
    private static ArrayList<CategoryPicture> selectedList;
    /**
     * Current search text; empty means no name filter.
     */
    String selectString = "";
    /**
     * Index into the SORT_MODE_* and SELECT_MODE_* constants below.
     */
    int sortMode = 0;
    int selectMode = 0;
    /**
     * SORT_MODE_NO leaves pictures in category order; TL and TH order by file modification time,
     * newest and oldest first respectively.
     */
    private static final int SORT_MODE_NO = 0;
    private static final int SORT_MODE_AZ = 1;
    private static final int SORT_MODE_ZA = 2;
    private static final int SORT_MODE_TL = 3;
    private static final int SORT_MODE_TH = 4;
    private static final int SORT_MODE_ID = 5;
    private static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTI = 1;
    /**
     * Created lazily by the first updateItemsViews; removeAllSubmenus and most callbacks
     * dereference it, so they rely on that first refresh having run.
     */
    PictureThumbnailAdapter pictureAdapter;
    /**
     * One list instance, cleared and refilled on every refresh and handed to the adapter each
     * time.
     */
    private ArrayList<CategoryPicture> drawingsPictures = new ArrayList<>();

    /**
     * Passes arguments through static fields instead of a Bundle, then constructs a fresh
     * fragment; if the fragment is later created without this call, category stays null and
     * initComponents binds nothing.
     */
    public static ItemFragment newInstance(AppCompatActivity newActivity, FenvevoDevice newDevice, Category newCatory,
                                           Favorites newFavorites, boolean newIsVoiceCategory,
                                           CategoriesFragment.Listener newListener) {
        activity = newActivity;
        category = newCatory;
        favorites = newFavorites;
        device = newDevice;
        isVoiceCategory = newIsVoiceCategory;
        listener = newListener;
        return new ItemFragment();
    }

    /**
     * Public no-argument constructor, which the framework uses to recreate fragments; it only
     * logs.
     */
    public ItemFragment() {
        Log.e(TAG, "ItemFragment: start ItemFragment" );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Inflates without attaching to the container, keeps the container for sizing, and wires every
     * view before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        log("start ItemFragment");
        Log.e(TAG, "onCreateView: " );
        initComponents(view, this.container);
        return view;
    }

    private void log(String s) {
        Log.d(TAG, "log: " + s);
    }

    /**
     * Binds every view and click handler, builds the legacy thumbnail panels, may start an
     * automatic show or upload for voice categories, and ends with the first refresh, which
     * creates the adapter.
     */
    @SuppressLint("CheckResult")
    private void initComponents(View view, ViewGroup container) {
        // With no category, no view is bound and no adapter is created.
        if (category == null) return;
        titlebar = view.findViewById(R.id.titlebar);
        titlebar.setText(category.getName());
        submenuButton = view.findViewById(R.id.item_submenu);
        // Opens a mode dialog: choosing select switches to multi-select, and choosing sort opens a
        // second dialog offering ID, A-Z and Z-A ordering, each of which refreshes with the
        // current search text.
        submenuButton.setOnClickListener(v -> {
            removeAllSubmenus();
            new SelectModeDrawingsDialog(new SelectModeDrawingsDialog.SelectModeListener() {
                @Override
                public void selectModeClick() {
                    removeAllSubmenus();
                    selectSubmenu.setVisibility(View.VISIBLE);
                    selectMode = SELECT_MODE_MULTI;
                    pictureAdapter.setSelectMode(selectMode);
                    // Passing null works only because selectMode has just been set to multi; the
                    // single-select branch of setChecked dereferences the item.
                    setChecked(null);
                }

                @Override
                public void sortModeClick() {
                    removeAllSubmenus();
                    new SortMenuDialog(new SortMenuDialog.OnSortItemListener() {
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
                    }).show(activity.getSupportFragmentManager(), "");
                }
            }).show(activity.getSupportFragmentManager(), "");
        });

        mainSubmenu = view.findViewById(R.id.submenu);
        sortSubmenu = view.findViewById(R.id.sortsubmenu);
        selectSubmenu = view.findViewById(R.id.selectsubmenu);
        mainSubmenu.setVisibility(View.GONE);
        sortSubmenu.setVisibility(View.GONE);
        selectSubmenu.setVisibility(View.GONE);
        select = view.findViewById(R.id.select_button);
        sort = view.findViewById(R.id.sort_button);
        csl1 = view.findViewById(R.id.csl1_button);
        sortaz = view.findViewById(R.id.sortaz);
        sortza = view.findViewById(R.id.sortza);
        sorttl = view.findViewById(R.id.sortnewest);
        sortth = view.findViewById(R.id.sortlatest);
        // The time sorts look files up in the app's files directory, so their buttons are hidden
        // unless the category holds at least one non-persistent picture.
        if (!listHasNonpersistent()) {
            sorttl.setVisibility(View.GONE);
            sortth.setVisibility(View.GONE);
        }
        sorttl.setOnClickListener(v -> {
            sortMode = SORT_MODE_TL;
            updateItemsViews(selectString);
        });
        sortth.setOnClickListener(v -> {
            sortMode = SORT_MODE_TH;
            updateItemsViews(selectString);
        });
        csl2 = view.findViewById(R.id.csl2_button);
        seleye = view.findViewById(R.id.favselview);
        selgarb = view.findViewById(R.id.favselgarb);
        selfav = view.findViewById(R.id.favselfav);
        selok = view.findViewById(R.id.favselok);
        pictureRV = view.findViewById(R.id.imageRV);

        // Shows the select bar and switches both fragment and adapter into multi-select.
        select.setOnClickListener(v -> {
            removeAllSubmenus();
            selectSubmenu.setVisibility(View.VISIBLE);
            selectMode = SELECT_MODE_MULTI;
            pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        });
        sort.setOnClickListener(v -> {
            removeAllSubmenus();
            sortSubmenu.setVisibility(View.VISIBLE);
        });
        csl1.setOnClickListener(v -> removeAllSubmenus());
        sortaz.setOnClickListener(v -> {
            sortMode = SORT_MODE_AZ;
            updateItemsViews(selectString);
        });
        sortza.setOnClickListener(v -> {
            sortMode = SORT_MODE_ZA;
            updateItemsViews(selectString);
        });
        csl2.setOnClickListener(v -> removeAllSubmenus());
        selgarb.setOnClickListener(v -> tryToEraseSelected());
        // Viewing runs before the submenus close, so tryToViewSelected still sees the adapter in
        // its multi-select state.
        seleye.setOnClickListener(v -> {
            tryToViewSelected();
            removeAllSubmenus();
        });
        // Confirming the selection restores the title, clears selection on the legacy thumbnails
        // and in the adapter, and disables the star, view and erase buttons until something is
        // selected again.
        selok.setOnClickListener(v -> {
            removeAllSubmenus();
            titlebar.setText(category.getName());
            for (PictureThumbnail t : thumbnails) {
                t.setSelected(false);
            }

            selfav.setImageResource(R.drawable.ic_star_yellow_select);
            selfav.setClickable(false);
            selfav.setSelected(false);

            seleye.setClickable(false);
            seleye.setSelected(false);
            selgarb.setClickable(false);
            selgarb.setSelected(false);
            pictureAdapter.setSelected(false, -1000);
        });
        selfav.setOnClickListener(v -> favoriteOperations());

        selectString = "";

        searchView = view.findViewById(R.id.favsort);

        // Submit and text changes both turn null into an empty string and refresh with it; submit
        // also drops focus from the search field.
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        if (query == null) {
                            query = "";
                        }
                        searchView.clearFocus();
                        selectString = query;
                        updateItemsViews(selectString);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (newText == null) {
                            newText = "";
                        }
                        selectString = newText;
                        updateItemsViews(selectString);
                        return true;
                    }
                }
        );

        // Builds one legacy thumbnail per picture, each a square half the container width,
        // alternating columns: with a 1080 px container each tile is 540×540, and indexes 0, 2, 4
        // go left while 1, 3, 5 go right.
        leftThumbPanel = view.findViewById(R.id.tilesleftpanel);
        rightThumbPanel = view.findViewById(R.id.tilesrightpanel);
        favIconAct = BitmapFactory.decodeResource(activity.getResources(), R.drawable.faviconact);
        favIconPass = BitmapFactory.decodeResource(activity.getResources(), R.drawable.faviconpass);
        thumbnails = new ArrayList<>();
        for (int i = 0; i < category.getPicturesNum(); i++) {
            CategoryPicture picture = category.getPictureAtIndex(i);
            PictureThumbnail thumbnail = new PictureThumbnail(activity, activity.getAssets(), picture,
                    ItemFragment.this, favIconAct, favIconPass);
            View v = thumbnail.getThumbnailView(activity.getLayoutInflater(), leftThumbPanel);
            LinearLayout.LayoutParams linPar = new LinearLayout.LayoutParams(
                    (int)(container.getWidth()*0.5),
                    (int)(container.getWidth()*0.5));
            v.setLayoutParams(linPar);
            if (i % 2 == 0) {
                leftThumbPanel.addView(v);
            } else {
                rightThumbPanel.addView(v);
            }
            thumbnails.add(thumbnail);
        }
        bck = view.findViewById(R.id.bckbutton);
        // Back hands control to the listener to return to the catalog.
        bck.setOnClickListener(v -> listener.catalogSelected());
        // For a voice category with pictures, and only when device.getState() returns 100, the
        // first picture whose isSynchronized flag is already true is shown on the device; if none
        // is, the user is asked whether to upload the first picture.
        if (isVoiceCategory && category.getPicturesNum() > 0){
                if (device.getState() == 100) {

                        CategoryPicture notSynchronizedPicture = null;
                        ArrayList<CategoryPicture> pictures = category.getPictures();
                        for (CategoryPicture p : pictures) {
                            if (p.isSynchronized()) {
                                notSynchronizedPicture = p;
                                break;
                            }
                        }

                        if (notSynchronizedPicture != null) {
                            tryToView(notSynchronizedPicture);
                        } else {
                            startUploadingDialog(pictures.get(0));
                        }
                }
        }

        // First refresh; this creates the adapter and fills the grid.
        updateItemsViews(selectString);
    }

    /**
     * Non-cancelable Yes/No prompt; Yes passes the picture to tryToView, which shows it if the
     * device already holds it and uploads it otherwise.
     */
    private void startUploadingDialog(CategoryPicture picture){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false);
        dialog.setTitle("Uploading.. ");
        dialog.setMessage("Upload "+ picture.getName() + "  to device?");
        dialog.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                tryToView(picture);
                dialog.cancel();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * Rebuilds the visible list on the UI thread: an empty filter keeps every non-null picture,
     * and otherwise names must contain the filter ignoring case, so "cat" matches "Black Cat".
     * Each kept picture gets its favorite and synchronized flags updated before sorting.
     */
    public void updateItemsViews(String selectString) {
        activity.runOnUiThread(() -> {
            drawingsPictures.clear();
            for (CategoryPicture picture : category.getPictures()) {
                if (selectString.length() == 0) {
                    if (picture != null) {
                        // This only ever sets the favorite flag to true, for pictures whose ID
                        // appears among the favorites; it never clears it.
                        if (favorites.getFavorites() != null && favorites.getFavorites().size() > 0) {
                            for (CategoryPicture fav : favorites.getFavorites()) {
                                if (picture.getID() == fav.getID()) {
                                    picture.setFavorited(true);
                                }
                            }
                        }
                        // While connected, a picture counts as synchronized exactly when its ID is
                        // in the device's synchronized list; while disconnected, every picture is
                        // marked unsynchronized.
                        if (App.Companion.getRxDeviceConnector().isConnected()) {
                            boolean synchronizedState = false;
                            if (device.getSynchronizedPictures() != null) {

                                if (device.getSynchronizedPictures().getSynchronized().size() > 0) {
                                    for (int syncID : device.getSynchronizedPictures().getSynchronized()) {
                                        if (picture.getID() == syncID) {
                                            synchronizedState = true;
                                        }
                                    }
                                }
                            }
                            picture.setSynchronized(synchronizedState);
                        } else {
                            picture.setSynchronized(false);
                        }
                        drawingsPictures.add(picture);
                    }
                } else if (picture.getName().toLowerCase().contains(selectString.toLowerCase())) {
                    if (picture != null) {
                        if (favorites.getFavorites() != null && favorites.getFavorites().size() > 0) {
                            for (CategoryPicture fav : favorites.getFavorites()) {
                                if (picture.getID() == fav.getID()) {
                                    picture.setFavorited(true);
                                }
                            }
                        }

                        if (App.Companion.getRxDeviceConnector().isConnected()) {
                            boolean synchronizedState = false;
                            if (device.getSynchronizedPictures() != null) {
                                if (device.getSynchronizedPictures().getSynchronized().size() > 0) {
                                    for (int syncID : device.getSynchronizedPictures().getSynchronized()) {
                                        if (picture.getID() == syncID) {
                                            synchronizedState = true;
                                        }
                                    }
                                }
                            }
                            picture.setSynchronized(synchronizedState);
                        } else {
                            picture.setSynchronized(false);
                        }
                        drawingsPictures.add(picture);
                    }
                }
            }
            // A-Z uses CategoryPicture's own natural ordering, and Z-A reverses it.
            if (sortMode == SORT_MODE_AZ) {
                Collections.sort(drawingsPictures);
            }
            if (sortMode == SORT_MODE_ZA) {
                Collections.sort(drawingsPictures, Collections.reverseOrder());
            }
            // Each comparison lists the files directory again and matches each path's final name
            // segment. A picture with no matching file counts as time 0, so it sorts as oldest: if
            // a's file was modified at 2000 and b has none, this returns 1 and b comes first.
            if (sortMode == SORT_MODE_TH) {
                // oldest file first, by last-modified time in the app's files directory
                Collections.sort(drawingsPictures, new Comparator<CategoryPicture>() {
                    public int compare(CategoryPicture a, CategoryPicture b) {
                        String fp1 = new File(a.getPath()).getName();
                        String fp2 = new File(b.getPath()).getName();
                        File[] fileList = activity.getFilesDir().listFiles();
                        // With an unreadable directory every pair compares equal, and because
                        // Collections.sort is stable the filtered order is kept.
                        if (fileList == null) return 0;
                        File f1 = null;
                        File f2 = null;
                        for (int i = 0; i < fileList.length; i++) {
                            if (fileList[i].getName().compareTo(fp1) == 0) f1 = fileList[i];
                            if (fileList[i].getName().compareTo(fp2) == 0) f2 = fileList[i];
                        }
                        long l1 = 0;
                        long l2 = 0;
                        if (f1 != null) l1 = f1.lastModified();
                        if (f2 != null) l2 = f2.lastModified();
                        if (l1 > l2) return 1;
                        else if (l1 < l2) return -1;
                        else return 0;
                    }
                });
            }
            // Mirror of the oldest-first comparator with the signs swapped; in the same example a
            // (2000) now comes before b (0).
            if (sortMode == SORT_MODE_TL) {
                // newest file first, by last-modified time in the app's files directory
                Collections.sort(drawingsPictures, new Comparator<CategoryPicture>() {
                    public int compare(CategoryPicture a, CategoryPicture b) {
                        String fp1 = new File(a.getPath()).getName();
                        String fp2 = new File(b.getPath()).getName();
                        File[] fileList = activity.getFilesDir().listFiles();
                        if (fileList == null) return 0;
                        File f1 = null;
                        File f2 = null;
                        for (int i = 0; i < fileList.length; i++) {
                            if (fileList[i].getName().compareTo(fp1) == 0) f1 = fileList[i];
                            if (fileList[i].getName().compareTo(fp2) == 0) f2 = fileList[i];
                        }
                        long l1 = 0;
                        long l2 = 0;
                        if (f1 != null) l1 = f1.lastModified();
                        if (f2 != null) l2 = f2.lastModified();
                        if (l1 > l2) return -1;
                        else if (l1 < l2) return 1;
                        else return 0;
                    }
                });
            }
            // Ascending numeric ID; Integer.compare avoids the overflow that subtracting IDs could
            // cause.
            if (sortMode == SORT_MODE_ID) {
                Collections.sort(drawingsPictures, (c1, c2) -> Integer.compare(c1.getID(), c2.getID()));
            }
            // The legacy panels and thumbnails are emptied before the adapter takes over, so only
            // the RecyclerView shows pictures after this.
            leftThumbPanel.removeAllViews();
            rightThumbPanel.removeAllViews();
            thumbnails = new ArrayList<>();
            initPictureAdapter();
        });
    }

    /**
     * The first call creates the adapter with a two-column grid; later calls pass the refilled
     * list and notify it. Every call also registers a device picture-ID notification that
     * re-notifies the adapter.
     */
    private void initPictureAdapter(){
        if (pictureAdapter == null) {
            pictureAdapter = new PictureThumbnailAdapter(getActivity(), drawingsPictures, ItemFragment.this);
            pictureRV.setAdapter(pictureAdapter);
            pictureRV.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2));
            pictureRV.setHasFixedSize(true);
        } else {
            pictureAdapter.setPictureList(drawingsPictures);
            pictureAdapter.notifyList();
        }
        device.readIdPictureNotification(idPicture -> pictureAdapter.notifyList());
    }

    /**
     * Registers for synchronized-set changes and connection events; both calls are skipped when
     * newInstance never supplied a device.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (device != null) device.setSynchronizedInterface(this);
        if (device != null) device.addDeviceConnectionInterface(this);
        Log.e(TAG, "onAttach: " );
    }

    /**
     * Unregisters only the connection listener and returns the adapter to single select.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (device != null) device.removeDeviceConnectionInterface(this);
        Log.e(TAG, "onDetach: " );
        if (pictureAdapter != null){
            pictureAdapter.setSelectMode(0);
        }
    }

    /**
     * removeAllSubmenus has just set selectMode to single, so the add below runs on every call.
     */
    @Override
    public void tryToFavorite(CategoryPicture picture) {
        App.Companion.viewToast(activity, "\"" + picture.getName()+"\" " + activity.getString(R.string.favorited));
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();
        if (selectMode != SELECT_MODE_MULTI) favorites.addToFavorites(picture);
    }

    /**
     * The favorites list is changed before the refresh, and the toast is shown last.
     */
    @Override
    public void tryToUnfavorite(CategoryPicture picture) {
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();
        favorites.removeFromFavorites(picture);
        updateItemsViews(selectString);
        App.Companion.viewToast(activity, "\"" + picture.getName()+"\" " + activity.getString(R.string.unfavorited));
    }

    /**
     * Confirmation prompt; Yes removes the picture from favorites and refreshes the list.
     */
    private void startUnfavDialog(CategoryPicture picture){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Favorites").setMessage("Remove " + picture.getName() + " from Favorites?")
                .setCancelable(false)
                .setNegativeButton("No",(dialog1, i) -> dialog1.cancel())
                .setPositiveButton("Yes",(dialog12, id) -> {
                    favorites.removeFromFavorites(picture);
                    updateItemsViews(selectString);
                    dialog12.cancel();
                });
        dialog.create().show();
    }

    /**
     * Non-persistent pictures go to a dialog offering phone and device deletion. Persistent ones
     * are erased on the device by a combined ID: for ID 5 and header prefix 2, (2 << 12) & 0x3000
     * is 0x2000, giving 0x2005; prefix 5 keeps only 0x1000, giving 0x1005.
     */
    @Override
    public void tryToErase(CategoryPicture picture) {
       pictureAdapter.setSelectMode(1);
        if (!picture.isPersistent()) {
            eraseNonPersistent(picture);
            return;
        }

        // device-side ID: picture ID with the header prefix in bits 12-13
        int erasePictureID = picture.getID() | ((picture.getHeaderPrefix() << 12) & 0x3000);

            // An erased ID of 0 is treated as failure; any other value drops that ID from the
            // synchronized set and refreshes through deviceResynchronized. When disconnected, a
            // reconnect is attempted instead.
            if (device.rxIsConnected()) {
                device.eraseRxPictById(erasePictureID, erasedID -> {
                    if (erasedID != 0) {
                        device.removeFromSynchronized(erasedID);
                        deviceResynchronized(device.getSynchronizedPictures());
                        App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.removed));
                    }
                });
            } else {
                App.Companion.viewToast(activity, R.string.device_not_connected);
                deviceConnect();
            }
            // These run right after the request is sent, before the erase callback arrives.
            removeAllSubmenus();
            codeCompleted = 2;
            flagOpcompleted = true;
    }

    /**
     * Looks up the stored device record for the connector's current device and asks to connect
     * with empty callbacks; any NullPointerException along that chain is caught, so a missing
     * device or record ends the attempt without notice.
     */
    private void deviceConnect(){
        try {
            device.connectToRxBleDevice(App.Companion.getDatabase().getPersistentDeviceByID(
                    App.Companion.getRxDeviceConnector().getRxBleDevice()), new RxConnectorListener() {
                @Override
                public void stopConnectedDevice(BLEDevice disconnectedDevice) {
                }

                @Override
                public void errorConnectDevice(String mess) {
                }
            });
        } catch (NullPointerException ignored){}
    }

    /**
     * The device checkbox is enabled and pre-checked only when connected and the picture is
     * synchronized. On OK, phone and device deletion run independently, so both can happen; OK and
     * Cancel both return the adapter to single select.
     */
    private void eraseNonPersistent(CategoryPicture picture){
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") final View v = layoutInflater.inflate(R.layout.removedialog_layout, null);
        CheckBox fromdevice = v.findViewById(R.id.checkdelgadget);
        CheckBox fromsmart = v.findViewById(R.id.checkdelsmart);
        if ( device.rxIsConnected() && picture.isSynchronized()) {
            fromdevice.setEnabled(true);
            fromdevice.setChecked(true);
        } else {
            fromdevice.setEnabled(false);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false)
                .setView(v);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                // A favorited picture is removed from favorites before the category deletes it,
                // then the list is refreshed.
                if (fromsmart.isChecked()){
                    if (picture.isFavorited()) {
                        favorites.removeFromFavorites(picture);
                    }
                    category.deleteNonPersistent(activity, picture);
                    updateItemsViews(selectString);
                }
                if (fromdevice.isChecked()) {
                    // Same combined-ID rule and zero-means-failure handling as in tryToErase, but
                    // no reconnect is attempted when disconnected.
                    int erasePictureID = picture.getID() | ((picture.getHeaderPrefix() << 12) & 0x3000);
                    if (device.rxIsConnected()) {
                        device.eraseRxPictById(erasePictureID, erasedID -> {
                            if (erasedID != 0) {
                                device.removeFromSynchronized(erasedID);
                                deviceResynchronized(device.getSynchronizedPictures());
                                App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.removed));
                            }
                        });
                    } else {
                        App.Companion.viewToast(activity, R.string.device_not_connected);
                    }
                    flagOpcompleted = true;
                }
                pictureAdapter.setSelectMode(0);
                dialog.cancel();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Cancel records result 0 and marks the operation finished.
                codeCompleted = 0;
                pictureAdapter.setSelectMode(0);
                flagOpcompleted = true;
            }
        });
        final AlertDialog eraseNonpersistentDialog = dialog.create();
        eraseNonpersistentDialog.show();
    }

    /**
     * If the device already holds the picture, it is displayed by its combined ID, with a toast
     * set up for just before it loads. Otherwise the raw data is uploaded behind a progress
     * dialog. When disconnected, a reconnect is attempted and the user is told.
     */
    @Override
    public void tryToView(CategoryPicture picture) {
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();
        if (device.rxIsConnected()) {
            if (device.getSynchronizedPictures().isInSynchronized(picture.getID())) {
                int newMainID = picture.getID() | ((picture.getHeaderPrefix() << 12) & 0x3000);
                device.setConstBeforeLoadPicture(() -> App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.displayed)));
                device.showRxPictByID(newMainID);
                device.setCurrentPicture(newMainID);
                updateItemsViews(selectString);
            } else {
                // Missing data stops the upload with a toast before any dialog opens.
                byte[] rawImage = picture.getData(activity, activity.getAssets());
                if (rawImage == null) {
                    App.Companion.viewToast(activity, "Picture invalid");
                    return;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                LinearLayout layout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.wrpicture_layout, null);
                dialog.setCancelable(false).setView(layout);
                progressText = layout.findViewById(R.id.progressText);
                progressBar = layout.findViewById(R.id.progressBar);
                progressPictureName = picture.getName();
                progressPictureID = picture.getID();
                progressDialog = dialog.create();
                progressDialog.show();

                // Registers this fragment for the loader callbacks as well; the anonymous loader
                // passed below handles the same events for this upload.
                device.setPictureLoaderInterface(this);

                // Device settings are read only for logging; a null result closes the progress
                // dialog.
                App.Companion.getRxDeviceConnector().readDeviceSettings(deviceSettings -> {
                    if (deviceSettings != null) {
                        Log.e(TAG, "tryToView: "+deviceSettings.toString());
                    } else {
                        Log.e(TAG, "tryToView: settings null" );
                        progressDialog.dismiss();
                    }
                });

                // The upload ID is the picture ID ORed with the header prefix shifted to bit 12;
                // for ID 5 and prefix 1 that is 0x1005.
                device.tryRxToLoadPicture(rawImage, picture.getID() | (picture.getHeaderPrefix() << 12),
                        picture.isGIF(), picture.getGifSize(), new PictureLoaderInterface() {
                            @Override
                            public void progressLoading(int progress) {
                                rxProgressLoading(progress);
                            }

                            @Override
                            public void loadingCompleted(int codeCompleted) {
                                // The activity check stops the dismiss from being posted to a
                                // destroyed activity.
                                if (progressDialog != null && !activity.isDestroyed()) {
                                    activity.runOnUiThread(() -> progressDialog.dismiss());
                                }
                                // The parameter shadows the static codeCompleted, so this path
                                // leaves the static field unchanged. A nonzero code means failure;
                                // zero marks the plain picture ID as synchronized and current,
                                // turns the screen on, refreshes and toasts.
                                if (codeCompleted != 0) {
                                    activity.runOnUiThread(() -> App.Companion.viewToast(activity, R.string.error_load_pictures));
                                } else {
                                    device.addToSynchronized(progressPictureID);
                                    device.setCurrentPicture(progressPictureID);

                                    device.turnRxScreenOn(() -> {});
                                    Logger.INSTANCE.w("Loading completed "+ progressPictureID + " is sync:"+ device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                                    updateItemsViews(selectString);
                                    activity.runOnUiThread(() -> App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.uploaded)));
                                }
                            }
                });
            }
        } else {
            deviceConnect();
            App.Companion.viewToast(activity, R.string.device_not_connected);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * messages carry a CategoryPicture in obj, and the two codes route to tryToView and
     * tryToErase.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == TRY_TO_VIEW_CODE) {
                CategoryPicture tryViewPcicture = (CategoryPicture) msg.obj;
                tryToView(tryViewPcicture);
            }
            if (msg.what == TRY_TO_ERASE_CODE) {
                CategoryPicture erasePicture = (CategoryPicture) msg.obj;
                tryToErase(erasePicture);
            }
        }
    };

    /**
     * Does nothing until a progress dialog has been built; otherwise it posts the name and
     * percentage to the UI thread, e.g. "Cat\nloading : 42%" with the bar at 42.
     */
    public void rxProgressLoading(int progress) {
        if (progressDialog == null || progressBar == null || progressText == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(progressPictureName+"\n"+"loading : "+progress+"%");
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Leaves select mode and hands the picture to the listener for the paint screen.
     */
    @Override
    public void tryToPaint(CategoryPicture picture) {
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();
        listener.paintSelectedWithPicture(picture);
    }

    /**
     * Shows the maximum_10_items message when the adapter reports the selection limit.
     */
    @Override
    public void viewNotifMaxItem(){
        App.Companion.viewToast(activity, R.string.maximum_10_items);
    }

    /**
     * In single mode, the thumbnail with the item's ID toggles and all others are unchecked, so
     * item must be non-null. In multi mode the item is ignored, and the title and action buttons
     * are recomputed from the adapter's selection.
     */
    @Override
    public void setChecked(CategoryPicture item) {
        if (selectMode == SELECT_MODE_SINGLE) {
            for (PictureThumbnail t : thumbnails) {
                if (t.getPictureID() != item.getID()) {
                    t.setChecked(false);
                } else {
                    t.setChecked(!t.isChecked());
                }
            }
        } else {
            int counter = 0;
            for (CategoryPicture p: pictureAdapter.getPictureList()) {
                if (p.isSelected()) counter++;
            }
            // The star turns active when every selected picture is already favorited, so the next
            // press removes them all from favorites.
            if (isActiveStar()) {
                selfav.setImageResource(R.drawable.ic_star_yellow_active);
                selfav.setClickable(true);
            } else {
                selfav.setImageResource(R.drawable.ic_star_yellow_select);
            }

            // With no selection, the title is restored and all three actions are disabled. One
            // selection reads "selected 1 item" and three read "selected 3 items".
            if (counter == 0) {
                titlebar.setText(category.getName());
                selfav.setClickable(false);
                selfav.setSelected(false);
                seleye.setClickable(false);
                seleye.setSelected(false);
                selgarb.setClickable(false);
                selgarb.setSelected(false);
                return;
            } else if (counter == 1) {
                titlebar.setText("selected " + counter + " item");
                selfav.setClickable(true);
            } else {
                titlebar.setText("selected " + counter + " items");
                selfav.setClickable(true);
            }
            selfav.setSelected(selfav.isClickable());
            // View is enabled only while connected and at least one selected picture is not yet on
            // the device; erase is enabled when at least one is.
            boolean flagSelected = false;
            boolean flagSynchronized = false;
            for (CategoryPicture p: pictureAdapter.getSelectedList()) {
                if (!flagSelected && !p.isSynchronized()) flagSelected = true;
                if (!flagSynchronized && p.isSynchronized()) flagSynchronized = true;
            }
            if (App.Companion.getRxDeviceConnector().isConnected()) {
                seleye.setClickable(flagSelected);
                seleye.setSelected(flagSelected);
            } else {
                seleye.setClickable(false);
                seleye.setSelected(false);
            }
            selgarb.setClickable(flagSynchronized);
            selgarb.setSelected(flagSynchronized);
        }
    }

    /**
     * True only for a non-empty selection in which every picture is favorited: 3 selected with 3
     * favorited gives true, 3 with 2 gives false, and an empty selection gives false.
     */
    private boolean isActiveStar(){
        boolean retBool = false;
        int countItems = 0;
        int countFavorites = 0;
        if (pictureAdapter.getSelectedList().size() > 0) {
            for (CategoryPicture p: pictureAdapter.getSelectedList()) {
                countItems += 1;
                if (p.isFavorited()) countFavorites += 1;
            }
            if (countItems == countFavorites) retBool = true;
        }
        return retBool;
    }

    /**
     * Lets the adapter and thumbnails read the current select mode.
     */
    @Override
    public int getSelectMode() {
        return selectMode;
    }

    /**
     * Same display update as rxProgressLoading; used when the device reports to this fragment as
     * its registered loader.
     */
    @Override
    public void progressLoading(int progress) {
        if (progressDialog == null || progressBar == null || progressText == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(progressPictureName+"\n"+"loading : "+progress+"%");
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Acts only when a progress dialog exists. A nonzero code shows an error dialog; zero marks
     * the picture synchronized and current, resends the screen mode the device reports, and
     * refreshes. The result is stored in the static field either way.
     */
    @Override
    public void loadingCompleted(int codeCompleted) {
        if (progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
            if (codeCompleted != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle("Error").setMessage("An error occured during of picture loading.")
                                .setCancelable(false)
                                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog movedDialog = dialog.create();
                        movedDialog.show();
                    }
                });
            } else {
                device.addToSynchronized(progressPictureID);
                device.setCurrentPicture(progressPictureID);
                device.sendScreenMode(device.readScreenMode());
                Logger.INSTANCE.w("Loading completed "+ progressPictureID + " is sync:"+
                        device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                updateItemsViews(selectString);
            }
        }
        // Qualified with the class name because the parameter shadows the static field.
        ItemFragment.codeCompleted = codeCompleted;
        flagOpcompleted = true;
    }

    /**
     * Any change to the device's synchronized set rebuilds the list so the flags follow it.
     */
    @Override
    public void deviceResynchronized(SynchronizedPictures synchronizedPictures) {
        updateItemsViews(selectString);
    }

    /**
     * Reconnecting refreshes the list, which recomputes the synchronized flags from the device.
     */
    @Override
    public void deviceConnected() {
        updateItemsViews(selectString);
    }

    /**
     * A disconnect only cancels an open progress dialog; the synchronized flags are cleared by the
     * next refresh.
     */
    @Override
    public void deviceDisconnected() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        });
    }

    /**
     * Hides all three submenus and puts both fragment and adapter back into single select; it
     * needs the adapter to exist.
     */
    public void removeAllSubmenus(){
        mainSubmenu.setVisibility(View.GONE);
        sortSubmenu.setVisibility(View.GONE);
        selectSubmenu.setVisibility(View.GONE);
        selectMode = SELECT_MODE_SINGLE;
        pictureAdapter.setSelectMode(selectMode);
    }

    /**
     * Reads selection from the legacy thumbnails, which each refresh empties, so after the first
     * refresh this returns an empty list.
     */
    private ArrayList<CategoryPicture> getSelectedList() {
        ArrayList<CategoryPicture> selected = new ArrayList<>();
        for (PictureThumbnail t : thumbnails) {
            if (t.isSelected()) selected.add(t.getPicture());
        }
        return selected;
    }

    /**
     * Captures the adapter's selection, which must be an ArrayList for the cast to succeed, then
     * uploads only the pictures the device does not yet hold. If it holds them all, the first
     * selected one is passed to tryToView, which displays it.
     */
    public void tryToViewSelected() {
        ItemFragment.selectedList = (ArrayList<CategoryPicture>) pictureAdapter.getSelectedList();

        ArrayList<CategoryPicture> pictures = new ArrayList<>();

       Log.d(TAG, "tryToViewSelected: selectedList size "+pictureAdapter.getSelectedList().size());

        for (CategoryPicture p : pictureAdapter.getSelectedList()){
            Log.d(TAG, "tryToViewSelected: "+p.getName() + "; synchronized "+ p.isSynchronized());
            if (!device.getSynchronizedPictures().isInSynchronized(p.getID())) pictures.add(p);
        }
        if (pictures.size() <= 0) {
            if (pictureAdapter.getSelectedList().size() > 0) {
                tryToView(pictureAdapter.getSelectedList().get(0));
            }
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LinearLayout layout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.wrpicture_layout, null);
        dialog.setCancelable(false).setView(layout);
        progressText = layout.findViewById(R.id.progressText);
        progressBar = layout.findViewById(R.id.progressBar);
        // The dialog starts with the first selected picture's name; progress callbacks replace it
        // with the name of the picture being written.
        progressPictureName = pictureAdapter.getSelectedList().get(0).getName();
        progressPictureID = pictureAdapter.getSelectedList().get(0).getID();
        progressDialog = dialog.create();
        progressDialog.show();

        device.multiWritePictures(pictures, activity, new MultiPictureLoaderListener() {
            @Override
            public void progressLoading(int progress, String name) {
                rxProgressLoading(progress);
                progressPictureName = name;
            }

            @Override
            public void loadingComplete() {
                if (progressDialog != null) {
                activity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        titlebar.setText(category.getName());
                    });
                }

                device.turnRxScreenOn(() -> {});
                Logger.INSTANCE.w("Loading completed "+ progressPictureID + " is sync:"+
                        device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                updateItemsViews(selectString);
                activity.runOnUiThread(() -> App.Companion.viewToast(activity, R.string.uploaded));
            }

            @Override
            public void loadingStageComplete(CategoryPicture p) {
                device.addToSynchronized(p.getID());
                device.setCurrentPicture(p.getID());

                Logger.INSTANCE.w("Loading completed "+ progressPictureID + " is sync:"+
                        device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                updateItemsViews(selectString);
            }

            @Override
            public void loadingError(String mess) {
                if (progressDialog != null) activity.runOnUiThread(() -> progressDialog.dismiss());
                App.Companion.viewToast(activity, mess);
            }
        });
    }

    /**
     * Does nothing when the selection is empty or the device is disconnected. Otherwise it erases
     * the selection behind a progress dialog, and each erased picture leaves the synchronized set
     * and triggers a refresh.
     */
    public void tryToEraseSelected() {
        if (pictureAdapter.getSelectedList().size() <= 0) return;
        if (device.rxIsConnected()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            @SuppressLint("InflateParams")
            View layout = activity.getLayoutInflater().inflate(R.layout.progress_layout, null);
            dialog.setCancelable(false).setView(layout);
            progressDialog = dialog.create();
            progressDialog.show();

            device.eraseArrayPic(pictureAdapter.getSelectedList(), new RxEraseArrayPicListener() {
                @Override
                public void deleteItemComplete(CategoryPicture p) {
                    titlebar.setText(category.getName());
                    removeAllSubmenus();
                    device.removeFromSynchronized(p.getID());
                    // deviceResynchronized already refreshes the list, so with the next line each
                    // erased item refreshes it twice.
                    deviceResynchronized(device.getSynchronizedPictures());
                    updateItemsViews(selectString);
                    App.Companion.viewToast(activity, R.string.removed);
                }

                @Override
                public void errorErase() {
                    // The dialog is closed here or by stopEraseProgressDialog, and nowhere else in
                    // this flow.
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
     * If every selected picture is already favorited, all of them are removed from favorites;
     * otherwise only the unfavorited ones are added. With 3 selected and 2 favorited, the
     * remaining one is added; with 3 of 3 favorited, all three are removed.
     */
    public void favoriteOperations(){
        int selectedListSize = pictureAdapter.getSelectedList().size();
        if (selectedListSize == 0) return;

        List<CategoryPicture> favoriteList = new ArrayList<>();
        boolean removeOperation = false;

        // Removal is considered only when the adapter's favorite list is non-empty.
        if (pictureAdapter.getFavoriteList().size() > 0) {
            for (CategoryPicture p : pictureAdapter.getSelectedList()) {
                if (p.isFavorited()) {
                    p.setFavorited(true);
                    CategoryPicture copy = new CategoryPicture(p);
                    copy.setSelected(false);
                    copy.setChecked(false);
                    favoriteList.add(copy);
                }
            }

            if (favoriteList.size() == selectedListSize) {
                removeOperation = true;
            }

        }
        if (removeOperation) {
            for (CategoryPicture p : pictureAdapter.getSelectedList()) {
                p.setFavorited(false);
                CategoryPicture copy = new CategoryPicture(p);
                copy.setSelected(false);
                copy.setChecked(false);
                favorites.removeFromFavorites(p);
            }
        } else {
            // A copy with selection and check flags cleared is stored, so the favorites entry does
            // not carry the grid's selection state.
            for (CategoryPicture p : getUnfavoritedFromSelected()) {
                p.setFavorited(true);
                CategoryPicture copy = new CategoryPicture(p);
                copy.setSelected(false);
                copy.setChecked(false);
                Log.e(TAG, "favoriteOperations: added "+p.getName());
                favorites.addToFavorites(copy);
            }
            Log.e(TAG, "favoriteOperations: add");
        }
        // Recomputes the multi-select title and buttons, then refreshes the list.
        setChecked(null);
        updateItemsViews(selectString);
    }

    /**
     * Splits the adapter's current selection by favorite flag; this one keeps favorited pictures
     * and the next keeps the rest.
     */
    public ArrayList<CategoryPicture> getFavoritedFromSelected() {
        ArrayList<CategoryPicture> result = new ArrayList<>();
        List<CategoryPicture> selectedList = pictureAdapter.getSelectedList();
        for (CategoryPicture p : selectedList) {
            if (p.isFavorited()) result.add(p);
        }
        return result;
    }

    public ArrayList<CategoryPicture> getUnfavoritedFromSelected() {
        ArrayList<CategoryPicture> result = new ArrayList<>();
        List<CategoryPicture> selectedList = pictureAdapter.getSelectedList();
        for (CategoryPicture p : selectedList) {
            if (!p.isFavorited()) result.add(p);
        }
        return result;
    }

    /**
     * Stops at the first non-persistent picture; an empty category returns false.
     */
    public boolean listHasNonpersistent() {
        boolean retBool = false;
        ArrayList<CategoryPicture> pictureList = category.getPictures();
        for (CategoryPicture p : pictureList) {
            if (!p.isPersistent()) {
                retBool = true;
                break;
            }
        }
        return retBool;
    }
}
