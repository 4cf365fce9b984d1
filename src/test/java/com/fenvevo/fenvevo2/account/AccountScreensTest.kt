/*
 * Drives the My account screen and its edit screens under Robolectric for a user whose account is
 * created before each test. Setup resets the process-wide managers, signs up through the app's
 * Firestore manager and keeps the new uid. Each test then writes a FenvevoUser document under that
 * uid and opens My account from Settings through profile. The helpers screen, row and clickRow
 * read whatever fragment fills the container, so they work only after profile has set main. Checks
 * read back Firestore, Firebase Auth, Storage, LocalStorage, the clipboard and toasts to see what
 * each action changed.
 */
package com.fenvevo.fenvevo2.account

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.next
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.account.Screens.click
import com.fenvevo.fenvevo2.account.Screens.message
import com.fenvevo.fenvevo2.data_model.ContributionEntity
import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.data_model.preferences.LocalStorage
import com.fenvevo.fenvevo2.di.FirestoreManagerProvider
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.fenvevo.fenvevo2.ui.my_account.MyAccountFragment
import com.google.firebase.auth.FirebaseAuth
import com.gun0912.tedpermission.TedPermissionActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** My account and its edit screens, from the main screen's Settings, for a user who signed up on an earlier run. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    private val users = FirebaseFirestore.getInstance().collection("users")
    /**
     * The nanoTime suffix gives every setup an address that no earlier test signed up with.
     */
    private val email = "ann.${System.nanoTime()}@example.com"
    /**
     * Set once sign-up has finished; it keys the user document that every test writes and reads.
     */
    private lateinit var uid: String
    /**
     * Assigned by profile, so any helper that uses it fails if called before profile.
     */
    private lateinit var main: MainActivity

    @Before
    fun signedUpEarlier() {
        // Reset first because the providers keep their managers for the whole process; without
        // this the test would run on the previous test's storage.
        Screens.freshStart()
        FirestoreManagerProvider().value.createUserWithEmailAndPassword(email, "secret1", {}, null)
        // Idled so that sign-up's callbacks have run before currentUser is read.
        AppStart.idle()
        uid = FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** The user's profile as Firestore holds it, then My account opened from Settings. */
    private fun profile(user: FenvevoUser): View {
        // accountId is set to the signed-in uid whatever the caller passed, so the screen reads a
        // profile that belongs to the current user.
        users.document(uid).set(user.copy(accountId = uid))
        main = AppStart.mainScreen()
        click(main, R.id.settingsbutton)
        click(main, R.id.fenvevo)
        // The longer idle lets the fragment load the profile before its view is returned.
        AppStart.idle(200)
        return screen()
    }

    /**
     * Returns the view of the fragment now in the container, so after an edit screen opens this is
     * that screen, not My account.
     */
    private fun screen() = main.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()

    private fun row(position: Int): View {
        val list = screen().findViewById<RecyclerView>(R.id.rvSettings)
        // Scrolling makes the list bind the row first; findViewHolderForAdapterPosition gives null
        // for an unbound row, which the !! below would turn into a failure.
        list.scrollToPosition(position)
        AppStart.idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun clickRow(position: Int) {
        row(position).findViewById<View>(R.id.lItem).performClick()
        AppStart.idle()
    }

    /**
     * Takes the task's result without waiting; toObject gives null when the document is absent,
     * which the deletion test relies on.
     */
    private fun stored() = users.document(uid).get().result!!.toObject(FenvevoUser::class.java)

    /** A solid red picture, as a file the app can read. */
    private fun redPicture() = File(AppStart.app.filesDir, "red.png").apply {
        // A 32 by 32 bitmap filled with red and written as PNG, so the screens and the upload can
        // be compared against a known picture.
        outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun centre(view: View): Int {
        // Draws the view into a bitmap of its own size and samples the middle; a 32 by 32 view
        // gives the pixel at (16, 16). The tests that call this run with native graphics.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profileShowsTheAccount() {
        // The photo URL is a file URI of the red picture, so the avatar check below passes only if
        // the screen loads that URL.
        val view = profile(FenvevoUser(Uri.fromFile(redPicture()).toString(), "Ann Lee", "ann@example.com", "AB 123",
                devices = mutableListOf(Device("SN-1")), contributions = mutableListOf("C-7")))
        val text = { id: Int -> view.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("Ann Lee", main.getString(R.string.full_name_with_param, "Ann Lee"),
                main.getString(R.string.account_id, "ann@example.com"), main.getString(R.string.vehicle_number_with_param, "AB 123")),
                listOf(text(R.id.tvWelcome), text(R.id.tvName), text(R.id.tvAccountId), text(R.id.tvNumber)))
        // Reads the first row of a list; each list here holds one entry.
        val first = { id: Int -> view.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvId).text }
        assertEquals(main.getString(R.string.device_id_with_colon, "SN-1"), first(R.id.rvAccountFields))
        assertEquals(main.getString(R.string.contribution_id_param, "C-7"), first(R.id.rvContributionFields))
        val avatar = view.findViewById<ImageView>(R.id.ivDeviceSmile)
        // The picture loads off the main thread, so the check polls until the avatar's centre
        // turns red.
        Screens.waitFor { centre(avatar) == Color.RED }
    }

    @Test
    fun accountIdIsCopied() {
        val view = profile(FenvevoUser(login = "ann@example.com"))
        view.findViewById<View>(R.id.tvAccountId).performClick()
        AppStart.idle()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard gets the bare login, not the formatted account ID label.
        assertEquals("ann@example.com", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(main.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logOutShowsTheSignInChoice() {
        val view = profile(FenvevoUser(login = "ann@example.com"))
        view.findViewById<View>(R.id.tvLogout).performClick()
        AppStart.idle()
        // Logging out keeps the fragment but flips it to its UNAUTHORIZED child, and clears both
        // the Auth session and the user cached in LocalStorage.
        assertEquals(MyAccountFragment.UNAUTHORIZED, view.findViewById<ViewFlipper>(R.id.flipper).displayedChild)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(LocalStorage(AppStart.app).fenvevoUser)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun avatarIsChangedToThePickedPicture() {
        profile(FenvevoUser(login = "ann@example.com"))
        click(main, R.id.ivEditSettings)
        click(main, R.id.ivAvatar)
        // The avatar tap starts TedPermission's activity first; the picker request comes after it.
        next<TedPermissionActivity>()
        // the system's picker answers with the picture chosen
        val picker = generateSequence { shadowOf(main).nextStartedActivityForResult?.intent }.first { it.action == Intent.ACTION_GET_CONTENT }
        val picture = redPicture()
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        AppStart.idle()
        // The upload finishes off the main thread; waiting for photoUrl in Firestore orders the
        // byte comparison after it.
        Screens.waitFor { stored()?.photoUrl != null }
        // Comparing bytes requires the stored file to hold the picked picture unchanged.
        assertArrayEquals(picture.readBytes(), File(Uri.parse(stored()!!.photoUrl).path!!).readBytes())
        val avatar = screen().findViewById<ImageView>(R.id.ivAvatar)
        Screens.waitFor { centre(avatar) == Color.RED }
    }

    @Test
    fun nameAndVehicleNumberAreEdited() {
        profile(FenvevoUser(name = "Ann", login = "ann@example.com", vehicleNumber = "AB 123"))
        click(main, R.id.ivEditSettings)
        // Row 1 is the name and row 0 the vehicle number; both are edited through the same etName
        // field and must show the new value once saved.
        for ((position, value) in listOf(1 to "Ann Lee", 0 to "CD 456")) {
            clickRow(position)
            screen().findViewById<EditText>(R.id.etName).setText(value)
            click(main, R.id.btSave)
            assertEquals(value, row(position).findViewById<TextView>(R.id.tvDescription).text)
        }
        assertEquals(listOf("Ann Lee", "CD 456"), stored()!!.run { listOf(name, vehicleNumber) })
    }

    @Test
    fun countryStateAndCityArePickedInTurn() {
        profile(FenvevoUser(login = "ann@example.com"))
        click(main, R.id.ivEditSettings)
        // Opens a row's chooser, waits for its options to load, then picks the first one.
        val pick = { position: Int ->
            clickRow(position)
            val list = screen().findViewById<RecyclerView>(R.id.rvField)
            Screens.waitFor { list.adapter?.itemCount ?: 0 > 0 }
            AppStart.idle()
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.lItem).performClick()
            AppStart.idle()
        }
        // Row 3 is the state and row 4 the city; each refuses to open until the level above it is
        // picked, and picking rows 2, 3 and 4 in turn takes the first country, state and city
        // offered.
        clickRow(3)
        assertEquals("Select a country first", message())
        pick(2)
        clickRow(4)
        assertEquals("Select a state first", message())
        pick(3)
        pick(4)
        // The first option of each list is expected to be Germany, then Bavaria, then Munich.
        assertEquals(listOf("Germany", "Bavaria", "Munich"), stored()!!.address!!.run { listOf(country?.name, state?.name, city?.name) })
    }

    @Test
    fun accountIsDeletedWithItsContributionsReleased() {
        // A contribution owned by this uid; deletion must keep the document but clear its userId.
        val contribution = FirebaseFirestore.getInstance().collection("realContributions").document("C-$uid")
        contribution.set(ContributionEntity("C-$uid", "Ann", "ann@example.com", "+100", uid))
        val avatar = FirebaseStorage.getInstance().reference.child("uploads/$uid/images/avatar.jpg")
        // Uploaded under the user's own path so its removal can be checked after deletion.
        avatar.putFile(Uri.fromFile(redPicture()))
        profile(FenvevoUser(avatar.downloadUrl.result.toString(), login = "ann@example.com", contributions = mutableListOf("C-$uid")))
        click(main, R.id.ivEditSettings)
        // Row 5 is delete, which asks for confirmation in a dialog.
        clickRow(5)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOk).performClick()
        // Deletion ends by starting an activity from work done off the main thread, so the test
        // polls for it before taking it as MainActivity.
        Screens.waitFor { shadowOf(AppStart.app).peekNextStartedActivity() != null }
        next<MainActivity>()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // A refused sign-in with the old password shows the account itself is gone, not just
        // signed out.
        assertEquals(false, FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful)
        assertNull(stored())
        assertNull(contribution.get().result!!.toObject(ContributionEntity::class.java)!!.userId)
        assertEquals(false, avatar.downloadUrl.isSuccessful)
    }
}
