/*
 * Shows a dashboard for one Bluetooth device. The header shows the device name, battery,
 * brightness, picture count, firmware version and the picture now on the device. Below it sits a
 * three-column grid of favorites, uploaded pictures, action buttons and paired devices. The
 * DashboardFragmentView overrides (settingsUpdate, updateComponents, updateData,
 * setCurrentPicture) are the presenter-facing entry points, and grid taps come back through
 * DashboardItemClickListener to be forwarded to the host listener or sent to the device. Shared
 * dependencies sit in the companion object and must be set through newInstance before any instance
 * is used. Multi-frame pictures are animated by a main-thread coroutine that runs until disconnect
 * or cancellation.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.DashboardAdapter
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.DashboardItemClickListener
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType.ActionButtonItemType
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType.FavoritesImagesItemType
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType.ItemType
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType.PairedDevicesItemType
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType.UploadedImagesItemType
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase
import com.fenvevo.fenvevo2.bluetooth.BLEDevice
import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector
import com.fenvevo.fenvevo2.category.CategoryPicture
import com.fenvevo.fenvevo2.category.Favorites
import com.fenvevo.fenvevo2.category.PersistentAssetStorage
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.dialogs.ChooseActionPairedDeviceDialog
import com.fenvevo.fenvevo2.model.SettingsDevice
import com.fenvevo.fenvevo2.utils.Logger

import io.reactivex.disposables.Disposable

import java.io.IOException
import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import moxy.MvpAppCompatFragment
import moxy.presenter.InjectPresenter

/**
 * Every instance reads storage, device, favorites and the host listener from the companion object,
 * so all dashboards created in one process share whatever the latest newInstance call stored.
 */
class DashboardFragment : MvpAppCompatFragment(), DashboardFragmentView, DashboardItemClickListener {

    /**
     * Moxy injects the presenter before the view exists, which lets onViewCreated call scanDevices
     * right after binding the views.
     */
    @InjectPresenter
    lateinit var presenter: DashboardFragmentPresenter

    private lateinit var deviceSettingsLayout: LinearLayout
    private lateinit var disconnectLayout: LinearLayout
    /**
     * Marked internal rather than private, like powerButton, batteryLvlText, powerOn and the
     * battery and power-button fields below, so that same-module classes built with this fragment
     * (PowerButtonClickListener, PictureLoadCallback, DashboardFragmentBatteryLevelRunnable) can
     * use them.
     */
    internal lateinit var pictureImage: ImageView
    internal lateinit var powerButton: ImageView
    private lateinit var deviceNameText: TextView
    internal lateinit var batteryLvlText: TextView
    private lateinit var numDrawingsText: TextView
    private lateinit var brightnessLvlText: TextView
    private lateinit var versionText: TextView
    private lateinit var brightnessLvlLayout: LinearLayout
    private lateinit var bottomFenvevoLayout: LinearLayout
    private lateinit var numDrawingsLayout: LinearLayout

    private lateinit var scrollView: NestedScrollView

    /**
     * Zero means the panel's full height has not been captured yet. The scroll listener fills it
     * from layoutParams.height on its first event and keeps it as the height to restore.
     */
    private var maxHeightBottomFenvevoLayout: Int = 0

    private var gifDisposable: Disposable? = null

    private lateinit var itemDashboardRV: RecyclerView
    private var dashboardAdapter: DashboardAdapter? = null
    /**
     * Rebuilt on every updateData call and then wrapped in a new DashboardAdapter.
     */
    private var listItem: List<ItemType>? = null
    /**
     * Null until the first getSynchroPicturesList call. After that the same list object is cleared
     * and refilled.
     */
    private var synchroPictures: ArrayList<CategoryPicture>? = null
    /**
     * False means the device screen is off: the power icon switches to the "pass" drawable and the
     * picture is dimmed to 0.4 alpha. onResume sets it from rxDeviceConnector.isTurnOn.
     */
    internal var powerOn = true
    /**
     * Loop condition of the GIF coroutine. Each pass of the loop overwrites it with the current
     * connection state.
     */
    private var runGifDevice: Boolean = false

    /**
     * Last settings received in settingsUpdate. setCurrentPicture falls back to its picture count
     * when the presenter holds no device.
     */
    private var settings: SettingsDevice? = null

