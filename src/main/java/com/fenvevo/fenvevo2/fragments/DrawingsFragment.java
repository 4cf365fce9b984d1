/*
 * Shows every picture from the stored categories as a two-column grid, filtered by search text and
 * sorted, and sends pictures to a connected drawing device, erases them from it, and manages
 * favorites. The static fields set by newInstance feed initComponents, which wires buttons and the
 * search box and calls updateItemsViews. updateItemsViews rebuilds drawingsPictures on the UI
 * thread, flagging favorites and device sync state, and pushes the list into the adapter.
 * Single-picture and multi-select actions talk to the device through callbacks. Upload, erase,
 * resync and connect callbacks call updateItemsViews again, so the grid follows the device's
 * synchronized list.
 */
package com.fenvevo.fenvevo2.fragments;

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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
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
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.category.SynchronizedPictures;
import com.fenvevo.fenvevo2.dialogs.SelectModeDrawingsDialog;
import com.fenvevo.fenvevo2.utils.Logger;
import com.fenvevo.fenvevo2.visualcomponents.PictureThumbnail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import moxy.MvpAppCompatFragment;

/**
 * One instance acts as its own thumbnail listener, single-picture loader listener, sync listener
 * and connection listener. Most state is static, so creating a second instance overwrites what the
 * first one sees.
 */
public class DrawingsFragment extends MvpAppCompatFragment implements PictureThumbnail.PictureThumbnailInterface, PictureLoaderInterface, SynchronizedInterface, DeviceConnectionInterface {
    private ViewGroup container;
    private static final String TAG = DrawingsFragment.class.getSimpleName();
    private View fragmentView;
    private ImageButton submenuButton;
    //common variables
    static AppCompatActivity activity;
    private static FenvevoDevice device;
    private static PersistentAssetStorage storage;
    private static CategoriesFragment.Listener listener;
    private static Favorites favorites;
    private TabLayout tabLayout;
    private TextView titlebar;
    private Button select, sortaz, sortza, sorttl, csl1, csl2, sort, selok, sortth;
    //callflags
    private static boolean flagOpcompleted = false;
    private static int codeCompleted;
    /**
     * Message codes for the handler below. A message carrying a CategoryPicture in obj is routed
     * to tryToView or tryToErase.
     */
    private static final int TRY_TO_VIEW_CODE = 45;
    private static final int TRY_TO_ERASE_CODE = 46;
    /**
     * Current search text, kept so that every later rebuild (sort change, resync, resume) applies
     * the same filter. It is never null: the search listener turns a null query into "".
     */
    String selectString = "";
    /**
     * One of the SORT_MODE_* values. 0 (no sort) leaves the list in category-then-picture order.
     */
    int sortMode = 0;
    int selectMode = 0;
    private static boolean isVoiceCategory;
    /**
     * Snapshot of the adapter's selection taken by tryToViewSelected. It is read after the upload
     * branch is chosen.
     */
    private static ArrayList<CategoryPicture> selectedList;

    /**
     * Progress dialog and its widgets, shared by single uploads, multi uploads and erasing.
     * Whichever operation started last owns them, and deviceDisconnected cancels the current one.
     */
    private AlertDialog progressDialog;
    private TextView progressText;
    private ProgressBar progressBar;
    private String progressPictureName;
    /**
     * Read by the completion callbacks when they finish, not when the upload starts. It is the ID
     * used to mark the picture as synchronized.
     */
    private int progressPictureID;
    private Bitmap favIconAct, favIconPass;

    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTI = 1;

    //mainSubmenu
    private LinearLayout mainSubmenu;
    LinearLayout selectSubmenu;
    private LinearLayout sortSubmenu;
    private Category cat;

    private static final int SORT_MODE_NO = 0;
    private static final int SORT_MODE_AZ = 1;
    private static final int SORT_MODE_ZA = 2;
    private static final int SORT_MODE_TL = 3;
    private static final int SORT_MODE_TH = 4;
    private static final int SORT_MODE_ID = 5;

    private static final int CATEGORY_MODE = 0;
    private static final int DRAWING_MODE = 1;
    private static final int FAVORITIES_MODE = 2;

    private SearchView searchView;
    /**
     * Replaced with an empty list on every rebuild. setChecked's single-select branch and the OK
     * button of the select submenu walk this list.
     */
    private ArrayList<PictureThumbnail> thumbnails;
    private ImageButton selfav, seleye, selgarb;
    /**
     * The list the adapter shows. It is cleared and refilled in place by updateItemsViews.
     */
    private ArrayList<CategoryPicture> drawingsPictures = new ArrayList<>();
    private ArrayList<CategoryPicture> tilesPictures = new ArrayList<>();
    private RecyclerView pictureRV;
    PictureThumbnailAdapter pictureAdapter;
    private LinearLayout rightThumbPanel, leftThumbPanel;
    private static Object syncObj;

