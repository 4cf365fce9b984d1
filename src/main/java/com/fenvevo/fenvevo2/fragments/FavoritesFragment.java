/*
 * Shows the favorite pictures in a searchable, sortable two-column grid and lets the user
 * unfavorite them, erase them, or upload and display them on a connected Bluetooth device. Nearly
 * every path ends in updateFavorites, which rebuilds the filtered and sorted list from the shared
 * Favorites store, re-lays the thumbnail columns and refreshes the RecyclerView adapter. Search
 * input, sort buttons, device callbacks and each action reuse the current search text and sort
 * mode kept in fields. The collaborators are static fields assigned by newInstance, so it must run
 * before the fragment attaches or builds its view. Device operations report back through callbacks
 * that dismiss a progress dialog, update the synchronized set and refresh the grid.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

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
 * Acts as the thumbnail callback target, the single-picture loader listener, the synchronization
 * listener and the device connection listener, so the device object and adapters call back into
 * this one instance.
 */
public class FavoritesFragment extends MvpAppCompatFragment implements PictureThumbnail.PictureThumbnailInterface, PictureLoaderInterface, SynchronizedInterface, DeviceConnectionInterface {

    private static final String TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Parent passed to onCreateView; its width sizes each thumbnail in updateFavorites, so it must
     * be laid out before thumbnails look right.
     */
    private ViewGroup container;
    private TextView titlebar;
    private FrameLayout favFrame;
    private SearchView searchView;

    private Button select, selok;
    private Button sort, sortza, sorttl, sortth, csl1, csl2;
    private ImageButton selgarb, seleye, selfav, bck, submenu;
    private LinearLayout mainSub, sortSub, selectSub;

    /**
     * Current search text; every refresh passes it back into updateFavorites so a sort or device
     * event keeps the active filter. An empty string means no filtering.
     */
    private String s = "";
    /**
     * Chosen ordering, kept across refreshes; SORT_MODE_NO leaves the store's order unchanged
     * because no branch in updateFavorites matches it.
     */
    private int sortMode = SORT_MODE_NO;
    private static final int SORT_MODE_NO = 0;
    private static final int SORT_MODE_AZ = 1;
    private static final int SORT_MODE_ZA = 2;
    private static final int SORT_MODE_TL = 3;
    private static final int SORT_MODE_TH = 4;
    private static final int SORT_MODE_ID = 5;

    private final static int TRY_TO_VIEW_CODE = 45;
    private final static int TRY_TO_ERASE_CODE = 46;
    /**
     * Routes queued messages to the single-picture actions: what 45 runs tryToView and 46 runs
     * tryToErase, each expecting a CategoryPicture in msg.obj. The no-argument Handler binds to
     * the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRY_TO_VIEW_CODE) {
                CategoryPicture picture = (CategoryPicture) msg.obj;
                tryToView(picture);
            }
            if (msg.what == TRY_TO_ERASE_CODE) {
                CategoryPicture picture = (CategoryPicture) msg.obj;
                tryToErase(picture);
            }
        }
    };

    private LinearLayout leftLayout, rightLayout;
    private Bitmap favIconAct, favIconPass;
    /**
     * Rebuilt on each refresh, one per favorite in display order; setChecked and the select-OK
     * button walk it to change check and selection state.
     */
    private ArrayList<PictureThumbnail> thumbnails;

    /**
     * Filtered and sorted copies of the favorites, handed to the RecyclerView adapter; rebuilt
     * from scratch on every refresh.
     */
    private ArrayList<CategoryPicture> favPictures;