    /**
     * Both battery-check fields are reset in onResume just before the battery-check thread starts.
     * startCheckBattery is cleared in onDestroyView.
     */
    internal var startCheckBattery = true
    internal var secondsCheckBattery: Int = 0
    /**
     * Handle of the running GIF loop, so stopGifAnimation can cancel it.
     */
    private var gifAnimationJob: Job? = null

    /**
     * Created in initComponents on the calling thread's looper. onStop removes powerButtonRunnable
     * from it if still pending.
     */
    internal var powerButtonHandler: Handler? = null
    internal lateinit var powerButtonRunnable: Runnable

    /**
     * Host-side navigation callbacks, supplied through newInstance. onActionButtonItemClick and
     * the other click handlers forward grid taps to it.
     */
    interface DashboardFragmentControlListener {

        fun onSettingsClick()

        fun onUploadedPicturesClick()

        fun startDeviceFragmentFromDashboardFragment(delay: Int)

        fun onEditorClick()

        fun onMyDrawingsClick()

        fun onGameClick()

        fun onTickerClick()

        fun onFaqClick()

        fun onRateClick()

        fun onVoiceClick()

        fun onMyAccountClick()

        fun onGenerateQRClick()

        fun onCreateGifClick()

        fun onBuyClick()

        fun onBrightnessClick()

        fun onConnectClick(bleDevice: BLEDevice)
    }

    /**
     * Both are taken from the App object when the fragment is constructed, so they are the same
     * objects the rest of the app uses.
     */
    internal val rxDeviceConnector: RxDeviceConnector = App.rxDeviceConnector
    internal val database: BLEDatabase = App.database

    companion object {

        internal val TAG = DashboardFragment::class.simpleName
        /**
         * 5 × 60 × 1000 = 300 000, which is five minutes if read as milliseconds.
         */
        internal const val TIMEOUT_CHECK_BATTERY_LVL = 5 * 60 * 1000

        /**
         * Static holders filled only by newInstance. Reading any of them before that call throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var mActivity: AppCompatActivity
        private lateinit var storage: PersistentAssetStorage
        internal lateinit var device: FenvevoDevice
        private lateinit var favorites: Favorites
        internal lateinit var dashboardControlListener: DashboardFragmentControlListener

        /**
         * Stores the dependencies statically and returns a fresh fragment carrying no arguments,
         * so a fragment recreated without this call relies on values left by an earlier call.
         */
        fun newInstance(activity: AppCompatActivity, storage: PersistentAssetStorage, device: FenvevoDevice, favorites: Favorites, dashboardControlListener: DashboardFragmentControlListener): DashboardFragment {
            Log.e(TAG, "newInstance:")

            Companion.mActivity = activity
            Companion.storage = storage
            Companion.device = device
            Companion.favorites = favorites
            Companion.dashboardControlListener = dashboardControlListener

            return DashboardFragment()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)
        Log.e(TAG, "onCreateView:")
        return view
    }