    /**
     * Runs tryToView or tryToErase for messages posted with the TRY_TO_*_CODE values. The picture
     * travels in msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRY_TO_VIEW_CODE) {
                CategoryPicture pict = (CategoryPicture) msg.obj;
                tryToView(pict);
            }
            if (msg.what == TRY_TO_ERASE_CODE) {
                CategoryPicture pict = (CategoryPicture) msg.obj;
                tryToErase(pict);
            }
        }
    };

    /**
     * Stores the shared collaborators in static fields before it returns a fresh fragment. This
     * call must come before onCreateView, which reads activity, device and storage through
     * initComponents.
     */
    public static DrawingsFragment newInstance(AppCompatActivity act, FenvevoDevice bleDevice, PersistentAssetStorage storage,
                                               Favorites favorites, CategoriesFragment.Listener ls) {
        DrawingsFragment.activity = act;
        DrawingsFragment.storage = storage;
        DrawingsFragment.favorites = favorites;
        DrawingsFragment.device = bleDevice;
        DrawingsFragment.listener = ls;
        DrawingsFragment.syncObj = new Object();
        return new DrawingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        // The view is inflated and wired once per instance. Later calls, for example after a
        // back-stack return, reuse the cached view, so the listeners are not attached twice.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_drawings, container, false);
            initComponents(fragmentView, this.container);
        }
        return fragmentView;
    }

    /**
     * Binds the submenu, sort and selection buttons and the search view. The calls to
     * getAsCategory, updateItemsViews and initTabLayout come last because the posted rebuild needs
     * the thumbnail panels and the thumbnails list already set.
     */
    private void initComponents(View fragmentView, ViewGroup container) {
        titlebar = fragmentView.findViewById(R.id.titlebar);

        submenuButton = fragmentView.findViewById(R.id.drw_submenu);
        // The header button closes any open submenu and opens the mode dialog. Its
        // SelectModeHandler calls back into this fragment to start multi-select or to open the
        // sort menu.
        submenuButton.setOnClickListener(view -> {
            removeAllSubmenus();
            new SelectModeDrawingsDialog(new SelectModeHandler(this)).show(activity.getSupportFragmentManager(), "");
        });

        mainSubmenu = fragmentView.findViewById(R.id.submenu);
        sortSubmenu = fragmentView.findViewById(R.id.sortsubmenu);
        selectSubmenu = fragmentView.findViewById(R.id.selectsubmenu);

        mainSubmenu.setVisibility(View.GONE);
        sortSubmenu.setVisibility(View.GONE);
        selectSubmenu.setVisibility(View.GONE);

        select = fragmentView.findViewById(R.id.select_button);
        sort = fragmentView.findViewById(R.id.sort_button);
        csl1 = fragmentView.findViewById(R.id.csl1_button);
        sortaz = fragmentView.findViewById(R.id.sortaz);
        sortza = fragmentView.findViewById(R.id.sortza);
        sorttl = fragmentView.findViewById(R.id.sortnewest);
        sortth = fragmentView.findViewById(R.id.sortlatest);
        // The two time-based sort buttons are shown only when storage reports at least one
        // non-persistent picture.
        if(!listHasNonpersistent()) {
            sorttl.setVisibility(View.GONE);
            sortth.setVisibility(View.GONE);
        }

        csl2 = fragmentView.findViewById(R.id.csl2_button);
        seleye = fragmentView.findViewById(R.id.favselview);
        selgarb = fragmentView.findViewById(R.id.favselgarb);
        selfav = fragmentView.findViewById(R.id.favselfav);
        selok = fragmentView.findViewById(R.id.favselok);

        pictureRV = fragmentView.findViewById(R.id.imageRV);

        // Enters multi-select. removeAllSubmenus runs first because it forces single mode, and the
        // mode is then set back to multi.
        select.setOnClickListener(view -> {
            removeAllSubmenus();
            selectSubmenu.setVisibility(View.VISIBLE);
            selectMode = SELECT_MODE_MULTI;
            pictureAdapter.setSelectMode(selectMode);
        });
        sort.setOnClickListener(view -> {
            removeAllSubmenus();
            sortSubmenu.setVisibility(View.VISIBLE);
        });
        csl1.setOnClickListener(view -> removeAllSubmenus());
        sortaz.setOnClickListener(view -> {
            sortMode = SORT_MODE_AZ;
            updateItemsViews(selectString);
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

        // The garbage and eye actions read the adapter's selection before removeAllSubmenus
        // returns the adapter to single mode.
        selgarb.setOnClickListener(view -> {
            tryToEraseSelected();
            removeAllSubmenus();
        });
        seleye.setOnClickListener(view -> {
            tryToViewSelected();
            removeAllSubmenus();
        });
        // Leaves selection: the title goes back to the gallery name, the thumbnails are
        // unselected, and the star, eye and garbage buttons become inert until setChecked enables
        // them again.
        selok.setOnClickListener(view -> {
            removeAllSubmenus();
            titlebar.setText(R.string.gallery);
            for (PictureThumbnail thumbnail : thumbnails) {
                thumbnail.setSelected(false);
            }
            selfav.setImageResource(R.drawable.ic_star_yellow_select);
            selfav.setClickable(false);
            selfav.setSelected(false);
            seleye.setClickable(false);
            seleye.setSelected(false);
            selgarb.setClickable(false);
            selgarb.setSelected(false);
            pictureAdapter.setSelected(false,-1000);
        });
        selfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteOperations();
            }
        });

        selectString = "";
        searchView = fragmentView.findViewById(R.id.favsort);
        // Filtering updates live on every keystroke. Submit does the same and also drops focus so
        // the keyboard can close.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if(newText == null) {
                    newText = "";
                }
                selectString = newText;
                updateItemsViews(selectString);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if(query == null) {
                    query = "";
                }
                searchView.clearFocus();
                selectString = query;
                updateItemsViews(selectString);
                return true;
            }
        });

        leftThumbPanel = fragmentView.findViewById(R.id.tilesleftpaneld);
        rightThumbPanel = fragmentView.findViewById(R.id.tilesrightpaneld);
        favIconAct = BitmapFactory.decodeResource(activity.getResources(), R.drawable.faviconact);
        favIconPass = BitmapFactory.decodeResource(activity.getResources(), R.drawable.faviconpass);
        thumbnails = new ArrayList<>();

        // The same lookup is repeated at the start of each rebuild, so this value is replaced
        // right away.
        cat = device.getSynchronizedPictures().getAsCategory(storage);
        updateItemsViews(selectString);
        initTabLayout(fragmentView);
    }

    private void initTabLayout(View view) {
        tabLayout = view.findViewById(R.id.drawingsTabLayout);
        TabLayout.Tab tab = tabLayout.getTabAt(DRAWING_MODE);
        // The drawings tab is selected before the listener is added, so this first selection does
        // not tell the listener to switch screens.
        tab.select();
        // Tab changes are handed to the external listener, which switches screens. Reselecting the
        // drawings tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case CATEGORY_MODE:
                        if(listener!=null) listener.catalogSelected();
                        break;
                    case DRAWING_MODE:
                        break;
                    case FAVORITIES_MODE:
                        if(listener!=null) listener.favoritesSelected();
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Posts the rebuild to the UI thread, so it can be called from device callbacks on other
     * threads. The grid changes only after the posted block runs, not when this method returns.
     */
    public void updateItemsViews(String query) {
        Log.e(TAG, "updateItemsViews: start update");

        activity.runOnUiThread(() -> {
            // Each rebuild starts from empty and walks every picture of every stored category. The
            // first picture with a given ID wins, and later ones with the same ID are dropped and
            // logged. For example, IDs 7, 3, 7 leave the list as 7, 3.
            drawingsPictures.clear();
            cat = device.getSynchronizedPictures().getAsCategory(storage);
            List<Category> categories = storage.getCategoriesList();
            for (Category category : categories) {
                for (CategoryPicture pict : category.getPictures()) {
                    boolean repeat = false;
                    // Empty query: every non-null picture is considered. Otherwise only pictures
                    // whose name contains the query, ignoring case, go on; "cat" matches "Black
                    // Cat".
                    if (query.length() == 0) {
                        if (pict != null) {
                            // Favorite state is only ever set to true here, by matching IDs
                            // against the favorites list. A picture removed from favorites
                            // elsewhere keeps its flag unless that path clears it.
                            if (favorites.getFavorites() != null && favorites.getFavorites().size() > 0) {
                                for (CategoryPicture favPict : favorites.getFavorites()) {
                                    if (pict.getID() == favPict.getID()) {
                                        pict.setFavorited(true);
                                    }
                                }
                            }
                            // A picture counts as synchronized only while the connector is
                            // connected and its ID is in the device's synchronized list. When
                            // disconnected, every picture is marked unsynchronized.
                            boolean isSync = false;
                            if (App.Companion.getRxDeviceConnector().isConnected() && device.getSynchronizedPictures() != null &&
                                    device.getSynchronizedPictures().getSynchronized().size() > 0) {
                                List<Integer> syncArray = device.getSynchronizedPictures().getSynchronized();
                                for (Integer sync : syncArray) {
                                    if (pict.getID() == sync) {
                                        isSync = true;
                                    }
                                }
                            }
                            // The flag is written on the shared CategoryPicture objects from
                            // storage, so other screens that hold the same objects see it too.
                            pict.setSynchronized(isSync);

                            if (drawingsPictures.size() > 0) {
                                for (CategoryPicture tmp : drawingsPictures) {
                                    if (pict.getID() == tmp.getID()) {
                                        Log.e(TAG, "updateItemsViews: repeat id " + pict.getID());
                                        repeat = true;
                                    }
                                }
                                if (!repeat) {
                                    drawingsPictures.add(pict);
                                }
                            } else {
                                drawingsPictures.add(pict);
                            }
                        }
                    } else {
                        // Same flagging and ID deduplication as the empty-query branch, applied
                        // only to name matches.
                        if (!pict.getName().toLowerCase().contains(query.toLowerCase())) {
                            continue;
                        }
                        if (pict != null) {
                            if (favorites.getFavorites() != null && favorites.getFavorites().size() > 0) {
                                for (CategoryPicture favPict : favorites.getFavorites()) {
                                    if (pict.getID() == favPict.getID()) {
                                        pict.setFavorited(true);
                                    }
                                }
                            }
                            boolean isSync = false;
                            if (App.Companion.getRxDeviceConnector().isConnected() && device.getSynchronizedPictures() != null &&
                                    device.getSynchronizedPictures().getSynchronized().size() > 0) {
                                List<Integer> syncArray = device.getSynchronizedPictures().getSynchronized();
                                for (Integer sync : syncArray) {
                                    if (pict.getID() == sync) {
                                        isSync = true;
                                    }
                                }
                            }
                            pict.setSynchronized(isSync);

                            if (drawingsPictures.size() > 0) {
                                for (CategoryPicture tmp : drawingsPictures) {
                                    if (pict.getID() == tmp.getID()) {
                                        Log.e(TAG, "updateItemsViews: repeat id " + pict.getID());
                                        repeat = true;
                                    }
                                }
                                if (!repeat) {
                                    drawingsPictures.add(pict);
                                }
                            } else {
                                drawingsPictures.add(pict);
                            }
                        }
                    }
                }
            }
            // AZ and ZA use CategoryPicture's own natural ordering and its reverse. TH sorts by
            // file modified time, oldest first, and TL newest first. ID sorts by ascending ID
            // through Integer.compare.
            if (sortMode == SORT_MODE_AZ) {
                Collections.sort(drawingsPictures);
            } else if (sortMode == SORT_MODE_ZA) {
                Collections.sort(drawingsPictures, Collections.reverseOrder());
            } else if (sortMode == SORT_MODE_TH) {
                Comparator<CategoryPicture> comparator = new ModifiedTimeComparator(this);
                Collections.sort(drawingsPictures, comparator);
            } else if (sortMode == SORT_MODE_TL) {
                Comparator<CategoryPicture> comparator = new ReverseModifiedTimeComparator(this);
                Collections.sort(drawingsPictures, comparator);
            } else if (sortMode == SORT_MODE_ID) {
                Collections.sort(drawingsPictures, (element1, element2) ->
                        Integer.compare(element1.getID(), element2.getID()));
            }

            // The thumbnail panels are emptied and a new thumbnails list is made on each rebuild,
            // before the adapter gets the new list.
            leftThumbPanel.removeAllViews();
            rightThumbPanel.removeAllViews();
            thumbnails = new ArrayList<>();
            initPictureAdapter();
        });
    }

    //Для отображения с использованием RecyclerView
    private void initPictureAdapter() {
        // The first call creates the adapter on drawingsPictures with a two-column grid. Later
        // calls hand it the same list object again and ask it to refresh.
        Log.e(TAG, "initPictureAdapter: ");
        if (pictureAdapter == null) {
            pictureAdapter = new PictureThumbnailAdapter(getActivity(), drawingsPictures, this);
            //pass the List to adapter
            pictureRV.setAdapter(pictureAdapter);
            //set the recycler view manager
            pictureRV.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2));
            pictureRV.setHasFixedSize(true);
        } else {
            pictureAdapter.setPictureList(drawingsPictures);
            pictureAdapter.notifyList();
        }
        // A callback is registered with the device on every rebuild. When the device reports a
        // picture ID, the adapter list is refreshed.
        device.readIdPictureNotification(id->{
            pictureAdapter.notifyList();
        });
    }

    /**
     * Registers for device resync and connection events so that both trigger a rebuild. The null
     * checks cover attachment before newInstance has set device.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (device != null) {
            device.setSynchronizedInterface(this);
        }
        if (device != null)
            device.addDeviceConnectionInterface(this);
        Log.e(TAG, "onAttach: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        updateItemsViews(selectString);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
    }

    /**
     * Only the connection listener is removed here. Selection is reset so that the next attach
     * starts in single mode with nothing selected.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        device.removeDeviceConnectionInterface(this);
        Log.e(TAG, "onDetach: ");
        selectMode = SELECT_MODE_SINGLE;
        unSelectPictures();
    }

    /**
     * Gives the adapter new CategoryPicture objects built from its current items with the
     * selected, checked, highlighted and synchronized flags cleared. It also clears selected and
     * checked on the original pictures held by storage.
     */
    private void unSelectPictures() {
        if (pictureAdapter != null) {
            Log.e(TAG, "onDetach: pictureAdapter not null");
            pictureAdapter.setSelectMode(SELECT_MODE_SINGLE);
            List<CategoryPicture> pictureList = new ArrayList<>();
            for (CategoryPicture pict : pictureAdapter.getPictureList()) {
                CategoryPicture picture = new CategoryPicture(pict);
                picture.setSelected(false);
                picture.setChecked(false);
                picture.setHighlited(false);
                picture.setSynchronized(false);
                pictureList.add(picture);
            }
            List<Category> categories = storage.getCategoriesList();
            for (Category category : categories) {
                for (CategoryPicture pict : category.getPictures()) {
                    pict.setSelected(false);
                    pict.setChecked(false);
                }
            }
            pictureAdapter.setPictureList(pictureList);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a new favorited, unselected picture built from catPic to favorites. The grid is not
     * rebuilt here, so catPic's own flag updates on the next rebuild.
     */
    @Override
    public void tryToFavorite(CategoryPicture catPic) {
        pictureAdapter.setSelectMode(SELECT_MODE_SINGLE);
        Logger.INSTANCE.w(" Try to Favorite " + catPic.getName());
        CategoryPicture newPict = new CategoryPicture(catPic);
        newPict.setSelected(false);
        newPict.setChecked(false);
        newPict.setFavorited(true);
        favorites.addToFavorites(newPict);
        selfav.setImageDrawable(activity.getDrawable(R.drawable.ic_star_yellow));
    }

    /**
     * Unfavorites by removing catPic from favorites and rebuilding the grid. The submenus close
     * first, which also returns to single mode.
     */
    @Override
    public void tryToUnfavorite(CategoryPicture catPic) {
        pictureAdapter.setSelectMode(SELECT_MODE_SINGLE);
        removeAllSubmenus();
        CategoryPicture newPict = new CategoryPicture(catPic);
        newPict.setSelected(false);
        newPict.setChecked(false);
        newPict.setFavorited(false);
        startUnfavDialog(catPic);
    }

    private void startUnfavDialog(CategoryPicture catPic) {
        favorites.removeFromFavorites(catPic);
        updateItemsViews(selectString);
    }

    /**
     * Non-persistent pictures go to a confirmation dialog that can delete from the phone and the
     * device. Persistent ones are only erased from the device.
     */
    @Override
    public void tryToErase(CategoryPicture catPic) {
        // removeAllSubmenus on the next line puts the adapter back in single mode, so the net mode
        // after this method is single.
        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        removeAllSubmenus();
        if (!catPic.isPersistent()) {
            eraseNonPersistent(catPic);
            return;
        }
        int id = catPic.getID();
        // Java precedence makes this ((prefix << 12) & 0x3000) | id. Only two prefix bits survive:
        // prefix 1 with id 5 gives 0x1005 (4101), and prefix 5 also gives 0x1005.
        int rxId = catPic.getHeaderPrefix() << 12 & 0x3000 | id;
        // A non-zero ID in the device callback means the erase took. That ID leaves the
        // synchronized list and the grid is rebuilt. When not connected, the user is told and a
        // reconnect starts.
        if (device.rxIsConnected()) {
            device.eraseRxPictById(rxId, id1 -> {
                if (id1 != 0) {
                    device.removeFromSynchronized(id1);
                    deviceResynchronized(device.getSynchronizedPictures());
                }
            });
        } else {
            App.Companion.viewToast(activity,R.string.device_not_connected);
            deviceConnect();
        }
        codeCompleted = 2;
        flagOpcompleted = true;
    }


    /**
     * Hands the picture to the external listener for painting. The submenus close first, which
     * leaves single mode.
     */
    @Override
    public void tryToPaint(CategoryPicture catPic) {
        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        removeAllSubmenus();
        listener.paintSelectedWithPicture(catPic);
    }

    /**
     * Builds a dialog with two checkboxes, one to delete from the phone and one to erase from the
     * device. The device box is enabled and pre-checked only when connected and the picture is
     * synchronized.
     */
    private void eraseNonPersistent(CategoryPicture catPic) {
        View delDialog = activity.getLayoutInflater().inflate(R.layout.removedialog_layout, null);
        CheckBox checkDdel = delDialog.findViewById(R.id.checkdelgadget);
        CheckBox checkSdel = delDialog.findViewById(R.id.checkdelsmart);
        if (!device.rxIsConnected()||!catPic.isSynchronized()) {
            checkDdel.setEnabled(false);
        } else {
            checkDdel.setEnabled(true);
            checkDdel.setChecked(true);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder
                .setCancelable(false)
                .setView(delDialog);  //Set previous view to dialog
        // Both actions can run on one OK. The phone delete removes the favorite entry first and
        // then rebuilds the grid. The device erase needs a live connection at the moment OK is
        // pressed.
        dialogBuilder.setPositiveButton("OK", (dialog, id) -> {
            if (checkSdel.isChecked()) {
                if (catPic.isFavorited())
                {
                    favorites.removeFromFavorites(catPic);
                }
                catPic.getCategory().deleteNonPersistent(activity, catPic);
                updateItemsViews(selectString);
            }
            //Svezistviami s gadgetom
            if (checkDdel.isChecked()) {
                // Same ID packing as tryToErase: the prefix is masked to two bits at bit 12 and
                // OR-ed with the picture ID.
                int id1 = catPic.getHeaderPrefix() << 12 & 0x3000 | catPic.getID();
                if (device.rxIsConnected()) {
                    device.eraseRxPictById(id1, id12 -> {
                        if (id12 != 0) {
                            device.removeFromSynchronized(id12);
                            deviceResynchronized(device.getSynchronizedPictures());
                        }
                    });
                    flagOpcompleted = true;
                }
            }
            dialog.cancel();
        });
        // Cancel deletes nothing and records completion code 0.
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                codeCompleted = 0;
                flagOpcompleted = true;
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Connected and not yet on the device: the picture bytes are uploaded behind a progress
     * dialog. Connected and already synchronized: the device is told to show it. Not connected: a
     * toast is shown and a reconnect is tried.
     */
    @Override
    public void tryToView(CategoryPicture await) {
        Log.e(TAG, "tryToView: picture " + await.getName());
        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
        removeAllSubmenus();
        if (device.rxIsConnected()) {
            // The sync check uses the bare picture ID, while the upload below uses prefix << 12 |
            // id with no mask. With prefix 1 and ID 5 the upload ID is 4101.
            if (!device.getSynchronizedPictures().isInSynchronized(await.getID())) {
                App.Companion.viewToast(activity, "Start load picture " + await.getName());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.wrpicture_layout, null);
                builder.setCancelable(false)
                        .setView(layout);    //Set previous view to dialog
                progressText = layout.findViewById(R.id.progressText);
                progressBar = layout.findViewById(R.id.progressBar);
                progressPictureName = await.getName();
                progressPictureID = await.getID();

                progressDialog = builder.create();
                progressDialog.show();
                device.setPictureLoaderInterface(this);
                AppCompatActivity act = activity;
                byte[] array = await.getData(act, act.getAssets());
                device.tryRxToLoadPicture(array, await.getHeaderPrefix() << 12 | await.getID(),
                        await.isGIF(), await.getGifSize(), new PictureLoaderInterface() {
                            @Override
                            public void progressLoading(int progress) {
                                rxProgressLoading(progress);
                            }

                            @Override
                            public void loadingCompleted(int errCode) {
                                // Completion may come off the UI thread, so the dismiss and the
                                // error dialog are posted, and both are skipped once the activity
                                // is destroyed. The error dialog's OK reconnects the device.
                                if (progressDialog != null)
                                    activity.runOnUiThread(()->{
                                            if (!activity.isDestroyed()) {
                                                progressDialog.dismiss();
                                            }
                                            Log.e(TAG, "loadingCompleted: end download ");
                                    });
                                if (errCode != 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle("Error").setMessage("An error occured during of picture loading.")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK", (dialog, id) -> {
                                                        device.rxReconnectDevice();
                                                        dialog.cancel();

                                                    });
                                            AlertDialog alert = builder.create();
                                            if (!activity.isDestroyed()) {
                                                alert.show();
                                            }

                                        }
                                    });
                                } else {
                                    // On success the picture joins the synchronized list, becomes
                                    // current and the device screen is turned on, then the grid is
                                    // rebuilt to show the new sync state.
                                    device.addToSynchronized(progressPictureID);
                                    device.setCurrentPicture(progressPictureID);
                                    device.turnRxScreenOn(()->{});
                                    activity.runOnUiThread(() ->
                                            App.Companion.viewToast(activity, "\"" + await.getName() + "\" " + activity.getString(R.string.uploaded)));
                                    Logger.INSTANCE.w("Loading completed " + progressPictureID + " is sync:" + device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                                    updateItemsViews(selectString);
                                }
                            }
                        });
            } else {
                // Already synchronized, so only the combined prefix and ID is sent to show it. The
                // callback set before the show closes the submenus and returns to single mode.
                int id = await.getID();
                int rxPictID = await.getHeaderPrefix() << 12 | id;
                device.setConstBeforeLoadPicture(()-> {
                        pictureAdapter.setSelectMode(SELECT_MODE_MULTI);
                        removeAllSubmenus();
                });
                device.showRxPictByID(rxPictID);
                device.setCurrentPicture(rxPictID);
                updateItemsViews(selectString);
            }
        } else {
            App.Companion.viewToast(activity, R.string.device_not_connected);
            deviceConnect();
        }
    }

    /**
     * Reconnects to the stored device record matching the connector's current BLE device.
     * Connection errors are ignored, and a NullPointerException from the lookup or the connect
     * call is caught and dropped.
     */
    private void deviceConnect() {
        try {
            device.connectToRxBleDevice(App.Companion.getDatabase().getPersistentDeviceByID(App.Companion.getRxDeviceConnector().getRxBleDevice()),
                    new RxConnectorListener() {
                        @Override
                        public void errorConnectDevice(String error) {

                        }

                        @Override
                        public void stopConnectedDevice(BLEDevice device) {

                        }
                    });
        } catch (NullPointerException ex) {

        }
    }

    @Override
    public void viewNotifMaxItem() {
        App.Companion.viewToast(activity, R.string.maximum_10_items);
    }
    /**
     * Single mode toggles the thumbnail whose ID matches item and unchecks the rest. Multi mode
     * ignores item and recounts the adapter's selection to refresh the title and the star, eye and
     * garbage buttons. Passing null just refreshes the bar.
     */
    @Override
    public void setChecked(CategoryPicture item) {
        if(item!=null) {
            Log.e(TAG, "setChecked: "+item.toString());
        }

        if (selectMode == SELECT_MODE_SINGLE) {
            if(item!=null) {
                for (PictureThumbnail thumbnail : thumbnails) {
                    if (thumbnail.getPictureID() != item.getID()) {
                        thumbnail.setChecked(false);
                    } else {
                        thumbnail.setChecked(!thumbnail.isChecked());
                    }
                }
            }
        } else {
            int count = 0;
            boolean isSelect = false;
            boolean isSync = false;

            for (CategoryPicture pic : pictureAdapter.getPictureList()) {
                if(pic.isSelected()) {
                    count++;
                }
            }

            // The star shows its active image only when every selected picture is already a
            // favorite, meaning a press will unfavorite them.
            if (isActiveStar()) {
                selfav.setImageResource(R.drawable.ic_star_yellow_active);
                selfav.setClickable(true);
            } else {
                selfav.setImageResource(R.drawable.ic_star_yellow_select);
            }


            // With nothing selected, all three action buttons become inert and the method stops
            // before the sync scan.
            if (count == 0) {
                titlebar.setText(R.string.gallery);
                selfav.setClickable(false);
                selfav.setSelected(false);
                seleye.setClickable(false);
                seleye.setSelected(false);
                selgarb.setClickable(false);
                selgarb.setSelected(false);
                return;
            }
            if (count == 1) {
                titlebar.setText("selected 1 item");
                selfav.setClickable(true);
            } else {
                titlebar.setText("selected " + count + " items");
                selfav.setClickable(true);
            }
            selfav.setSelected(selfav.isClickable());
            // isSelect: some selected picture is not on the device yet; isSync: some is
            for (CategoryPicture catPic : pictureAdapter.getSelectedList()) {
                // Example: 3 selected, 2 of them synchronized, device connected. Both flags become
                // true, so eye (send unsynced) and garbage (erase synced) are both enabled. With
                // all 3 synchronized, eye stays disabled.
                if (!isSelect && !catPic.isSynchronized()) {
                    isSelect = true;
                }
                if (!isSync && catPic.isSynchronized()) {
                    isSync = true;
                }
            }
            boolean isConnected = App.Companion.getRxDeviceConnector().isConnected();
            seleye.setClickable(isConnected && isSelect);
            seleye.setSelected(seleye.isClickable());
            selgarb.setClickable(isSync);
            selgarb.setSelected(selgarb.isClickable());
        }
    }


    /**
     * True only for a non-empty selection where every item is favorited. 2 of 2 gives true, 2 of 3
     * gives false, and an empty selection gives false.
     */
    private boolean isActiveStar() {
        int size = pictureAdapter.getSelectedList().size();
        if (size > 0) {
            int favCount = 0;
            for (CategoryPicture pict : pictureAdapter.getSelectedList()) {
                if (pict.isFavorited()) {
                    favCount++;
                }
            }

            if (size == favCount) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    @Override
    public int getSelectMode() {
        return selectMode;
    }

    /**
     * Progress can arrive off the UI thread, so the text and bar are updated on it, and only while
     * a progress dialog and its widgets exist.
     */
    @Override
    public void progressLoading(int progress) {
        if (progressDialog != null && progressBar != null && progressText != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(progressPictureName + "\nloading : " + progress + "%");
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    /**
     * Same display as progressLoading, used by the upload callbacks that are not this fragment.
     */
    public void rxProgressLoading(int progress) {
        if (progressDialog != null && progressBar != null && progressText != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(progressPictureName + "\nloading : " + progress + "%");
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    /**
     * Completion for loads where this fragment itself is the loader. The sync bookkeeping runs
     * only when a progress dialog exists. Success also sends the device back its own read screen
     * mode. The completion code and flag are recorded in every case.
     */
    @Override
    public void loadingCompleted(int errCode) {
        if (progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
            if (errCode != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Error").setMessage("An error occured during of picture loading.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                });
            } else {
                device.addToSynchronized(progressPictureID);
                device.setCurrentPicture(progressPictureID);
                device.sendScreenMode(device.readScreenMode());
                Logger.INSTANCE.w("Loading completed " + progressPictureID + " is sync:" + device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                updateItemsViews(selectString);
            }
        }
        codeCompleted = errCode;
        flagOpcompleted = true;
    }

    /**
     * Any change to the device's synchronized list triggers a full rebuild so the sync flags
     * match.
     */
    @Override
    public void deviceResynchronized(SynchronizedPictures synchronizedPictures) {
        updateItemsViews(selectString);
    }
    @Override
    public void deviceConnected() {
        updateItemsViews(selectString);
    }
    /**
     * A lost connection cancels any open progress dialog so the user is not left waiting on a dead
     * transfer.
     */
    @Override
    public void deviceDisconnected() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!=null) {
                    progressDialog.cancel();
                }
            }
        });
    }

    /**
     * Hides all three submenus and forces single-select mode. Callers that want multi-select must
     * set it again after this call.
     */
    public void removeAllSubmenus() {
        mainSubmenu.setVisibility(View.GONE);
        sortSubmenu.setVisibility(View.GONE);
        selectSubmenu.setVisibility(View.GONE);
        selectMode = SELECT_MODE_SINGLE;
        pictureAdapter.setSelectMode(selectMode);
    }

    /**
     * Builds the selection from the thumbnails list rather than from the adapter.
     */
    private ArrayList<CategoryPicture> getSelectedList() {
        ArrayList<CategoryPicture> selectedList = new ArrayList<>();
        for (PictureThumbnail pictureThumbnail : thumbnails) {
            if (pictureThumbnail.isSelected()) {
                selectedList.add(pictureThumbnail.getPicture());
            }
        }
        return selectedList;
    }

    /**
     * Pictures not yet on the device are collected. If there are any, the whole adapter selection
     * is sent in one multi-write, with the dialog titled from the first selected item. If all are
     * already synchronized, only the first one is shown through tryToView. An empty selection does
     * nothing.
     */
    public void tryToViewSelected() {
        selectedList = (ArrayList<CategoryPicture>) pictureAdapter.getSelectedList();
        List<CategoryPicture> pictures = new ArrayList<>();
        for(CategoryPicture pict:selectedList) {
            Log.e(TAG, "tryToViewSelected: "+pict.getName()+" "+pict.isSynchronized());
            // Requires the adapter's selected list to be an ArrayList because of the cast above.
            // The check uses the bare picture ID.
            if(!device.getSynchronizedPictures().isInSynchronized(pict.getID())) {
                pictures.add(pict);
            }
        }

        if (pictures.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.wrpicture_layout, null);
            builder.setCancelable(false)
                    .setView(layout);    //Set previous view to dialog
            progressText = layout.findViewById(R.id.progressText);
            progressBar = layout.findViewById(R.id.progressBar);
            //TODO Определиться как прогресс лоадить покомплектно
            progressPictureName = pictureAdapter.getSelectedList().get(0).getName();
            progressPictureID = pictureAdapter.getSelectedList().get(0).getID();

            progressDialog = builder.create();
            progressDialog.show();

            // Each finished item joins the synchronized list and becomes current. The final
            // completion dismisses the dialog, turns the device screen on and rebuilds the grid.
            // An error dismisses the dialog and shows the device's message.
            device.multiWritePictures((ArrayList<CategoryPicture>) pictureAdapter.getSelectedList(), activity, new MultiPictureLoaderListener() {
                @Override
                public void progressLoading(int progress, String fileName) {
                    rxProgressLoading(progress);
                    progressPictureName = fileName;
                }
                @Override
                public void loadingComplete() {
                    if (progressDialog != null) {
                        activity.runOnUiThread(()-> {
                                progressDialog.dismiss();
                                titlebar.setText(R.string.gallery);
                        });
                    }
                    device.turnRxScreenOn(()->{});
                    Logger.INSTANCE.w("Loading completed " + progressPictureID + " is sync:" +
                            device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                    updateItemsViews(selectString);
                }
                @Override
                public void loadingStageComplete(CategoryPicture pict) {
                    device.addToSynchronized(pict.getID());
                    device.setCurrentPicture(pict.getID());
                    Logger.INSTANCE.w("Loading completed " + progressPictureID + " is sync:" +
                            device.getSynchronizedPictures().isInSynchronized(progressPictureID));

                    for(CategoryPicture picture:pictureAdapter.getSelectedList()) {
                        picture.setHighlited(false);
                    }
                }
                @Override
                public void loadingError(String errMessage) {
                    if(progressDialog!=null) {
                        activity.runOnUiThread(()-> progressDialog.dismiss());
                    }
                    App.Companion.viewToast(activity,errMessage);
                }
            });
        } else {
            if(selectedList.size()>0) {
                tryToView(selectedList.get(0));
            }
        }

    }

    /**
     * Erasing runs only with a selection and a live connection. Otherwise the call returns without
     * doing anything.
     */
    public void tryToEraseSelected() {
        if (pictureAdapter.getSelectedList().size() <= 0) {
            return;
        }
        /*Show progress dialog about erasing*/
        if (device.rxIsConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View layout = activity.getLayoutInflater().inflate(R.layout.progress_layout, null);
            builder.setCancelable(false)
                    .setView(layout);    //Set previous view to dialog

            progressDialog = builder.create();
            progressDialog.show();

        device.eraseArrayPic(pictureAdapter.getSelectedList(), new RxEraseArrayPicListener() {
            @Override
            public void deleteItemComplete(CategoryPicture item) {
                titlebar.setText(R.string.gallery);
                removeAllSubmenus();
                Log.e(TAG, "deleteItemComplete: delete " + item.getName());
                device.removeFromSynchronized(item.getID());
                deviceResynchronized(device.getSynchronizedPictures());
                updateItemsViews(selectString);
            }

            // Both error and stop close the shared progress dialog, which must still be the one
            // created above.
            @Override
            public void errorErase() {
                progressDialog.dismiss();
                App.Companion.viewToast(activity,R.string.error_erase);
            }

            @Override
            public void stopEraseProgressDialog() {
                Log.e(TAG, "deleteItemComplete: stop with Erase!!!!!" );
                progressDialog.dismiss();
            }
        });
        }
    }


    /**
     * Toggles favorites for the selection. If all selected are already favorites they are all
     * removed, otherwise only the non-favorites are added. For example, 3 selected with 2
     * favorited adds just the third. The bar and grid are then refreshed.
     */
    public void favoriteOperations() {
        int selectSize = pictureAdapter.getSelectedList().size();
        Log.e(TAG, "favoriteOperations: start num selected picture = "+selectSize );
        if(selectSize == 0 ) return;
        List<CategoryPicture> favoritedList = new ArrayList<>();
        for (CategoryPicture pict : pictureAdapter.getSelectedList()) {
            if (pict.isFavorited()) {
                pict.setFavorited(true);
                CategoryPicture tempPict = new CategoryPicture(pict);
                tempPict.setSelected(false);
                tempPict.setChecked(false);
                favoritedList.add(tempPict);
            }
        }
        boolean isAllFavorite = false;
        if (favoritedList.size() == selectSize) {
            isAllFavorite = true;
        }
        Log.e(TAG, "favoriteOperations: all selected picture is favorite = "+isAllFavorite );

        // Clears the flag on the selected pictures themselves before removing them from favorites,
        // because rebuilds never clear it.
        if (isAllFavorite) {
            for (CategoryPicture pict : pictureAdapter.getSelectedList()) {
                    pict.setFavorited(false);
                    CategoryPicture tempPict = new CategoryPicture(pict);
                    tempPict.setSelected(false);
                    tempPict.setChecked(false);
                    favorites.removeFromFavorites(pict);
            }
        } else {
            // Stored favorites are new unselected, unchecked pictures built from the selection,
            // while the selection's own flags are set to true.
            for(CategoryPicture pict:getUnfavoritedFromSelected()) {
                pict.setFavorited(true);
                CategoryPicture newPict = new CategoryPicture(pict);
                newPict.setSelected(false);
                newPict.setChecked(false);
                Log.e(TAG, "favoriteOperations: added "+pict.getName() );
                favorites.addToFavorites(newPict);
            }
            Log.e(TAG, "favoriteOperations: add");
        }
        setChecked(null);
        updateItemsViews(selectString);
    }

    /**
     * Filters the adapter's current selection by favorite flag. The order of the selection is
     * kept.
     */
    public ArrayList<CategoryPicture> getFavoritedFromSelected() {
        ArrayList<CategoryPicture> selectedList = new ArrayList<>();
        for (CategoryPicture catPic : pictureAdapter.getSelectedList()) {
            if (catPic.isFavorited()) {
                selectedList.add(catPic);
            }
        }
        return selectedList;
    }

    /**
     * The complement of getFavoritedFromSelected, used to add only pictures that are not yet
     * favorites.
     */
    public List<CategoryPicture> getUnfavoritedFromSelected() {
        List<CategoryPicture> list = new ArrayList<>();
        for (CategoryPicture catPic : pictureAdapter.getSelectedList()) {
            if (!catPic.isFavorited()) {
                list.add(catPic);
            }
        }
        return list;
    }

    /**
     * False when storage is not set yet or holds no non-persistent pictures. It controls whether
     * the time-based sort buttons are shown.
     */
    public boolean listHasNonpersistent() {
        boolean flag = false;
        if(storage==null) {
            return false;
        }
        if(storage.getNonPersistentNum()!=0) {
            flag = true;
        }
        return flag;
    }
}
