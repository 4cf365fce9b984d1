package com.fenvevo.fenvevo2

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.facebook.internal.FacebookInitProvider
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.data_model.preferences.LocalStorage
import com.fenvevo.fenvevo2.fragments.editorFragment.EditorFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.fenvevo.fenvevo2.ui.splashActivity.SplashActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Starts the app as a phone does: the real App (which gets the Fenvevo display stand-in from
 * RxBleClient.create, see ShadowRxBleClient in robolectric.properties), then the launcher.
 */
object AppStart {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * What a phone has and Robolectric lacks: Bluetooth on, the permissions granted, a signed package,
     * and the Facebook SDK started by its init provider, which Robolectric does not create. A phone
     * also starts the app in a new process, where the editor has no view kept in its static field
     * yet; Robolectric keeps one process for all tests, so that view is dropped here.
     */
    fun preparePhone() {
        EditorFragment::class.java.getDeclaredField("parentView").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, app.packageName + ".FacebookInitProvider")
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0102"))
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The launcher, after its 3 s video. */
    fun splash(): ActivityController<SplashActivity> {
        preparePhone()
        return Robolectric.buildActivity(SplashActivity::class.java).setup().also { idle(3000) }
    }

    /** The activity that the app started last, brought up from its intent. */
    inline fun <reified T : Activity> next(): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    }

    /** The main screen as a returning user reaches it: agreement accepted, the auth screen not due. */
    fun mainScreen(): MainActivity {
        Config.isAcceptAgreement = true
        LocalStorage(app).countEnterInApp = 1
        splash()
        return next()
    }

    /** Writes what the activity shows to target/start/<name>.png. */
    fun picture(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start").mkdirs()
        File("target/start/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