    /**
     * Every lateinit view is bound here, before any path that reaches initComponents or
     * updateComponents, since those touch the views unconditionally.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e(TAG, "onViewCreated:")
        pictureImage = view.findViewById(R.id.pictureImage)
        deviceNameText = view.findViewById(R.id.deviceNameText)
        versionText = view.findViewById(R.id.versionText)
        powerButton = view.findViewById(R.id.powerButton)
        disconnectLayout = view.findViewById(R.id.disconnectLayout)
        deviceSettingsLayout = view.findViewById(R.id.deviceSettingsLayout)
        bottomFenvevoLayout = view.findViewById(R.id.bottomFenvevoLayout)
        numDrawingsLayout = view.findViewById(R.id.numDrawingsLayout)
        brightnessLvlLayout = view.findViewById(R.id.brightnessLvlLayout)
        batteryLvlText = view.findViewById(R.id.batteryLvlText)
        numDrawingsText = view.findViewById(R.id.numDrawingsText)
        brightnessLvlText = view.findViewById(R.id.brightnessLvlText)
        itemDashboardRV = view.findViewById(R.id.itemDashboardRV)
        scrollView = view.findViewById(R.id.scrollView)
        presenter.scanDevices()
    }

    /**
     * Builds the grid in display order. With three columns, the two full-width picture rows come
     * first, then nine buttons fill exactly three rows, then paired devices takes a full row, and
     * the last three buttons fill one row. Needs the fragment attached, because of activity!!.
     */
    private fun createItemTypeForAdapter(): List<ItemType> {
        val result = ArrayList<ItemType>()

        val display = activity!!.windowManager.defaultDisplay
        val favoritePictures = favorites.favorites

        result.add(FavoritesImagesItemType(display, R.drawable.ic_favorite_white_16, R.string.favorites_images, favoritePictures, this))
        // Needs synchroPictures to be filled first, which updateData does by calling
        // getSynchroPicturesList before this method.
        result.add(UploadedImagesItemType(display, R.drawable.ic_catalog_white_16, R.string.uploaded_images, synchroPictures!!, this))

        result.add(ActionButtonItemType(display, ItemType.VOICE_ITEM_TYPE, R.drawable.ic_voice_white, R.string.voice_control, this))
        result.add(ActionButtonItemType(display, ItemType.TICKER_ITEM_TYPE, R.drawable.text_icon_inactive, R.string.ticker, this))
        result.add(ActionButtonItemType(display, ItemType.GENERATE_QR_ITEM_TYPE, R.drawable.qr_icon_inactive, R.string.generate_qr, this))
        result.add(ActionButtonItemType(display, ItemType.MY_ACCOUNT_ITEM_TYPE, R.drawable.ic_placeholder_user_white, R.string.my_account, this))
        result.add(ActionButtonItemType(display, ItemType.EDITOR_ITEM_TYPE, R.drawable.ic_editor_white, R.string.paint, this))
        result.add(ActionButtonItemType(display, ItemType.CREATE_GIF_ITEM_TYPE, R.drawable.ic_gif_frame_white_30, R.string.create_gif, this))
        result.add(ActionButtonItemType(display, ItemType.GAME_ITEM_TYPE, R.drawable.ic_gamepad_white, R.string.game, this))
        result.add(ActionButtonItemType(display, ItemType.MY_DRAWINGS_ITEM_TYPE, R.drawable.ic_catalog_white, R.string.my_drawings, this))
        result.add(ActionButtonItemType(display, ItemType.SETTINGS_ITEM_TYPE, R.drawable.ic_set_icon_white, R.string.action_settings, this))

        result.add(PairedDevicesItemType(display, R.drawable.ic_devices_white_16, R.string.paired_devices, database, this))

        result.add(ActionButtonItemType(display, ItemType.FAQ_ITEM_TYPE, R.drawable.ic_communication_white, R.string.faq, this))
        result.add(ActionButtonItemType(display, ItemType.BUY_ITEM_TYPE, R.drawable.ic_buy_white, R.string.buy_fenvevo, this))
        result.add(ActionButtonItemType(display, ItemType.RATE_ITEM_TYPE, R.drawable.ic_rate_us_white_30, R.string.rate_us, this))

        return result
    }

