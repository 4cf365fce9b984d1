/*
 * Hosts the app's single container screen. It asks for Bluetooth and runtime permissions, then
 * loads the picture catalog and favorites, builds one shared device object and the fragments that
 * use it, and swaps those fragments into the container when the tool panel, the dashboard or
 * settings call back into it. Startup is a fixed chain: onCreate asks for Bluetooth,
 * onActivityResult or the direct branch calls checkCoarsePermissions, and only its granted path or
 * onRequestPermissionsResult reaches initBackground, which creates toolPanel, storage, favorites,
 * device and fragmentManager; most later callbacks dereference these with !! and depend on that
 * chain having run. Results from speech recognition, the gallery picker and the camera come back
 * through onActivityResult and go to the voice or editor fragment. Favorites and device live in
 * the companion object, and onPause and onDestroy save them.
 */
package com.fenvevo.fenvevo2.ui.mainActivity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.util.Base64
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.LocaleChangerAppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentManager

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase
import com.fenvevo.fenvevo2.bluetooth.BLEDevice
import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector
import com.fenvevo.fenvevo2.bluetooth.intefaces.DevScannerInterface
import com.fenvevo.fenvevo2.category.Category
import com.fenvevo.fenvevo2.category.CategoryPicture
import com.fenvevo.fenvevo2.category.Favorites
import com.fenvevo.fenvevo2.category.PersistentAssetStorage
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.extansions.ImageConverter
import com.fenvevo.fenvevo2.fragments.CategoriesFragment
import com.fenvevo.fenvevo2.fragments.DrawingsFragment
import com.fenvevo.fenvevo2.fragments.FavoritesFragment
import com.fenvevo.fenvevo2.fragments.InfoFragment
import com.fenvevo.fenvevo2.fragments.ItemFragment
import com.fenvevo.fenvevo2.fragments.ItemsFragment
import com.fenvevo.fenvevo2.fragments.QRFragment
import com.fenvevo.fenvevo2.fragments.SynchronizedFragment
import com.fenvevo.fenvevo2.fragments.VoiceFragment
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragment
import com.fenvevo.fenvevo2.fragments.editorFragment.EditorFragment
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment
import com.fenvevo.fenvevo2.qr.QrGeneratorInterface
import com.fenvevo.fenvevo2.ui.choose_type_login.ChooseTypeLoginFragment
import com.fenvevo.fenvevo2.ui.choose_type_login.ChooseTypeLoginPresenter
import com.fenvevo.fenvevo2.ui.edit_account.EditAccountFragment
import com.fenvevo.fenvevo2.ui.navigation.ActivityViewNavigator
import com.fenvevo.fenvevo2.ui.navigation.ViewNavigator
import com.fenvevo.fenvevo2.ui.tetrisActivity.TetrisActivity
import com.fenvevo.fenvevo2.utils.AnalyticsEvent
import com.fenvevo.fenvevo2.utils.Logger
import com.fenvevo.fenvevo2.visualcomponents.ToolPanel

import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date

import moxy.MvpAppCompatActivity
import moxy.presenter.InjectPresenter

/**
 * Implements the callback interfaces of the tool panel, the QR generator, the scanner and each
 * fragment it creates. Navigation requests from those parts come back here, and this activity
 * performs the container replacements.
 */