    /**
     * Rebuilds the favorites view for the filter sts. The list work runs through runOnUiThread,
     * which runs at once on the UI thread and is queued otherwise, so callers from device threads
     * are safe to call it; setChecked(null) then refreshes the selection toolbar.
     */
    public void updateFavorites(String sts) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                favPictures = new ArrayList<>();
                for (CategoryPicture picture : favorites.getFavorites()) {
                    // Empty filter keeps every favorite; otherwise the name must contain sts
                    // ignoring case, so "sun" matches "Sunset". Each kept entry is a copy with
                    // selected, checked and highlighted flags cleared, so the store's own objects
                    // are not marked.
                    if (sts.length() == 0) {
                        CategoryPicture picture1 = new CategoryPicture(picture);
                        picture1.setSelected(false);
                        picture1.setChecked(false);
                        picture1.setHighlited(false);
                        if (picture != null) {
                            favPictures.add(picture1);
                        }
                    } else {
                        if (picture.getName().toLowerCase().contains(sts.toLowerCase())) {
                            CategoryPicture picture1 = new CategoryPicture(picture);
                            picture1.setSelected(false);
                            picture1.setChecked(false);
                            picture1.setHighlited(false);
                            if (picture != null) {
                                favPictures.add(picture1);
                            }
                        }
                    }
                    Log.e(TAG, "updateFavorites: added to favList picture " + picture.getID());
                }
                // AZ uses the pictures' natural ordering and ZA its reverse; TH, TL and ID use the
                // comparators below.
                if (sortMode == SORT_MODE_AZ) {
                    Collections.sort(favPictures);
                } else if (sortMode == SORT_MODE_ZA) {
                    Collections.sort(favPictures, Collections.reverseOrder());
                } else if (sortMode == SORT_MODE_TH) {
                    // ascending sort according to modification time
                    Collections.sort(favPictures, new Comparator<CategoryPicture>() {
                        @Override
                        public int compare(CategoryPicture lhs, CategoryPicture rhs) {
                            long a = 0;
                            long b = 0;
                            String strA = new File(lhs.getPath()).getName();
                            String strB = new File(rhs.getPath()).getName();
                            File lf = null, rf = null;
                            File dir = activity.getFilesDir();
                            File[] files = dir.listFiles();
                            if (files == null)
                                return 0;
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].getName().compareTo(strA) == 0) {
                                    lf = files[i];
                                }
                                if (files[i].getName().compareTo(strB) == 0) {
                                    rf = files[i];
                                }
                            }
                            if (lf != null) {
                                a = lf.lastModified();
                            }
                            if (rf != null) {
                                b = rf.lastModified();
                            }
                            // Ascending: lhs at 1000 ms and rhs at 2000 ms gives -1, so older
                            // files come first.
                            if (a > b) {
                                return 1;
                            } else if (a < b) {
                                return -1;
                            } else {
                                return 0;
                            }

                        }
                    });
                } else if (sortMode == SORT_MODE_TL) {
                    // descending sort according to modification time
                    Collections.sort(favPictures, new Comparator<CategoryPicture>() {
                        @Override
                        public int compare(CategoryPicture lhs, CategoryPicture rhs) {
                            long a = 0;
                            long b = 0;
                            String strA = new File(lhs.getPath()).getName();
                            String strB = new File(rhs.getPath()).getName();
                            File lf = null, rf = null;
                            File dir = activity.getFilesDir();
                            File[] files = dir.listFiles();
                            if (files == null)
                                return 0;
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].getName().compareTo(strA) == 0) {
                                    lf = files[i];
                                }
                                if (files[i].getName().compareTo(strB) == 0) {
                                    rf = files[i];
                                }
                            }
                            if (lf != null) {
                                a = lf.lastModified();
                            }
                            if (rf != null) {
                                b = rf.lastModified();
                            }
                            if (a > b) {
                                return -1;
                            } else if (a < b) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                } else if (sortMode == SORT_MODE_ID) {
                    // ascending sort according to picture ID
                    Collections.sort(favPictures, (lhs, rhs) -> Integer.compare(lhs.getID(), rhs.getID())
                    );
                }

                // Clears both columns before adding fresh thumbnails; without this each refresh
                // would append duplicates.
                leftLayout.removeAllViews();
                rightLayout.removeAllViews();
                thumbnails = new ArrayList<>();
                for (int i = 0; i < favPictures.size(); i++) {
                    CategoryPicture picture = favPictures.get(i);
                    PictureThumbnail thumbnail = new PictureThumbnail(activity, activity.getAssets(), picture, FavoritesFragment.this, favIconAct, favIconPass);
                    View view = thumbnail.getThumbnailView(activity.getLayoutInflater(), leftLayout);
                    // Square cells of half the container width: a 1080 px container gives 540 by
                    // 540 px views.
                    int width = (int) (FavoritesFragment.this.container.getWidth() * 0.5);
                    int height = (int) (FavoritesFragment.this.container.getWidth() * 0.5);
                    view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    // Alternates columns by index, so pictures 0, 2, 4 go left and 1, 3 go right,
                    // reading row by row.
                    if (i % 2 == 0) {
                        leftLayout.addView(view);
                    } else {
                        rightLayout.addView(view);
                    }
                    thumbnails.add(thumbnail);
                }
                // Runs inside the same runnable so the adapter always receives the list just
                // built.
                initPictureAdapter();
            }
        });

        setChecked(null);
    }

    private PictureThumbnailAdapter pictureAdapter;
    private RecyclerView pictureRV;

    /**
     * Creates the adapter and a two-column grid the first time, and later only swaps in the new
     * list. The device read-ID notification is registered again on every call and just asks the
     * adapter to redraw.
     */
    private void initPictureAdapter() {
        if (pictureAdapter == null) {
            pictureAdapter = new PictureThumbnailAdapter(getActivity(), favPictures, this);
            pictureRV.setAdapter(pictureAdapter);
            pictureRV.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2));
            pictureRV.setHasFixedSize(true);
        } else {
            pictureAdapter.setPictureList(favPictures);
            pictureAdapter.notifyList();
        }
        device.readIdPictureNotification(id -> pictureAdapter.notifyList());
    }

    @Override
    public void tryToFavorite(CategoryPicture picture) {
        App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.favorited));
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();
        favorites.addToFavorites(picture);
        updateFavorites(s);
    }

    @Override
    public void tryToUnfavorite(CategoryPicture picture) {
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();
        startUnfavDialog(picture);
    }

    private void startUnfavDialog(CategoryPicture picture) {
        App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.unfavorited));
        favorites.removeFromFavorites(picture);
        updateFavorites(s);
    }

    @Override
    public void tryToErase(CategoryPicture picture1) {
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();

        if (!picture1.isPersistent()) {
            eraseNonPersistent(picture1);
            flagOpcompleted = true;
            return;
        }

        int iddev = 0;
        // Device ID layout: bits 12 and 13 hold the header prefix, the low bits the picture ID.
        // Prefix 2 and ID 5 give 0x2000 | 5 = 0x2005 (8197). The 0x3000 mask drops any prefix bits
        // above bit 13.
        iddev = iddev | ((picture1.getHeaderPrefix() << 12) & 0x3000);
        iddev = iddev | picture1.getID();
        if (device.rxIsConnected()) {
            int finalIddev = iddev;
            // The callback reports the erased ID; 0 means nothing to drop, otherwise the ID leaves
            // the synchronized set and the grid refreshes through deviceResynchronized.
            device.eraseRxPictById(finalIddev, id -> {
                        if (id != 0) {
                            device.removeFromSynchronized(id);
                            deviceResynchronized(device.getSynchronizedPictures());
                            App.Companion.viewToast(activity, "\"" + picture1.getName() + "\" " + activity.getString(R.string.removed));
                        }
                    }
            );
        } else {
            App.Companion.viewToast(activity, R.string.device_not_connected);
            // Starts a reconnect attempt; the erase is not retried afterwards.
            deviceConnect();
        }
        // Completion code 2 is recorded for both branches once the request has been issued, not
        // when the callback answers.
        codeCompleted = 2;
        flagOpcompleted = true;
    }

    /**
     * Asks where to delete a non-persistent picture from: the phone copy, the device copy, or
     * both. The device option is available and pre-checked only when the connector reports a
     * connection and the picture is synchronized.
     */
    private void eraseNonPersistent(CategoryPicture picture) {
        LinearLayout actWrDialog = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.removedialog_layout, null);
        final CheckBox fromdevice = (CheckBox) actWrDialog.findViewById(R.id.checkdelgadget);
        final CheckBox fromsmart = (CheckBox) actWrDialog.findViewById(R.id.checkdelsmart);

        if (App.Companion.getRxDeviceConnector().isConnected() && picture.isSynchronized()) {
            fromdevice.setEnabled(true);
            fromdevice.setChecked(true);
        } else {
            fromdevice.setEnabled(false);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false).setView(actWrDialog);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Phone deletion first drops the picture from favorites, then deletes it through
                // its category, then refreshes so the grid no longer shows it.
                if (fromsmart.isChecked()) {
                    //remove picture from favorites
                    if (picture.isFavorited())
                        favorites.removeFromFavorites(picture);
                    //delete picture from phone
                    picture.getCategory().deleteNonPersistent(activity, picture);
                    updateFavorites(s);
                }
                // Device deletion uses the same prefix-and-ID layout as tryToErase and falls back
                // to a reconnect attempt when the device is offline.
                if (fromdevice.isChecked()) {
                    int iddev = 0;
                    iddev = iddev | ((picture.getHeaderPrefix() << 12) & 0x3000);
                    iddev = iddev | picture.getID();
                    if (device.rxIsConnected()) {
                        int finalIddev = iddev;
                        device.eraseRxPictById(finalIddev, id -> {
                                    if (id != 0) {
                                        device.removeFromSynchronized(id);
                                        deviceResynchronized(device.getSynchronizedPictures());
                                        App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.removed));
                                    }
                                }
                        );
                    } else {
                        App.Companion.viewToast(activity, R.string.device_not_connected);
                        deviceConnect();
                    }
                    codeCompleted = 2;
                    flagOpcompleted = true;
                }
                dialog.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                codeCompleted = 0;
                flagOpcompleted = true;
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private AlertDialog progressDialog;
    private TextView progressText;
    private ProgressBar progressBar;
    private String progressPictureName;
    private int progressPictureID;

    @Override
    public void tryToView(CategoryPicture picture) {
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();
        if (device.rxIsConnected()) {
            if (device.getSynchronizedPictures().isInSynchronized(picture.getID())) {
                int iddev = 0;
                iddev = iddev | ((picture.getHeaderPrefix() << 12) & 0x3000);
                iddev = iddev | picture.getID();
                // The toast is registered as a pre-load hook before showRxPictByID, so it fires
                // when the device begins displaying.
                device.setConstBeforeLoadPicture(() -> App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.displayed)));
                device.showRxPictByID(iddev);
                device.setCurrentPicture(iddev);
                flagOpcompleted = true;
                codeCompleted = 0;
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                View wrDialog = this.activity.getLayoutInflater().inflate(R.layout.wrpicture_layout, null);
                alertDialogBuilder.setCancelable(false).setView(wrDialog);
                progressText = (TextView) wrDialog.findViewById(R.id.progressText);
                progressBar = (ProgressBar) wrDialog.findViewById(R.id.progressBar);
                // Name and ID are kept in fields because the progress and completion callbacks
                // read them later, possibly on another thread.
                progressPictureName = picture.getName();
                progressPictureID = picture.getID();
                progressDialog = alertDialogBuilder.create();
                progressDialog.show();
                // This fragment is set as the general loader listener, while the upload below
                // reports through its own anonymous listener.
                device.setPictureLoaderInterface(FavoritesFragment.this);
                byte[] pictureData = picture.getData(activity, activity.getAssets());
                // Same prefix-and-ID layout as elsewhere but without the 0x3000 mask, so prefix
                // bits above bit 13 are kept.
                final int id = picture.getHeaderPrefix() << 12 | picture.getID();
                device.tryRxToLoadPicture(pictureData, id, picture.isGIF(), picture.getGifSize(), new PictureLoaderInterface() {
                    @Override
                    public void progressLoading(int i) {
                        rxProgressLoading(i);
                    }

                    @Override
                    public void loadingCompleted(int code) {
                        if (FavoritesFragment.this.progressDialog != null)
                            activity.runOnUiThread(() -> progressDialog.dismiss());
                        // A non-zero code means failure: the error dialog's OK button asks the
                        // device to reconnect. Code 0 records the picture as synchronized and
                        // current, then turns the screen on with an empty callback.
                        if (code != 0) {
                            activity.runOnUiThread(() -> {
                                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                alert.setTitle("Error").setMessage("An error occured during of picture loading.").setCancelable(false).setPositiveButton("OK", (dialog, which) -> {
                                    device.rxReconnectDevice();
                                    dialog.cancel();
                                });
                                final AlertDialog dialog = alert.create();
                                dialog.show();
                            });
                        } else {
                            device.addToSynchronized(progressPictureID);
                            device.setCurrentPicture(progressPictureID);
                            device.turnRxScreenOn(() -> {
                            });
                            updateFavorites(s);
                            activity.runOnUiThread(() -> App.Companion.viewToast(activity, "\"" + picture.getName() + "\" " + activity.getString(R.string.uploaded)));
                            Logger.INSTANCE.w("Loading completed " + progressPictureID + " is sync:" + device.getSynchronizedPictures().isInSynchronized(progressPictureID));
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
     * Reconnects to the device stored for the connector's current BLE device. Both listener
     * methods are empty, so failures are silent, and a NullPointerException raised anywhere in the
     * lookup or call is swallowed.
     */
    private void deviceConnect() {
        try {
            device.connectToRxBleDevice(App.Companion.getDatabase().getPersistentDeviceByID(App.Companion.getRxDeviceConnector().getRxBleDevice()), new RxConnectorListener() {
                @Override
                public void errorConnectDevice(String message) {
                }

                @Override
                public void stopConnectedDevice(BLEDevice device) {
                }
            });
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Updates the progress text and bar on the UI thread; skipped unless a progress dialog and its
     * views have been created.
     */
    public void rxProgressLoading(int i) {
        if (progressDialog != null && progressBar != null && progressText != null) {
            activity.runOnUiThread(() -> {
                // Example: picture "Cat" at 40 gives the two-line text "Cat" and "loading : 40%".
                progressText.setText(progressPictureName + "\nloading : " + i + "%");
                progressBar.setProgress(i);
            });
        }
    }

    @Override
    public void tryToPaint(CategoryPicture picture) {
        pictureAdapter.setSelectMode(1);
        removeAllSubmenus();
        listener.paintSelectedWithPicture(picture);
    }

    @Override
    public void viewNotifMaxItem() {
        App.Companion.viewToast(activity, R.string.maximum_10_items);
    }

    @Override
    public void setChecked(CategoryPicture e) {
        if (selectMode == 0) {
            if (e != null) {
                for (PictureThumbnail picture : thumbnails) {
                    if (picture.getPictureID() == e.getID()) {
                        picture.setChecked(!picture.isChecked());
                    } else {
                        picture.setChecked(false);
                    }
                }
            }
        } else {
            // Counts selected pictures in the adapter to choose the title and the favorite button
            // icon; zero selected disables all three action buttons.
            int count = 0;
            for (CategoryPicture picture : pictureAdapter.getPictureList()) {
                if (picture.isSelected()) {
                    count++;
                }
            }
            selfav.setImageResource((count == 0) ? R.drawable.ic_star_yellow_inactive : R.drawable.ic_star_yellow_active);
            if (count == 0) {
                titlebar.setText(R.string.gallery);
                selfav.setClickable(false);
                selfav.setSelected(false);
                seleye.setClickable(false);
                seleye.setSelected(false);
                selgarb.setClickable(false);
                selgarb.setSelected(false);
            } else {
                if (count == 1) {
                    titlebar.setText("selected " + 1 + " item");
                    selfav.setClickable(true);
                    selfav.setSelected(true);
                } else {
                    titlebar.setText("selected " + count + " items");
                    selfav.setClickable(true);
                    selfav.setSelected(true);
                }
                // The flag a is true if any selected picture is unsynchronized, d if any is
                // synchronized. View needs a connection and a to have something to upload; erase
                // needs d. Example: three selected, two synchronized, one not, gives title
                // "selected 3 items" with view and erase both enabled while connected.
                boolean a = false;
                boolean d = false;
                for (CategoryPicture mPicture : pictureAdapter.getSelectedList()) {
                    if (!a && !mPicture.isSynchronized()) {
                        a = true;
                    }
                    if (!d && mPicture.isSynchronized()) {
                        d = true;
                    }
                }

                seleye.setClickable((App.Companion.getRxDeviceConnector().isConnected()) && a);
                seleye.setSelected((App.Companion.getRxDeviceConnector().isConnected()) && a);
                selgarb.setClickable(d);
                selgarb.setSelected(d);
            }
        }
    }

    private Button sortaz;

    @Override
    public int getSelectMode() {
        return selectMode;
    }

    private static final int SELECT_MODE_SINGLE = 0;
    private static final int SELECT_MODE_MULTI = 1;
    /**
     * 0 is single mode, 1 is multi-select mode; removeAllSubmenus always resets it to 0 and the
     * adapter is kept in step.
     */
    private int selectMode = SELECT_MODE_SINGLE;
    private TabLayout tabLayout;


    /**
     * Tab positions
     */
    private static final int CATEGORY_MODE = 0;
    /**
     * Tab indexes; initTabLayout selects FAVORITIES_MODE, so the layout must provide at least
     * three tabs.
     */
    private static final int DRAWING_MODE = 1;
    private static final int FAVORITIES_MODE = 2;
    /**
     * Static collaborators shared by every instance; a later newInstance call replaces them for
     * existing fragments too.
     */
    private static Favorites favorites;
    private static PersistentAssetStorage storage;

    private static AppCompatActivity activity;
    private static FenvevoDevice device;
    private static CategoriesFragment.Listener listener;

    /**
     * Stores the collaborators in static fields before creating the fragment, since no arguments
     * bundle is used.
     */
    public static FavoritesFragment newInstance(AppCompatActivity activity,
                                                PersistentAssetStorage storage,
                                                Favorites favorites,
                                                FenvevoDevice device,
                                                CategoriesFragment.Listener listener) {
        FavoritesFragment.activity = activity;
        FavoritesFragment.storage = storage;
        FavoritesFragment.favorites = favorites;
        FavoritesFragment.device = device;
        FavoritesFragment.listener = listener;
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        initComponents(view, this.container);

        return view;
    }

    /**
     * Binds the views and click handlers, then runs the first refresh with an empty filter. That
     * refresh builds the adapter, which removeAllSubmenus and the select handlers rely on.
     */
    private void initComponents(View view, ViewGroup container) {
        titlebar = (TextView) view.findViewById(R.id.titlebar);
        favFrame = (FrameLayout) view.findViewById(R.id.fav_frame);

        submenu = (ImageButton) view.findViewById(R.id.favsubmenu);

        submenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
                // The dialog offers select mode, which shows the selection toolbar and redraws it
                // via setChecked(null), and sort mode, whose dialog offers name A to Z, name Z to
                // A and ID order.
                SelectModeDrawingsDialog dialog = new SelectModeDrawingsDialog(new SelectModeDrawingsDialog.SelectModeListener() {
                    @Override
                    public void selectModeClick() {
                        removeAllSubmenus();
                        selectSub.setVisibility(View.VISIBLE);
                        selectMode = 1;
                        pictureAdapter.setSelectMode(selectMode);
                        setChecked(null);
                    }

                    @Override
                    public void sortModeClick() {
                        removeAllSubmenus();
                        SortMenuDialog dialog = new SortMenuDialog(new SortMenuDialog.OnSortItemListener() {
                            @Override
                            public void onNameAZClick() {
                                sortMode = SORT_MODE_AZ;
                                updateFavorites(s);
                            }

                            @Override
                            public void onNameZAClick() {
                                sortMode = SORT_MODE_ZA;
                                updateFavorites(s);
                            }

                            @Override
                            public void onIdClick() {
                                sortMode = SORT_MODE_ID;
                                updateFavorites(s);
                            }
                        });
                        dialog.show(activity.getSupportFragmentManager(), "");
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "");

            }
        });


        mainSub = (LinearLayout) view.findViewById(R.id.submenu);
        sortSub = (LinearLayout) view.findViewById(R.id.sortsubmenu);
        selectSub = (LinearLayout) view.findViewById(R.id.selectsubmenu);
        mainSub.setVisibility(View.GONE);
        sortSub.setVisibility(View.GONE);
        selectSub.setVisibility(View.GONE);


        select = (Button) view.findViewById(R.id.select_button);
        sort = (Button) view.findViewById(R.id.sort_button);
        csl1 = (Button) view.findViewById(R.id.csl1_button);
        sortaz = (Button) view.findViewById(R.id.sortaz);
        sortza = (Button) view.findViewById(R.id.sortza);
        sorttl = (Button) view.findViewById(R.id.sortnewest);
        sortth = (Button) view.findViewById(R.id.sortlatest);
        // File-time sorting is offered only when at least one favorite is non-persistent.
        if (!listHasNonpersistent()) {
            sorttl.setVisibility(View.GONE);
            sortth.setVisibility(View.GONE);
        }
        csl2 = (Button) view.findViewById(R.id.csl2_button);
        seleye = (ImageButton) view.findViewById(R.id.favselview);
        selgarb = (ImageButton) view.findViewById(R.id.favselgarb);
        selfav = (ImageButton) view.findViewById(R.id.favselfav);
        selok = (Button) view.findViewById(R.id.favselok);

        pictureRV = (RecyclerView) view.findViewById(R.id.imageRV);

        // Enters multi-select mode; unlike the dialog path, the title and toolbar icons are not
        // recomputed here.
        select.setOnClickListener(v -> {
            removeAllSubmenus();
            selectSub.setVisibility(View.VISIBLE);
            selectMode = 1;
            pictureAdapter.setSelectMode(selectMode);
        });

        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
                sortSub.setVisibility(View.VISIBLE);
            }
        });

        csl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
            }
        });

        sortaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = SORT_MODE_AZ;
                updateFavorites(s);
            }
        });

        sortza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = SORT_MODE_ZA;
                updateFavorites(s);
            }
        });

        sorttl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = SORT_MODE_TL;
                updateFavorites(s);
            }
        });

        sortth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = SORT_MODE_TH;
                updateFavorites(s);
            }
        });

        csl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllSubmenus();
            }
        });

        selgarb.setOnClickListener(v -> tryToEraseSelected());
        seleye.setOnClickListener(v -> tryToViewSelected());
        // Leaving selection clears the selected flag on each thumbnail and restores the gallery
        // title.
        selok.setOnClickListener(v -> {
            removeAllSubmenus();
            titlebar.setText(R.string.gallery);
            for (PictureThumbnail picture : thumbnails) {
                picture.setSelected(false);
            }
        });
        // Does nothing when nothing is selected; otherwise unfavorites every selected picture.
        selfav.setOnClickListener(v -> {
            if (pictureAdapter.getSelectedList().size() == 0) {
                return;
            }
            unfavoriteSelected();
            titlebar.setText(R.string.gallery);
        });

        leftLayout = (LinearLayout) view.findViewById(R.id.favleftpanel);
        rightLayout = (LinearLayout) view.findViewById(R.id.favrightpanel);

        this.favIconAct = BitmapFactory.decodeResource(activity.getResources(), R.drawable.faviconact);
        this.favIconPass = BitmapFactory.decodeResource(activity.getResources(), R.drawable.faviconpass);

        thumbnails = new ArrayList<>();
        s = "";
        updateFavorites(s);

        searchView = (SearchView) view.findViewById(R.id.favsort);
        // Typing and submitting both store the text and refresh; null is treated as an empty
        // query, and submit also hides the keyboard by clearing focus.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                if (text == null) {
                    text = "";
                }
                s = text;
                updateFavorites(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                if (text == null) {
                    text = "";
                }
                searchView.clearFocus();
                s = text;
                updateFavorites(s);
                return true;
            }

        });
        initTabLayout(view);
    }

    private void initTabLayout(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.favoritesTabLayout);

        // Marks the favorites tab before the listener is added, so this initial selection does not
        // trigger a tab callback.
        tabLayout.getTabAt(FAVORITIES_MODE).select();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the catalog and drawings tabs are forwarded; reselecting favorites does
                // nothing.
                switch (tab.getPosition()) {
                    case CATEGORY_MODE:
                        if (listener != null) listener.catalogSelected();
                        break;
                    case DRAWING_MODE:
                        if (listener != null) listener.drawingsSelected();
                        break;
                    case FAVORITIES_MODE:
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (device != null) {
            device.setSynchronizedInterface(FavoritesFragment.this);
        }
        if (device != null) {
            device.addDeviceConnectionInterface(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (device != null) {
            device.removeDeviceConnectionInterface(this);
        }
        if (pictureAdapter != null) {
            List<CategoryPicture> pictures = new ArrayList<>();
            for (CategoryPicture picture : pictureAdapter.getPictureList()) {
                CategoryPicture picture1 = new CategoryPicture(picture);
                picture1.setSelected(false);
                picture1.setChecked(false);
                pictures.add(picture1);
            }
            pictureAdapter.setPictureList(pictures);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void progressLoading(int i) {
        if (progressDialog != null && progressBar != null && progressText != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(progressPictureName + "\nloading : " + i + "%");
                    progressBar.setProgress(i);
                    progressText.postInvalidate();
                    progressBar.postInvalidate();
                }
            });
        }
    }

    @Override
    public void loadingCompleted(int code) {
        if (progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
            if (code != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert.setTitle("Error").setMessage("An error occured during of picture loading.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = alert.create();
                        dialog.show();
                    }
                });
            } else {
                device.addToSynchronized(progressPictureID);
                device.setCurrentPicture(progressPictureID);
                device.sendScreenMode(device.readScreenMode());
                updateFavorites(s);
            }
        }
        FavoritesFragment.codeCompleted = code;
        FavoritesFragment.flagOpcompleted = true;
    }

    @Override
    public void deviceResynchronized(SynchronizedPictures picturesId) {
        updateFavorites(s);
    }

    @Override
    public void deviceConnected() {
        updateFavorites(s);
    }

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
     * Hides every submenu and returns to single mode; needs pictureAdapter, which the first
     * updateFavorites call creates.
     */
    public void removeAllSubmenus() {
        mainSub.setVisibility(View.GONE);
        sortSub.setVisibility(View.GONE);
        selectSub.setVisibility(View.GONE);
        selectMode = 0;
        pictureAdapter.setSelectMode(selectMode);
    }

    /**
     * Collects selected pictures from the thumbnail objects rather than from the adapter.
     */
    private ArrayList<CategoryPicture> getSelectedList() {
        ArrayList<CategoryPicture> list = new ArrayList<>();
        for (PictureThumbnail picture : thumbnails)
            if (picture.isSelected()) {
                list.add(picture.getPicture());
            }
        return list;
    }

    private static ArrayList<CategoryPicture> selectedList;
    /**
     * Last operation's result code and completion flag, static so they are shared by all
     * instances.
     */
    private static int codeCompleted = 0;
    private static boolean flagOpcompleted = false;

    /**
     * Uploads every selected picture not yet synchronized in one multi-write with a single
     * progress dialog. If all selected pictures are already synchronized, only the first one is
     * shown on the device; an empty selection does nothing.
     */
    public void tryToViewSelected() {
        selectedList = (ArrayList<CategoryPicture>) pictureAdapter.getSelectedList();
        ArrayList<CategoryPicture> pictures = new ArrayList<>();
        for (CategoryPicture item : selectedList) {
            if (!device.getSynchronizedPictures().isInSynchronized(item.getID())) {
                pictures.add(item);
            }
        }
        if (pictures.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            View wrDialog = activity.getLayoutInflater().inflate(R.layout.wrpicture_layout, null);
            alertDialogBuilder.setCancelable(false).setView(wrDialog);
            progressText = (TextView) wrDialog.findViewById(R.id.progressText);
            progressBar = (ProgressBar) wrDialog.findViewById(R.id.progressBar);
            // The first selected picture names the dialog initially; each progress callback then
            // replaces the name with the current stage name.
            progressPictureName = selectedList.get(0).getName();
            progressPictureID = selectedList.get(0).getID();
            progressDialog = alertDialogBuilder.create();
            progressDialog.show();
            device.multiWritePictures(pictures, this.activity, new MultiPictureLoaderListener() {
                @Override
                public void progressLoading(int i, String stageName) {
                    rxProgressLoading(i);
                    progressPictureName = stageName;
                }

                @Override
                public void loadingComplete() {
                    if (FavoritesFragment.this.progressDialog != null) {
                        activity.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            titlebar.setText(R.string.gallery);
                        });
                    }
                    device.turnRxScreenOn(() -> {
                    });
                    Logger.INSTANCE.w("Loading completed " + progressPictureID + " is sync:" + device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                    // Refreshes with an empty filter rather than the stored search text, so the
                    // grid shows all favorites while the search text field is kept.
                    updateFavorites("");
                    App.Companion.viewToast(activity, R.string.uploaded);
                }

                @Override
                public void loadingStageComplete(CategoryPicture picture) {
                    device.addToSynchronized(picture.getID());
                    device.setCurrentPicture(picture.getID());
                    Logger.INSTANCE.w("Loading completed " + progressPictureID + " is sync:" + device.getSynchronizedPictures().isInSynchronized(progressPictureID));
                }

                @Override
                public void loadingError(String error) {
                    if (FavoritesFragment.this.progressDialog != null) {
                        activity.runOnUiThread(() -> progressDialog.dismiss());
                    }
                    App.Companion.viewToast(activity, error);
                }
            });
        } else if (selectedList.size() > 0) {
            tryToView(selectedList.get(0));
        }
    }

    /**
     * Erases the adapter's selected pictures from the device behind a progress dialog. An empty
     * selection returns at once, and when the device is not connected nothing is done.
     */
    public void tryToEraseSelected() {
        if (pictureAdapter.getSelectedList().size() <= 0) {
            return;
        }
        if (device.rxIsConnected()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            View wrDialog = activity.getLayoutInflater().inflate(R.layout.progress_layout, null);
            alertDialogBuilder.setCancelable(false).setView(wrDialog);
            progressDialog = alertDialogBuilder.create();
            progressDialog.show();
            device.eraseArrayPic(pictureAdapter.getSelectedList(), new RxEraseArrayPicListener() {
                @Override
                public void deleteItemComplete(CategoryPicture idEraser) {
                    titlebar.setText(R.string.gallery);
                    removeAllSubmenus();
                    device.removeFromSynchronized(idEraser.getID());
                    deviceResynchronized(device.getSynchronizedPictures());
                    updateFavorites(s);
                    App.Companion.viewToast(activity, R.string.removed);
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
     * Removes each selected picture from favorites, then refreshes once and leaves multi-select
     * mode.
     */
    public void unfavoriteSelected() {
        for (CategoryPicture picture : pictureAdapter.getSelectedList())
            favorites.removeFromFavorites(picture);
        updateFavorites(s);
        removeAllSubmenus();
    }

    /**
     * False for a missing or empty favorites list; true as soon as any favorite is not persistent.
     */
    public boolean listHasNonpersistent() {
        if (favorites == null || favorites.getFavorites() == null || favorites.getFavorites().size() <= 0) {
            return false;
        }
        for (CategoryPicture picture : favorites.getFavorites()) {
            if (!picture.isPersistent()) {
                return true;
            }
        }
        return false;
    }
}