    /**
     * Wires the header's listeners and draws it from the current connection state. It ends in
     * updateComponents, so calling it also refreshes visibility and power state.
     */
    fun initComponents() {
        val isConnect = rxDeviceConnector.isConnected

        Log.e(TAG, "initComponents: connect $isConnect")

        // A new Handler and Runnable replace the previous ones on each call. The runnable only
        // makes the power button clickable again.
        powerButtonHandler = Handler()
        powerButtonRunnable = Runnable { powerButton.isClickable = true }

        // The dimmed look applies only when connected and powerOn is false. When disconnected, the
        // header always shows the normal icon at full opacity.
        if (!powerOn && rxDeviceConnector.isConnected) {
            powerButton.setImageResource(R.drawable.ic_power_button_pass)
            pictureImage.alpha = 0.4f
        } else {
            powerButton.setImageResource(R.drawable.ic_power_button)
            pictureImage.alpha = 1f
        }

        powerButton.setOnClickListener(PowerButtonClickListener(this))

        disconnectLayout.setOnClickListener(SettingsClickListener)

        // Opens the uploaded-pictures screen only when at least one synchronized picture exists.
        // An empty or unset list makes the tap do nothing.
        numDrawingsLayout.setOnClickListener {
            if (synchroPictures != null && synchroPictures!!.size > 0) {
                dashboardControlListener.onUploadedPicturesClick()
            }
        }

        brightnessLvlLayout.setOnClickListener(BrightnessClickListener)
        // Shows the app's version name while connected. settingsUpdate later replaces it with the
        // firmware version.
        versionText.text = if (isConnect)
            getString(R.string.version) + " " + getString(R.string.version_name)
        else
            getString(R.string.device_information_not_available)

        // Shrinks the bottom device panel while the list is scrolled
        scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            val layoutParams: ViewGroup.LayoutParams = bottomFenvevoLayout.layoutParams
            // Captured once. Later events then compare against the original height rather than the
            // shrunken one.
            if (maxHeightBottomFenvevoLayout == 0) maxHeightBottomFenvevoLayout = layoutParams.height
            if (rxDeviceConnector.isConnected) {
                // Height tracks the scroll offset. With a full height of 300, scrollY 120 gives
                // 180, scrollY 400 collapses the panel to 0, and scrollY 0 restores 300.
                if (scrollY in 1..maxHeightBottomFenvevoLayout) {
                    // Resizes only while the measured height is within 0..full height.
                    if (maxHeightBottomFenvevoLayout >= bottomFenvevoLayout.height && bottomFenvevoLayout.height >= 0) {
                        layoutParams.height = maxHeightBottomFenvevoLayout - scrollY
                        bottomFenvevoLayout.layoutParams = layoutParams
                    }
                } else {
                    if (scrollY > maxHeightBottomFenvevoLayout) {
                        layoutParams.height = 0
                        bottomFenvevoLayout.layoutParams = layoutParams
                    } else if (scrollY == 0) {
                        layoutParams.height = maxHeightBottomFenvevoLayout
                        bottomFenvevoLayout.layoutParams = layoutParams
                    }
                }

            } else {
                // While disconnected, the panel is always held at full height whatever the scroll
                // position.
                layoutParams.height = maxHeightBottomFenvevoLayout
                bottomFenvevoLayout.layoutParams = layoutParams
            }
            bottomFenvevoLayout
        }