class MainActivity : MvpAppCompatActivity(), ToolPanel.ToolPanelInterface, ItemsFragment.ItemsFragmentListener,
    CategoriesFragment.Listener, QrGeneratorInterface, DevScannerInterface,
    SettingsFragment.SettingsFragmentInterface, SynchronizedFragment.SynchronizedFragmentInterface,
    DevicesFragment.ConnectionCompleteListener, DashboardFragment.DashboardFragmentControlListener, MainActivityView {

    /**
     * Set in initComponents from the system BluetoothManager and passed into the FenvevoDevice
     * constructor.
     */
    private var btAdapter: BluetoothAdapter? = null
    /**
     * Null until initComponents runs. onCreate tests it to decide whether checkIfNeedShowProfile
     * can run before startup has finished.
     */
    private var toolPanel: ToolPanel? = null
    private var container: FrameLayout? = null
    private var toolContainer: FrameLayout? = null
    /**
     * Catalog, settings, devices, item, drawings, favorites and info fragments are rebuilt on many
     * selections. Voice, editor and dashboard are built once in initComponents and reused, so
     * their state carries over when the user switches tools.
     */
    private var qrFragment: QRFragment? = null
    private var categoriesFragment: CategoriesFragment? = null
    private var favoritesFragment: FavoritesFragment? = null
    private var settingsFragment: SettingsFragment? = null
    private var devicesFragment: DevicesFragment? = null
    private var synchronizedFragment: SynchronizedFragment? = null
    private var voiceFragment: VoiceFragment? = null
    private var editorFragment: EditorFragment? = null
    private var infoFragment: InfoFragment? = null
    private var drawingsFragment: DrawingsFragment? = null
    private var itemFragment: ItemFragment? = null
    private var dashboardFragment: DashboardFragment? = null
    /*
    * Создание BLE Database
    */
    private var bleDatabase: BLEDatabase? = null
    private var setButton: ImageButton? = null
    private var rxDeviceConnector: RxDeviceConnector? = null
    /**
     * Holds supportFragmentManager once initComponents runs. onBackPressed and several navigation
     * methods dereference it with !!, so they need startup to have completed.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * devToolSelected reads a non-zero value as arriving from another tool.
     * startDeviceSettingsFragment and devToolSelected reset it to 0.
     */
    private var fragmentClick: Int = 0    //0 - устройства, 1 - каталог, 2 - редактор, 3 - голос, 4 - инфо, 5 - dashboard

    /**
     * startDeviceSettingsFragment sets it to 1, and recreating the devices list sets it back to 0.
     * Together with fragmentClick it lets the devices tool go straight back to settings while a
     * device is connected.
     */
    private var activeFragment: Int = 0   //0 - устройства, 1 - настройки

    /**
     * When true, onDestroy still saves the device's synchronization data but skips disconnecting
     * it.
     */
    var isFromChangeLanguage = false

    /**
     * Assigned through the PresenterBinder class in MainActivityPresentersBinder, which creates a
     * new MainActivityPresenter.
     */
    @InjectPresenter
    lateinit var presenter: MainActivityPresenter

    private var pathToFile: String? = null
    /**
     * Created anew by checkAndLoadCatalog on each initBackground call. It is shared with
     * favorites, the device and most fragments.
     */
    private var storage: PersistentAssetStorage? = null

    /**
     * Gates the tool selections. connectionComplete sets it, and the catalog, devices, dashboard,
     * voice and editor selections return at once while it is false. initComponents passes it to
     * the new tool panel so the buttons match.
     */
    private var activeFragmentButton = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must run before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Keeps the display on while this activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.app_bar_fenvevo)

        // The database object belongs to App. Loading it here and saving it in onPause and
        // onDestroy brackets this activity's use of it.
        bleDatabase = App.database
        bleDatabase!!.loadLocalDatabase()

        rxDeviceConnector = App.rxDeviceConnector

        /*
         * Проверка включен ли блютуз. Если нет запросим включить
         */
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        // adapter is null on hardware without Bluetooth, and that case takes the same
        // enable-request branch as a disabled adapter.
        val mBluetoothAdapter = bluetoothManager.adapter

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Permissions are not requested on this branch. onActivityResult calls
            // checkCoarsePermissions once the user answers, whether or not Bluetooth was turned
            // on.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)

        } else
            checkCoarsePermissions()

        // While toolPanel is still null here, only the profile screen opens. checkIfNeedShowProfile
        // is called again after initBackground, when the settings button exists.
        if (toolPanel == null)
            checkIfNeedShowProfile()

        takeHashForFacebook()
    }

    /**
     * Computes a SHA digest of each signing signature of the named package and logs it
     * Base64-encoded. The log is its only effect, and a missing package or digest algorithm is
     * only logged.
     */
    private fun takeHashForFacebook() {
        try {
            val info =
                packageManager.getPackageInfo("com.fenvevo.fenvevo2", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "takeHashForFacebook: ", e)
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "takeHashForFacebook: ", e)
        }

    }

    /**
     * Each read builds a new ActivityViewNavigator, so no navigator state is kept between calls.
     */
    private val viewNavigator: ViewNavigator
        get() = ActivityViewNavigator(this)

    /**
     * Acts only when the launching intent carries NEED_SHOW_PROFILE set to true, as
     * startThisActivity does. When the panel and its settings button exist, clicking that button
     * first moves the panel to settings; the profile screen is shown in either case.
     */
    private fun checkIfNeedShowProfile() {
        if (intent.extras != null && intent.extras!!.getBoolean(NEED_SHOW_PROFILE)) {
            if (toolPanel != null)
                if (toolPanel!!.settingsButton != null)
                    toolPanel!!.settingsButton.performClick()

            viewNavigator.showProfileFragment()
        }
    }

    /**
     * With an empty back stack, the close dialog takes the place of the default finish. No
     * replacement in this class uses addToBackStack, so fragment changes alone never fill the
     * stack.
     */
    override fun onBackPressed() {
        if (fragmentManager!!.backStackEntryCount == 0)
            startFinishDialog()
        else
            super.onBackPressed()
    }


    /**
     * Persists favorites, the device's synchronization data and the BLE database each time the
     * activity leaves the foreground. Each is null-checked because startup may not have reached
     * initComponents.
     */
    override fun onPause() {
        Logger.e("ON PAUSE!!!!")

        if (favorites != null)
            favorites!!.saveToPersistent()

        if (device != null)
            device!!.saveSynchroToPersistent()

        if (bleDatabase != null)
            bleDatabase!!.saveLocalDatabase()

        super.onPause()
    }

    /**
     * Saves the same state as onPause and also disconnects the device, unless isFromChangeLanguage
     * is set.
     */
    override fun onDestroy() {
        Logger.e("ON DESTROY!!!!")

        if (device != null) {
            device!!.saveSynchroToPersistent()

            if (!isFromChangeLanguage)
                device!!.disconnectIfConnected(true)
        }

        if (favorites != null)
            favorites!!.saveToPersistent()

        bleDatabase!!.saveLocalDatabase()

        super.onDestroy()
    }


    /**
     * Despite its name, checks six permissions: fine and coarse location, audio recording, camera,
     * and external storage read and write. If any is missing it requests the set and leaves
     * startup to onRequestPermissionsResult. If all are held it runs initBackground and then
     * checkIfNeedShowProfile. Below Lollipop it runs initBackground without checking anything.
     */
    fun checkCoarsePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                val permissions: Array<String>

                permissions = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )

                // The answer comes to onRequestPermissionsResult with PERMISSION_REQUEST_CODE,
                // which continues startup whether or not the user grants them.
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE)

            } else {
                initBackground()
                checkIfNeedShowProfile()
            }

        } else
            initBackground()

    }

    /**
     * Dispatches on requestCode to handle the Bluetooth enable request, speech recognition, the
     * gallery pick, the camera capture and the Google sign-in request. Each case is a separate if
     * with its own result and data checks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_ENABLE_BT) {
            // Both answers continue to the permission check. A refusal only adds a toast, so the
            // app goes on without Bluetooth.
            if (resultCode == Activity.RESULT_OK)
                checkCoarsePermissions()
            else  //Bluetooth Disabled
            {
                Toast.makeText(
                    this,
                    "BLUETOOTH unit must be turned ON for the connection to device",
                    Toast.LENGTH_SHORT
                ).show()
                checkCoarsePermissions()
            }
        }

        if (requestCode == RESULT_SPEECH && resultCode == android.app.Activity.RESULT_OK && null != data) {
            val text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (text != null && text.size > 0)
                // The recognizer's alternatives go to the voice fragment as a list, together with
                // the shared device. An empty or missing list is ignored.
                voiceFragment!!.execute(device, text)
        }

        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            val picUri = data.data
            try {
                getPathFromURI(picUri)
            } catch (e: IllegalArgumentException) {
                Log.e("moji_ble_log", "onActivityResult: ", e)
            }
            Log.d("moji_ble_log", "onActivityResult: schema = ${picUri!!.scheme}")
            Log.d("moji_ble_log", "onActivityResult: path Uri = ${picUri.path}")

            val file = DocumentFile.fromSingleUri(this, picUri)
            try {
                // The picked URI is scaled through ImageConverter.resizeBitmap32x32 and loaded
                // into the reused editor. Any exception during that conversion or load is logged,
                // and the editor is left as it was.
                editorFragment!!.loadFromBitmap(
                    ImageConverter().resizeBitmap32x32(
                        picUri
                    )
                )
            } catch (e: Exception) {
                Log.e("moji_ble_log", "onActivityResult: ", e)
            }

            Log.d("moji_ble_log", "onActivityResult: path file = ${file!!.uri.path}")
            Log.d(
                "moji_ble_log",
                "onActivityResult: encoded path file = ${file.uri.encodedPath}"
            )
        }

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
            val extras = data!!.extras
            // ACTION_IMAGE_CAPTURE started without an output URI returns a small thumbnail Bitmap
            // in the "data" extra. That thumbnail is what gets resized into the editor.
            val imageBitmap = extras!!["data"] as Bitmap?
            editorFragment!!.loadFromBitmap(ImageConverter().resizeBitmap32x32(imageBitmap))

        }

        // Forwards the sign-in result to the login fragment and the edit-account fragment, found
        // by their canonical class names used as tags. A fragment that is not attached yields null
        // and is skipped.
        if (requestCode == ChooseTypeLoginPresenter.GOOGLE_REQUEST_CODE_INTENT) {
            val fragments = mutableListOf(
                fragmentManager!!.findFragmentByTag(ChooseTypeLoginFragment::class.java.canonicalName),
                fragmentManager!!.findFragmentByTag(EditAccountFragment::class.java.canonicalName)
            )
            for (fragment in fragments) {
                fragment?.onActivityResult(requestCode, resultCode, data)
            }
        }

    }

    /**
     * Each call returns a new LocaleChangerAppCompatDelegate wrapped around the default delegate.
     */
    override fun getDelegate(): AppCompatDelegate {
        return LocaleChangerAppCompatDelegate(super.getDelegate())
    }

    /**
     * Queries the content resolver for the MediaStore DATA column of the URI and returns the first
     * row's value, or null when the cursor has no rows. A null URI throws at the !!, and the
     * finally block closes the cursor even when reading fails.
     */
    fun getPathFromURI(contentUri: Uri?): String? {
        var res: String? = null
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(contentUri!!, proj, null, null, null)
        try {
            if (cursor!!.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                res = cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return res
    }


    /**
     * Handles three request codes: the startup batch, the storage request from
     * selectPictFromGalleryForEditor, and the camera request from takePictureFromCamera. For the
     * startup batch, initBackground runs either way, and only the profile check is skipped when
     * any permission is refused. For the other two, the follow-up action runs only if the first
     * result is granted; for the camera request that first entry is CAMERA.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        var allPermissionsGranted = true
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false
                    break
                }
            }

            if (!allPermissionsGranted) {  //Возникли проблемы с предоставлением полномочий
                Toast.makeText(
                    this,
                    "All permissions must be granted for valid application functionality",
                    Toast.LENGTH_SHORT
                ).show()
                initBackground()
                return
            }
            initBackground()
            checkIfNeedShowProfile()
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startIntentPickImage()
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchPictureTakerAction()
            }
        }
    }

    /*
     * Инициализация работы приложения
     */
    private fun initBackground() {
        val resultLoad = checkAndLoadCatalog()
        if (!resultLoad)
            Logger.e("Init background: Unable to load the catalog of pictures")

        val myMessage = Message()
        myMessage.what = 5
        initComponents()
    }

    /**
     * Replaces storage with a new instance on each call. It returns the result of
     * createStorageFromDescriptor so the caller can log a failure.
     */
    private fun checkAndLoadCatalog(): Boolean {
        storage = PersistentAssetStorage(this)

        return storage!!.createStorageFromDescriptor()
    }

    /**
     * Creates the tool panel, favorites, the shared FenvevoDevice and the fragments, then opens
     * the dashboard. The order matters: favorites must exist before storage.setFavorites, and
     * storage, device and favorites must be set before the fragments that receive them.
     * DashboardFragment.newInstance dereferences all three with !!.
     */
    private fun initComponents() {
        container = findViewById(R.id.container)
        toolContainer = findViewById(R.id.toolcontainer)

        toolPanel = ToolPanel(this, toolContainer!!, this)
        // activeFragmentButton starts as true, and connectionComplete changes it later.
        toolPanel!!.setClickableTools(activeFragmentButton)

        favorites = Favorites(this, storage)
        favorites!!.loadFromPersistent()

        storage!!.setFavorites(favorites)

        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        btAdapter = bluetoothManager.adapter

        // Overwrites the companion-level device, so each initComponents call replaces the object
        // that onPause, onDestroy and the fragments built below all use.
        device = FenvevoDevice(this, btAdapter, storage)

        fragmentManager = supportFragmentManager

        qrFragment = QRFragment.newInstance(this, this)
        voiceFragment = VoiceFragment.newInstance(this, storage, favorites, device)

        editorFragment = EditorFragment.newInstance(this, device, storage, favorites, null)
        if (editorFragment != null)
            editorFragment!!.setListener(editorListiner)

        settingsFragment = SettingsFragment.newInstance(
            this, storage, device, this,
            false, this
        )

        categoriesFragment = CategoriesFragment.newInstance(this, storage, this)

        devicesFragment = DevicesFragment.newInstance(
            this, device, this, true,
            this
        )

        dashboardFragment = DashboardFragment.newInstance(this, storage!!, device!!, favorites!!, this)

        // Shows the dashboard as the first screen, unless activeFragmentButton is false, in which
        // case nothing is placed in the container.
        dashboardToolSelected()
    }

    /**
     * A message with what equal to 5 reruns initComponents, and START_SPEECH_RECOGNIZER launches
     * speech recognition. The recognition request asks for up to 20 free-form results in US
     * English, and the answer returns through onActivityResult as RESULT_SPEECH. If no recognizer
     * app exists, a toast is shown instead.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 5)
                initComponents()

            if (msg.what == START_SPEECH_RECOGNIZER) {
                val mSpeechRecognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                mSpeechRecognizer.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now")
                mSpeechRecognizer.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20)
                mSpeechRecognizer.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                mSpeechRecognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")

                try {
                    startActivityForResult(mSpeechRecognizer, RESULT_SPEECH)
                } catch (a: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Voice recognition is absent",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }
    }

    override fun catalogToolSelected() {
        if(!activeFragmentButton)
            return
        
        fragmentClick = 1
        stopPlayGif()

        // A fresh CategoriesFragment on every selection. commitAllowingStateLoss lets the
        // replacement go through even after the activity state has been saved.
        categoriesFragment = CategoriesFragment.newInstance(this, storage, this)

        val ftransaction = fragmentManager!!.beginTransaction()
        ftransaction.replace(R.id.container, categoriesFragment!!)
        ftransaction.commitAllowingStateLoss()
    }

    /**
     * Chooses between the device list and the device settings screen. Example: with a device
     * connected, fragmentClick equal to 1 (coming from the catalog) and activeFragment equal to 1
     * (settings was last shown), the settings branch runs startDeviceSettingsFragment(false). If
     * any of these conditions fails, the list is shown and activeFragment becomes 0.
     */
    override fun devToolSelected(scanRequired: Boolean, delay: Int) {
        if(!activeFragmentButton)
            return
        
        stopPlayGif()

        var isNeedRecreateFragmentDevice = true

        if (rxDeviceConnector!!.isConnected && fragmentClick != 0) {

            if (activeFragment == 1)
                isNeedRecreateFragmentDevice = false
        }
        fragmentClick = 0

        if (isNeedRecreateFragmentDevice) {
            activeFragment = 0

            if (scanRequired) {
                devicesFragment = DevicesFragment.newInstance(
                    this, device, this,
                    true, this
                )
            } else DevicesFragment.scanningRequired = false

            val ftransaction = fragmentManager!!.beginTransaction()
            ftransaction.replace(R.id.container, devicesFragment!!)
            ftransaction.commitAllowingStateLoss()
        } else
            startDeviceSettingsFragment(false)
    }

    override fun dashboardToolSelected(){
        if(!activeFragmentButton)
            return

        fragmentClick = DASHBOARD_FRAGMENT_CLICK

        // Normally already built by initComponents and reused here. It is rebuilt only if it is
        // still null.
        if (dashboardFragment == null) {
            dashboardFragment = DashboardFragment.newInstance(this, storage!!, device!!, favorites!!, this)
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, dashboardFragment!!)
        // A plain commit, unlike the catalog and devices paths. Calling this after
        // onSaveInstanceState throws IllegalStateException.
        fragmentTransaction.commit()
    }

    override fun voiceToolSelected() {
        if(!activeFragmentButton)
            return

        fragmentClick = VOICE_FRAGMENT_CLICK
        stopPlayGif()

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, voiceFragment!!)
        fragmentTransaction.commit()
    }

    override fun editorToolSelected(picture: CategoryPicture?) {
        if(!activeFragmentButton)
            return
        
        toolPanel!!.setEditorButton()

        fragmentClick = EDITOR_FRAGMENT_CLICK

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, editorFragment!!)
        fragmentTransaction.commit()

        // The editor instance is reused. When its canvas already exists, the picture is loaded
        // straight away; otherwise it is handed over with setCategoryPicture.
        if (picture != null) {
            if (editorFragment!!.drawCanvas != null)
                editorFragment!!.loadPictureFromDrawings(picture)
            else
                editorFragment!!.setCategoryPicture(picture)
        }
    }

    /**
     * Unlike most tool selections, ignores activeFragmentButton and leaves fragmentClick
     * unchanged.
     */
    fun qrToolSelected() {
        stopPlayGif()

        val supportFragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, qrFragment!!)
        fragmentTransaction.commit()
    }

    /**
     * The editor is reused across tools, so its GIF playback is stopped before another fragment
     * replaces it.
     */
    private fun stopPlayGif() {
        if (editorFragment != null) {
            editorFragment!!.stopPlayGif()
        }
    }

    /**
     * Not gated by activeFragmentButton. Each call creates a new InfoFragment.
     */
    override fun infoToolSelected() {
        fragmentClick = INFO_FRAGMENT_CLICK

        stopPlayGif()

        infoFragment = InfoFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, infoFragment!!)
        fragmentTransaction.commit()
    }

    override fun catalogSelected() {
        catalogToolSelected()
    }

    /**
     * Opens the items of the chosen category. voice is passed to ItemFragment unchanged.
     */
    override fun categorySelected(ctg: Category, voice: Boolean) {
        itemFragment = ItemFragment.newInstance(this, device, ctg, favorites, voice, this)

        val ftransaction = fragmentManager!!.beginTransaction()
        ftransaction.replace(R.id.container, itemFragment!!)
        ftransaction.commit()
    }

    /**
     * super.onSaveInstanceState is not called, so neither fragment state nor view state is written
     * to outState. Only one fixed string entry is stored in the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY"
        val WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE"

        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE)
    }

    /**
     * Moves the panel selection to the catalog before showing the user's drawings. The editor's
     * gallery callback also lands here.
     */
    override fun drawingsSelected() {
        toolPanel!!.setCatalogPosition()

        drawingsFragment = DrawingsFragment.newInstance(this, device, storage, favorites, this)

        val ftransaction = fragmentManager!!.beginTransaction()
        ftransaction.replace(R.id.container, drawingsFragment!!)
        ftransaction.commitAllowingStateLoss()
    }

    /**
     * Marks the editor in the panel and opens it with the picture. editorToolSelected still
     * returns early while tools are disabled.
     */
    override fun paintSelectedWithPicture(picture: CategoryPicture) {
        toolPanel!!.setEditorButton()
        editorToolSelected(picture)
    }

    override fun favoritesSelected() {
        stopPlayGif()

        favoritesFragment = FavoritesFragment.newInstance(this, storage, favorites, device, this)

        val ftransaction = fragmentManager!!.beginTransaction()
        ftransaction.replace(R.id.container, favoritesFragment!!)
        ftransaction.commit()
    }

    /**
     * Records settings as the active device screen (activeFragment equal to 1) and resets
     * fragmentClick to 0, which devToolSelected reads on the next devices tap. inc goes to
     * SettingsFragment unchanged.
     */
    override fun startDeviceSettingsFragment(inc: Boolean) {
        stopPlayGif()

        activeFragment = 1
        fragmentClick = 0
        settingsFragment = SettingsFragment.newInstance(
            this, storage, device, this,
            inc, this
        )

        val ftransaction = fragmentManager!!.beginTransaction()
        ftransaction.replace(R.id.container, settingsFragment!!)
        ftransaction.commit()
    }

    /**
     * Shows the list without scanning, then reports a connection through connectionComplete(true),
     * which enables the tool buttons again.
     */
    override fun startDevicsFragmentWithoutScanning() {
        stopPlayGif()

        devicesFragment = DevicesFragment.newInstance(
            this, device, this,
            false, this
        )

        val ftransaction = fragmentManager!!.beginTransaction()
        ftransaction.replace(R.id.container, devicesFragment!!)
        ftransaction.commit()

        connectionComplete(true)
    }

    override fun startDevicsFragmentWithScanning() {
        stopPlayGif()

        devicesFragment = DevicesFragment.newInstance(
            this, device, this,
            true, this
        )

        val ftransaction = fragmentManager!!.beginTransaction()
        ftransaction.replace(R.id.container, devicesFragment!!)
        ftransaction.commit()
    }

    override fun startDevicesFragment() {
        startDevicsFragmentWithScanning()
    }

    override fun startSynchronizedFragment() {
        stopPlayGif()

        synchronizedFragment =
            SynchronizedFragment.newInstance(this, device, storage, favorites, this)

        val ftransaction = fragmentManager!!.beginTransaction()
        ftransaction.replace(R.id.container, synchronizedFragment!!)
        ftransaction.commit()
    }

    override fun startVoiceControlFragment() {
        onVoiceClick()
    }

    /**
     * Hides the keyboard if a view has focus, switches the editor to QR mode with the given text
     * and shows the editor. A null text shows the editor with its mode unchanged.
     */
    override fun generateQR(text: String?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }

        val fm = supportFragmentManager
        if (text != null) {
            editorFragment!!.setQRMode()
            editorFragment!!.setQRString(text)
        }

        val ft = fm.beginTransaction()
        ft.replace(R.id.container, editorFragment!!)
        ft.commit()
    }

    /**
     * Moves the panel selection to devices before opening that tool with scanning requested.
     */
    override fun startDeviceFragmentFromDashboardFragment(delay: Int) {
        toolPanel!!.setDevicesPosition()
        devToolSelected(scanRequired = true, delay = delay)
    }

    /**
     * The call goes to the stored settingsFragment. That is the one on screen only when
     * devToolSelected took the settings branch; otherwise it reaches the last instance built.
     */
    override fun onUploadedPicturesClick() {
        toolPanel!!.setDevicesPosition()

        devToolSelected(scanRequired = true, delay = 0)
        if (settingsFragment != null)
            settingsFragment!!.showUploadedImages()
    }

    override fun onBrightnessClick() {
        toolPanel!!.setDevicesPosition()

        devToolSelected(scanRequired = true, delay = 0)
        if (settingsFragment != null)
            settingsFragment!!.scrollToBrightness()
    }

    /**
     * Stores the chosen device's ID in Config.deviceId, then opens the devices tool with scanning
     * and a delay value of 5000.
     */
    override fun onConnectClick(bleDevice: BLEDevice) {
        Log.e(TAG, "onConnectClick: bleDevice ${bleDevice!!.getDeviceName()}")
        Config.deviceId = bleDevice.getID()

        startDeviceFragmentFromDashboardFragment(5000)
    }

    override fun onEditorClick() {
        Log.e(TAG, "onEditorClick: ")
        editorToolSelected(null)

        editorFragment?.setEditorAction(EditorFragment.EditorAction.PEN_ACTION)
    }

    override fun onGenerateQRClick() {
        Log.e(TAG, "onGenerateQRClick: ")
        editorToolSelected(null)
        // The editor transaction is committed first, and the QR fragment transaction committed
        // after it replaces the editor in the container.
        qrToolSelected()
    }

    override fun onMyDrawingsClick() {
        Log.e(TAG, "onMyDrawingsClick: ")
        catalogToolSelected()
        toolPanel!!.setCatalogPosition()

        // categoriesFragment is read when the 300 ms delay ends. It is the instance created by
        // catalogToolSelected unless another selection replaced it in the meantime.
        Handler().postDelayed({
            categoriesFragment!!.setSearchMyCategories()
        }, 300)
    }

    override fun onGameClick() {
        Log.e(TAG, "onGameClick: ")
        // The game opens only with a connected device. Request code 1234 has no branch in
        // onActivityResult.
        if (!rxDeviceConnector!!.isConnected) {
            App.viewToast(this, R.string.device_not_connected)

        } else
            startActivityForResult(Intent(this, TetrisActivity::class.java), 1234)

    }

    override fun onTickerClick() {
        Log.e(TAG, "onTickerClick: ")
        editorToolSelected(null)

        editorFragment?.setEditorAction(EditorFragment.EditorAction.TICKER_EDITOR_ACTION)
    }

    override fun onCreateGifClick() {
        Log.e(TAG, "onCreateGifClick: ")
        editorToolSelected(null)

        editorFragment?.setEditorAction(EditorFragment.EditorAction.CREATE_GIF_EDITOR_ACTION)
    }

    override fun onVoiceClick() {
        Log.e(TAG, "onVoiceClick: ")
        voiceToolSelected()
    }

    override fun onFaqClick() {
        Log.e(TAG, "onFaqClick: ")
        App.sendEvent(AnalyticsEvent.AnalyticsEventFaqButtonClick, null)
        val browserIntent =
            Intent(Intent.ACTION_VIEW, "https://support.pixora.example/".toUri())
        startActivity(browserIntent)
    }

    /**
     * Tries the market: URI for this package first. When no app handles it, the
     * ActivityNotFoundException falls back to the store's web page.
     */
    override fun onRateClick() {
        val uri = "market://details?id=$packageName".toUri()
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "http://play.google.com/store/apps/details?id=$packageName".toUri()
                )
            )
        }
    }

    override fun onMyAccountClick() {
        viewNavigator.showProfileFragment()
    }

    /**
     * The settings entry from the dashboard opens the info screen, and the info button is selected
     * in the panel first.
     */
    override fun onSettingsClick() {
        toolPanel!!.setInfoButton()
        infoToolSelected()
    }

    override fun onBuyClick() {
        App.sendEvent(AnalyticsEvent.AnalyticsEventBuyButtonClick, null)
        val browserIntent = Intent(
            Intent.ACTION_VIEW,
            "https://pixora.example/product/pixora-display".toUri()
        )
        startActivity(browserIntent)
    }

    /**
     * Without read permission it asks first; onRequestPermissionsResult opens the picker only if
     * that permission is granted.
     */
    fun selectPictFromGalleryForEditor() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                MY_PERMISSIONS_REQUEST_READ_STORAGE // 237
            )
        } else {
            startIntentPickImage()
        }
    }

    /**
     * Creates an empty .jpg in the public Pictures directory, named from the current time plus the
     * random suffix that createTempFile adds. It returns null when creation throws IOException.
     */
    private fun createPhotoFile(): File? {

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        var temp: File? = null
        try {
            temp = File.createTempFile(timeStamp, ".jpg", storageDir)
        } catch (e: java.io.IOException) {
            Log.e("main_act_Log", "Excep : ", e)
        }

        return temp

    }

    /**
     * Needs both the camera and storage write permissions. The grant answer is checked only for
     * its first entry, CAMERA.
     */
    fun takePictureFromCamera() {
        Log.d("main_act_log", "take picture from CAMERA")
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d("main_act_log", "start permission for camera")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                MY_PERMISSIONS_REQUEST_CAMERA
            )
        } else {
            dispatchPictureTakerAction()
        }
    }

    /**
     * Starts the capture only if some app resolves the intent; otherwise nothing happens. The
     * result returns as RESULT_LOAD_IMAGE.
     */
    fun dispatchPictureTakerAction() {
        val takePic = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePic.resolveActivity(packageManager) != null) {
            startActivityForResult(takePic, RESULT_LOAD_IMAGE)
        }
    }


    /**
     * The chooser's result returns as PICK_IMAGE, and onActivityResult resizes that image into the
     * editor.
     */
    private fun startIntentPickImage() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            PICK_IMAGE
        )
    }

    override fun startDevSettingsFragment(inc: Boolean) {
        startDeviceSettingsFragment(inc)
    }

    /*
    * Завершение работы приложения
    */
    private fun startFinishDialog() {
        val builder = AlertDialog.Builder(this)

        // Use the Builder class for convenient dialog construction
        builder.setTitle("Close")
            .setMessage("Close the Pixora application?")
            .setCancelable(false)
            .setNegativeButton(
                "No"
            ) { dialog, id ->
                dialog.cancel()
            }
            .setPositiveButton(
                "Yes"
            ) { dialog, id ->
                finish()
                dialog.cancel()
            }
        builder.create().show()
    }

    /**
     * Stores the connection state, which gates the tool selections, and applies it to the panel.
     * The background thread only posts to the UI thread, so the 300 ms sleep runs on the UI thread
     * before setClickableTools.
     */
    override fun connectionComplete(connected: Boolean) {
        activeFragmentButton = connected
        // Обновление доступности инструментов на UI-потоке после паузы
        Thread {
            runOnUiThread {
                try {
                    Thread.sleep(300)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                toolPanel!!.setClickableTools(activeFragmentButton)
            }
        }.start()
    }

    companion object {
        private const val DEVICES_FRAGMENT_ACTIVE = 0
        private const val SETTINGS_FRAGMENT_ACTIVE = 1
        private const val DEVICES_FRAGMENT_CLICK = 0
        private const val DRAWINGS_FRAGMENT_CLICK = 1
        private const val EDITOR_FRAGMENT_CLICK = 2
        private const val VOICE_FRAGMENT_CLICK = 3
        private const val INFO_FRAGMENT_CLICK = 4
        private const val DASHBOARD_FRAGMENT_CLICK = 5

        private val TAG = MainActivity::class.java.simpleName

        /**
         * Request codes for startActivityForResult and requestPermissions. onActivityResult and
         * onRequestPermissionsResult tell answers apart by these values.
         */
        private const val REQUEST_ENABLE_BT = 1
        private const val PERMISSION_REQUEST_CODE = 2
        private const val PICK_IMAGE = 3
        private const val RESULT_LOAD_IMAGE = 123

        /**
         * Intent extra key written by startThisActivity and read by checkIfNeedShowProfile.
         */
        private const val NEED_SHOW_PROFILE = "MainActivity.NEED_SHOW_PROFILE"
        private const val MY_PERMISSIONS_REQUEST_READ_STORAGE = 237
        private const val MY_PERMISSIONS_REQUEST_CAMERA = 238
        /*
        * Константа результата запроса распознавания речи
        */
        private const val RESULT_SPEECH = 201
        /**
         * Message.what value that makes the handler start speech recognition.
         */
        private const val START_SPEECH_RECOGNIZER = 6

        private const val CLOSETITLE = 5

        /*
    * Favorites
    */
        private var favorites: Favorites? = null
        /*
     * Создание FENVEVO устройства
     */
        @JvmField var device: FenvevoDevice? = null

        /**
         * Starts MainActivity with the profile flag. With clearBackStack, finishAffinity closes
         * the calling activity and those below it in its task that share its affinity.
         */
        fun startThisActivity(
            activity: Activity,
            needToShowProfile: Boolean,
            clearBackStack: Boolean
        ) {
            activity.startActivity(
                Intent(activity, MainActivity::class.java)
                    .putExtra(
                        NEED_SHOW_PROFILE,
                        needToShowProfile
                    )
            )
            if (clearBackStack)
                activity.finishAffinity()
        }
    }

    /**
     * Routes the editor's gallery button to drawingsSelected.
     */
    private val editorListiner = object : EditorFragment.OnClickEditorListener {
        override fun onClickGallery() {
            drawingsSelected()
        }
    }
}