        updateComponents(isConnect)
    }

    /**
     * Attaches a three-column grid. Paired devices, uploaded images and favorites span all three
     * columns, and every other item takes one.
     */
    private fun initItemDashboardRV() {
        dashboardAdapter = if (listItem != null) DashboardAdapter(listItem!!) else null
        val manager = GridLayoutManager(activity, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemType = dashboardAdapter!!.listItemType[position].getItemViewType()

                return if (itemType == ItemType.PAIRED_DEVICES_ITEM_TYPE || itemType == ItemType.UPLOADED_IMAGES_ITEM_TYPE || itemType == ItemType.FAVORITES_IMAGES_ITEM_TYPE)
                    3
                else
                    1
            }
        }
        itemDashboardRV.adapter = dashboardAdapter
        itemDashboardRV.layoutManager = manager
    }

    /**
     * Applies settings read from the device: it stores them, copies them into the presenter's
     * device, fills the header, then shows the device's current picture.
     */
    override fun settingsUpdate(settingsDev: SettingsDevice) {
        if (settingsDev == null) {
            Log.e(TAG, "settingsUpdate: settings null!")
            return
        }
        settings = settingsDev

        visibilityDeviceSettings(true)

        val dev = presenter.bleDevice
        if (dev != null) {
            dev.settings = settings
            presenter.bleDevice = dev
        }
        // Assumes a connection, since rxBleDevice is force-unwrapped.
        val rxBleDevice = rxDeviceConnector.rxBleDevice!!
        var deviceName = rxBleDevice.macAddress.toString()

        // Keeps the last five characters of the MAC. For example, "AA:BB:CC:DD:EE:FF" gives
        // "EE:FF", which becomes "EEFF" once the colons go, so the label reads "Device: Fenvevo
        // EEFF". A string of five characters or fewer is used whole.
        val subIndex = if (deviceName.length > 5) deviceName.length - 5 else 0

        deviceName = deviceName.substring(subIndex)
        deviceName = "Device: Fenvevo " + deviceName.replace(":", "")
        deviceNameText.text = deviceName
        versionText.text = getString(R.string.version_name)

        powerButton.visibility = View.VISIBLE
        if (!powerOn) {
            powerButton.setImageResource(R.drawable.ic_power_button_pass)
            pictureImage.alpha = 0.4f
        } else {
            powerButton.setImageResource(R.drawable.ic_power_button)
            pictureImage.alpha = 1f
        }

        // Charge and brightness are shown as percentages, and pictNumber as a plain count.
        batteryLvlText.text = settings!!.charge.toString() + "%"
        brightnessLvlText.text = settings!!.bright.toString() + "%"
        numDrawingsText.text = settings!!.pictNumber.toString()
        versionText.text = getString(R.string.version) + " " + settings!!.firmwareVersion

        // A device holding pictures shows its current one and records that id on
        // rxDeviceConnector. Otherwise the placeholder face is set, and -1000 serves as the "no
        // picture" id.
        if (settings != null && settings!!.pictNumber > 0) {
            setCurrentPicture(settings!!.currentPicture)
            rxDeviceConnector.currentPictureId = settings!!.currentPicture
        } else {
            pictureImage.setImageResource(R.drawable.ic_face_glasses)
            // With a picture count of zero, setCurrentPicture only stops any running animation and
            // returns, so the placeholder set above stays visible.
            setCurrentPicture(-1000)
        }
    }

    /**
     * Refills synchroPictures from the device's synchronized set, resolved against storage,
     * keeping category order.
     */
    private fun getSynchroPicturesList() {
        if (synchroPictures != null) synchroPictures!!.clear() else synchroPictures = ArrayList()

        val synchroCat = device.synchronizedPictures.getAsCategory(storage)
        for (i in 0 until synchroCat.picturesNum) {
            val picture = synchroCat.getPictureAtIndex(i)
            synchroPictures!!.add(picture)
        }
    }

    /**
     * Shows a picture by id in the header. It records the id in the presenter's device settings,
     * stops any running animation, then loads one frame or every GIF frame from assets or app
     * files.
     */
    override fun setCurrentPicture(currentPictureId: Int) {
        var dev = presenter.bleDevice

        // Replaces the device's settings with a new SettingsDevice that copies every shown field
        // and changes only currentPicture, then hands the device back to the presenter.
        if (dev != null && dev.settings != null) {
            val settings = SettingsDevice()
            settings.charge = dev.settings!!.charge
            settings.bright = dev.settings!!.bright
            settings.pictNumber = dev.settings!!.pictNumber
            settings.timeout = dev.settings!!.timeout
            settings.currentPicture = currentPictureId
            settings.firmwareVersion = dev.settings!!.firmwareVersion
            dev.settings = settings
            presenter.bleDevice = dev
        }

        // Any earlier animation is stopped before a new picture is loaded, so two loops never draw
        // into pictureImage at the same time.
        disposePlayGif()
        stopGifAnimation()

        Log.e(TAG, "setCurrentPicture: picture id $currentPictureId")

        // Uses the device's settings or, failing that, the stored settings field. A missing or
        // zero picture count leaves the image unchanged.
        if (((dev?.settings ?: settings)?.pictNumber ?: 0) <= 0 ) return

        // -1000 is the "no picture" id and leads to the placeholder, as does an id that storage
        // cannot resolve.
        if (currentPictureId != -1000) {
            val picture = storage.getPictureById(currentPictureId)

            if (picture != null) {

                val assetManager = mActivity.assets
                // More than one frame means a GIF. Each frame path is read in turn, and frames
                // that fail to open are left out.
                if (picture.gifSize > 1) {
                    val gifBitmapList: ArrayList<Drawable> = ArrayList()

                    picture.gifPaths.forEach {

                        // Persistent pictures are bundled assets; others are read from the app's
                        // private files via openFileInput.
                        if (picture.isPersistent) {
                            try {
                                val inputStream = assetManager.open(it)
                                val drawable = BitmapDrawable(context?.resources, inputStream)
                                // Filtering is turned off so small bitmaps scale up without being
                                // blurred.
                                drawable.isFilterBitmap = false
                                gifBitmapList.add(drawable)
                                inputStream.close()
                            } catch (exception: IOException) {
                            }
                        } else {
                            try {
                                val inputStream = mActivity.openFileInput(it)
                                val drawable = BitmapDrawable(context?.resources, inputStream)
                                drawable.isFilterBitmap = false
                                gifBitmapList.add(drawable)
                                inputStream.close()
                            } catch (exception: IOException) {
                                Logger.e(" Own storage error :" + picture.path + "not found, or error")
                            }
                        }
                    }
                    // The first frame appears at once, even when it is the only frame that loaded.
                    gifBitmapList.firstOrNull()?.let { firstFrame -> mActivity.runOnUiThread { pictureImage.setImageDrawable(firstFrame) } }

                    // Animates only with two or more frames. The frames move to a private list so
                    // the loop owns its own copy.
                    if (gifBitmapList.size > 1) {
                        // One-element array holding the frame index that the coroutine advances.
                        var gifIndex = intArrayOf(0)
                        val playGifList = ArrayList<Drawable>()
                        playGifList.addAll(gifBitmapList)
                        gifBitmapList.clear()
                        runGifDevice = true
                        // Runs on the main thread so it can set the drawable directly. It is not
                        // tied to the fragment lifecycle and ends only through the flag or
                        // stopGifAnimation.
                        gifAnimationJob = GlobalScope.launch(Dispatchers.Main) {

                            while (runGifDevice) {
                                ensureActive()
                                // Guards the index before use. It then advances and wraps: with 4
                                // frames, the index runs 0, 1, 2, 3 and resets to 0 when it
                                // reaches 4.
                                if (playGifList.size > gifIndex[0]) {
                                    pictureImage.setImageDrawable(playGifList[gifIndex[0]])
                                }
                                gifIndex[0]++
                                if (playGifList.size == gifIndex[0]) {
                                    gifIndex[0] = 0
                                }
                                // Frame delay comes from Config.speedAnimation. Afterwards the
                                // loop continues only while the connector reports a connection.
                                delay(Config.speedAnimation.toLong())
                                runGifDevice = rxDeviceConnector.isConnected
                            }
                        }
                    }
                } else {
                    // Single frame: decoded once from assets or app files, with no animation.
                    if (picture.isPersistent) {
                        try {
                            val inputStream = assetManager.open(picture.path)
                            val drawable = BitmapDrawable(context?.resources, inputStream)
                            drawable.isFilterBitmap = false
                            mActivity.runOnUiThread { pictureImage.setImageDrawable(drawable) }
                            inputStream.close()
                        } catch (exception: IOException) {
                        }
                    } else {
                        try {
                            val inputStream = mActivity.openFileInput(picture.path)
                            val drawable = BitmapDrawable(context?.resources, inputStream)
                            drawable.isFilterBitmap = false

                            mActivity.runOnUiThread { pictureImage.setImageDrawable(drawable) }
                            inputStream.close()
                        } catch (exception: IOException) {
                            Logger.e(" Own storage error :" + picture.path + "not found, or error")
                        }
                    }
                }
            } else {
                pictureImage.setImageResource(R.drawable.ic_face_glasses)
            }
        } else {
            pictureImage.setImageResource(R.drawable.ic_face_glasses)
        }
    }

    /**
     * Clearing the flag ends the loop, and cancel makes the pending delay throw
     * CancellationException, so the loop stops without waiting out the frame delay.
     */
    private fun stopGifAnimation(){
        if (gifAnimationJob != null) {
            if (gifAnimationJob!!.isActive) {
                runGifDevice = false
                gifAnimationJob!!.cancel()
            }
        }
    }

    /**
     * Switches the header between connected and offline modes. When connected it re-applies any
     * settings the presenter holds and asks it to read them again from the device.
     */
    override fun updateComponents(isConnect: Boolean) {
        Log.e(TAG, "updateComponents: isConnect $isConnect")
        if (isConnect) {
            visibilityDeviceSettings(true)
            if (presenter.bleDevice != null && presenter.bleDevice?.settings != null) {
                settingsUpdate(presenter.bleDevice!!.settings)
            }
            presenter.readDeviceSettings()
        } else {
            deviceNameText.text = getString(R.string.offline_mode)

            pictureImage.setImageResource(R.drawable.ic_face_glasses)
            visibilityDeviceSettings(false)
        }
        powerButton.visibility = if (isConnect) View.VISIBLE else View.GONE

        // powerOn is only ever cleared here, when the connector reports a connected but turned-off
        // device. Only onResume sets it back.
        if (rxDeviceConnector.isConnected && (!rxDeviceConnector.isTurnOn)) {
            powerOn = false
        }

        if (isConnect) {

            Log.e(TAG, "updateComponents: powerOn $powerOn")
            if (!powerOn) {
                powerButton.setImageResource(R.drawable.ic_power_button_pass)
                pictureImage.alpha = 0.4f
            } else {
                powerButton.setImageResource(R.drawable.ic_power_button)
                pictureImage.alpha = 1f
            }
        }
    }

    /**
     * Disposes and forgets gifDisposable. A null or already disposed one is left alone.
     */
    private fun disposePlayGif() {
        if (gifDisposable == null || gifDisposable!!.isDisposed) return
        gifDisposable!!.dispose()
        gifDisposable = null

    }

    /**
     * Device settings and the disconnected layout are mutually exclusive: exactly one is visible.
     */
    private fun visibilityDeviceSettings(visible: Boolean) {
        if (visible) {
            deviceSettingsLayout.visibility = View.VISIBLE
            disconnectLayout.visibility = View.GONE

        } else {
            deviceSettingsLayout.visibility = View.GONE
            disconnectLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Maps each action-button type to the matching host callback. Types with no branch, such as
     * the list types, are ignored.
     */
    override fun onActionButtonItemClick(itemType: Int) {
        Log.e(TAG, "onActionButtonItemClick: itemType = $itemType")
        if (itemType == ItemType.EDITOR_ITEM_TYPE) {

            dashboardControlListener.onEditorClick()
        } else if (itemType == ItemType.GENERATE_QR_ITEM_TYPE) {

            dashboardControlListener.onGenerateQRClick()
        } else if (itemType == ItemType.MY_DRAWINGS_ITEM_TYPE) {

            dashboardControlListener.onMyDrawingsClick()
        } else if (itemType == ItemType.GAME_ITEM_TYPE) {

            dashboardControlListener.onGameClick()
        } else if (itemType == ItemType.TICKER_ITEM_TYPE) {

            dashboardControlListener.onTickerClick()
        } else if (itemType == ItemType.CREATE_GIF_ITEM_TYPE) {

            dashboardControlListener.onCreateGifClick()
        } else if (itemType == ItemType.VOICE_ITEM_TYPE) {

            dashboardControlListener.onVoiceClick()
        } else if (itemType == ItemType.FAQ_ITEM_TYPE) {

            dashboardControlListener.onFaqClick()
        } else if (itemType == ItemType.RATE_ITEM_TYPE) {

            dashboardControlListener.onRateClick()
        } else if (itemType == ItemType.MY_ACCOUNT_ITEM_TYPE) {

            dashboardControlListener.onMyAccountClick()
        } else if (itemType == ItemType.SETTINGS_ITEM_TYPE) {

            dashboardControlListener.onSettingsClick()
        } else if (itemType == ItemType.BUY_ITEM_TYPE) {

            dashboardControlListener.onBuyClick()
        }
    }

    /**
     * Opens a dialog of actions for a paired device. It tells the dialog whether this device is
     * the one now connected, found by comparing its MAC address with the device's ID.
     */
    override fun onPairedDeviceClick(bleDevice: BLEDevice) {
        Log.e(TAG, "onPairedDeviceClick: bleDevice ${bleDevice.deviceName}")

        val chooseAction = PairedDeviceActionListener(this, bleDevice)
        val isCurrentDevice = if (rxDeviceConnector.isConnected) {
            val rxBleDevice = rxDeviceConnector.rxBleDevice!!
            rxBleDevice.macAddress == bleDevice.getID()
        } else {
            false
        }
        val chooseActionDialog = ChooseActionPairedDeviceDialog(chooseAction, isCurrentDevice)
        chooseActionDialog.show(mActivity.supportFragmentManager, "")
    }

    /**
     * Picture taps do nothing while disconnected. An uploaded picture is shown directly; a
     * favorite is shown if already synchronized and sent to the device otherwise.
     */
    override fun onPictureClick(picture: CategoryPicture, itemType: Int) {

        Log.e(TAG, "onPictureClick: " + picture.name + ", itemType = " + itemType)

        if (!rxDeviceConnector.isConnected) return

        when (itemType) {
            ItemType.UPLOADED_IMAGES_ITEM_TYPE -> viewUploadedPicture(picture)
            ItemType.FAVORITES_IMAGES_ITEM_TYPE -> {
                if (device.synchronizedPictures.isInSynchronized(picture.id)) {
                    viewUploadedPicture(picture)
                } else {
                    loadPictureOnDevice(picture)
                }
            }
        }
    }

    /**
     * Asks the device to show a picture already stored on it and records it as current.
     */
    private fun viewUploadedPicture(picture: CategoryPicture) {
        // Combined id is the header prefix shifted left by 12 bits, OR-ed with the picture id. For
        // example, prefix 2 and id 5 give 8192 | 5 = 8197.
        val pictureID = (picture.headerPrefix shl 12) or picture.id
        device.showRxPictByID(pictureID)
        device.currentPicture = pictureID
    }

    /**
     * Uploads a picture to the device behind a blocking progress dialog. PictureLoadCallback gets
     * the progress views, the dialog and the picture to report on the transfer.
     */
    private fun loadPictureOnDevice(picture: CategoryPicture) {
        val dialogBuilder = AlertDialog.Builder(mActivity)
        val dialogView = mActivity.layoutInflater.inflate(R.layout.wrpicture_layout, null)
        // The dialog cannot be dismissed by the user, so the upload callback is what ends it.
        dialogBuilder.setCancelable(false)
                .setView(dialogView)

        val progressTV = dialogView.findViewById<TextView>(R.id.progressText)
        val pb = dialogView.findViewById<ProgressBar>(R.id.progressBar)

        var alertDialog = dialogBuilder.create()

        val pictureName = picture.name
        val pictureId = picture.id

        // The dialog appears before the picture data is read, so it is already visible while
        // getData runs on this thread.
        alertDialog.show()
        val dataHeader = picture.getData(mActivity, mActivity.assets)
        val callback = PictureLoadCallback(
            this,
            pb,
            progressTV,
            pictureName, alertDialog, Ref.IntRef().apply{element = pictureId}, picture)

        // The device id is combined the same way as in viewUploadedPicture, and the GIF flag and
        // frame count are passed along.
        device.tryRxToLoadPicture(
                dataHeader,
                (picture.headerPrefix shl 12) or picture.id,
                picture.isGIF,
                picture.gifSize, callback)

    }

    override fun onStart() {
        super.onStart()

        Log.e(TAG, "onStart:")
    }

    /**
     * The order matters: the synchronized list must be filled before the item list is built, and
     * the item list must exist before the grid adapter is created.
     */
    override fun updateData() {
        Log.e(TAG, "updateData: start")
        initComponents()
        getSynchroPicturesList()
        listItem = ArrayList<ItemType>().apply {
            addAll(createItemTypeForAdapter())
        }
        initItemDashboardRV()
    }

    /**
     * Posts DashboardFragmentAttachAlert to the UI thread, so this may be called from any thread.
     */
    fun startAttachAlert() {
        Logger.w("start attach alert")
        mActivity.runOnUiThread(DashboardFragmentAttachAlert)
    }

    /**
     * Resets power and battery-check state, restarts the presenter's observers, then rebuilds the
     * header and grid from the connector's current state and starts the battery check.
     */
    override fun onResume() {

        super.onResume()
        powerOn = true
        startCheckBattery = true
        secondsCheckBattery = 0
        presenter.onResume()
        presenter.readIdPicture()
        presenter.observConnection()
        // A device that is connected and on gets its screen turned on. Either way, powerOn is then
        // taken from isTurnOn.
        if (rxDeviceConnector.isConnected && rxDeviceConnector.isTurnOn) {
            rxDeviceConnector.turnOnScreen(ResumeTurnOffListener)
        } else if (rxDeviceConnector.isConnected) {
        }
        powerOn = rxDeviceConnector.isTurnOn
        Log.e(TAG, "onResume: powerOn $powerOn")

        // updateData also calls initComponents, so the header is wired twice, and updateComponents
        // runs again afterwards with the live connection state.
        initComponents()
        updateData()
        updateComponents(rxDeviceConnector.isConnected)
        // Scanning is stopped while connected and left running while disconnected.
        presenter.setStopScanning(rxDeviceConnector.isConnected)

        startCheckBatteryLvl()

        Log.e(TAG, "onResume:")
    }

    /**
     * Each call starts a new thread running the battery-level check with this fragment.
     */
    private fun startCheckBatteryLvl(){
        val th = Thread(DashboardFragmentBatteryLevelRunnable(this))
        th.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.e(TAG, "onSaveInstanceState:")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.e(TAG, "onDestroyView:")
        // Pairs with onResume, which sets it back to true before starting the battery-check
        // thread.
        startCheckBattery = false
    }

    /**
     * Disposes the GIF subscription, removes any pending power-button re-enable, stops scanning
     * and clears the GIF loop flag.
     */
    override fun onStop() {
        super.onStop()

        disposePlayGif()
        if (powerButtonHandler != null)
            powerButtonHandler!!.removeCallbacks(powerButtonRunnable)
        presenter.setStopScanning(true)

        runGifDevice = false

        Log.e(TAG, "onStop:")
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.e(TAG, "onDestroy:")
    }
}
