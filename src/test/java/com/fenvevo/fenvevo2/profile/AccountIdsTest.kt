/*
 * Tests adding and removing device serials and contribution ids from the profile screen, checking
 * both the rows shown and what is stored in Firebase. Each test starts from Screens.freshStart()
 * and signs up a new random e-mail user through Session, so that user's stored record starts with
 * no devices or contributions. A contribution is a Firestore document keyed by a random id, and
 * userIdOf reads back which user has claimed it. Session collects the click, type and lookup steps
 * these screens need; each click runs the looper so the next screen is shown before its views are
 * used.
 */
package com.fenvevo.fenvevo2.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.AppStart.next
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.account.Screens
import com.fenvevo.fenvevo2.data_model.ContributionEntity
import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** Device serials and contribution ids, from the main screen's Settings > profile, on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountIdsTest {
    private val contributions = FirebaseFirestore.getInstance().collection("realContributions")
    /**
     * get().result is read at once, so the Firestore task must already be complete. The !!
     * operators fail if the document or its mapping is missing, while a null userId means no user
     * has claimed the document.
     */
    private val userIdOf = { id: String -> contributions.document(id).get().result!!.toObject(ContributionEntity::class.java)!!.userId }

    @Before
    fun freshStart() = Screens.freshStart()

    @Test
    fun deviceSerialIsAddedAndRemoved() {
        val main = Session.signedUpProfile()
        Session.click(main, R.id.tvSerialNumber)
        Session.type(main, R.id.etId, "SN-1")
        Session.click(main, R.id.btnAdd)
        // Each added serial shows as one row, "Device ID: <serial>", and is stored as a Device on
        // the user's record.
        assertEquals(listOf("Device ID: SN-1"), Session.rows(main, R.id.rvListId))
        assertEquals(listOf(Device("SN-1")), Screens.storedUser()?.devices)

        // Back returns to the account screen, whose own list shows the same serial, each row with
        // a delete icon.
        Session.click(main, R.id.ivBackBtn)
        assertEquals(listOf("Device ID: SN-1"), Session.rows(main, R.id.rvAccountFields))
        Session.find<RecyclerView>(main, R.id.rvAccountFields).getChildAt(0).findViewById<View>(R.id.deleteImageView).performClick()
        // The stored user is updated after the delete click returns; idle(1000) lets that finish
        // before both checks run.
        idle(1000)
        assertEquals(listOf<Device>(), Screens.storedUser()?.devices)
        assertEquals(listOf<String>(), Session.rows(main, R.id.rvAccountFields))
    }

    @Test
    fun contributionIdIsClaimedByIdAndPhoneThenRemoved() {
        // A random id and a phone number built from nanoTime keep this contribution apart from
        // documents written by other tests.
        val id = "C-" + UUID.randomUUID()
        val phone = "+${System.nanoTime()}"
        contributions.document(id).set(ContributionEntity(id, "Ann Lee", "ann@lee.org", phone))
        val main = Session.signedUpProfile()
        Session.click(main, R.id.tvContributionID)
        Session.type(main, R.id.etNumberContributionId, id)
        Session.type(main, R.id.etPhone, phone)
        // Id and phone together find the contribution; saving adds it to the user and writes the
        // user's uid into the document.
        Session.click(main, R.id.btSaveContribution)

        assertEquals(listOf("Contribution ID: $id"), Session.rows(main, R.id.rvContributionFields))
        assertEquals(listOf(id), Screens.storedUser()?.contributions)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, userIdOf(id))

        // Removing the row takes the id off the user and sets the document's userId back to null,
        // freeing it for another claim.
        Session.find<RecyclerView>(main, R.id.rvContributionFields).getChildAt(0).findViewById<View>(R.id.deleteImageView).performClick()
        idle(1000)
        assertEquals(listOf<String>(), Session.rows(main, R.id.rvContributionFields))
        assertEquals(listOf<String>(), Screens.storedUser()?.contributions)
        assertNull(userIdOf(id))
    }

    /** What the add screen refuses, with its message: missing fields, no match, owned by another; without an id name, e-mail and phone find it. */
    @Test
    fun contributionRulesOnTheAddScreen() {
        val owned = "C-" + UUID.randomUUID()
        val free = "C-" + UUID.randomUUID()
        val phone = "+${System.nanoTime()}"
        // The owned document already carries a userId. The two phones differ only by a trailing 1
        // or 2, so each set of fields matches only its own document.
        contributions.document(owned).set(ContributionEntity(owned, "Bob Roe", "bob@roe.org", "${phone}1", userId = "someone-else"))
        contributions.document(free).set(ContributionEntity(free, "Eve Poe", "eve@poe.org", "${phone}2"))
        val main = Session.signedUpProfile()
        Session.click(main, R.id.tvContributionID)
        // Each try lists id, name, e-mail and phone in that order, paired with the fields by zip
        // below. For example, an id with every other field empty gives fill_any_one_field, and an
        // id with a wrong e-mail gives contribution_not_found.
        val tries = listOf(
                listOf("", "Eve Poe", "eve@poe.org", "") to R.string.fill_out_all_fields,
                listOf(free, "", "", "") to R.string.fill_any_one_field,
                listOf(free, "", "eve@other.org", "") to R.string.contribution_not_found,
                listOf("", "Bob Roe", "bob@roe.org", "${phone}1") to R.string.contribution_not_empty)
        for ((fields, message) in tries) {
            for ((field, text) in listOf(R.id.etNumberContributionId, R.id.etShippingName, R.id.etEmail, R.id.etPhone).zip(fields)) {
                Session.type(main, field, text)
            }
            Session.click(main, R.id.btSaveContribution)
            // A refused try leaves the add screen open, so the next try types into the same fields
            // and overwrites all four.
            assertEquals(main.getString(message), Screens.message())
        }
        // The refused claim on the owned contribution leaves its userId as it was.
        assertEquals("someone-else", userIdOf(owned))

        // With the id cleared, the screen finds the contribution by name, e-mail and phone, which
        // match only the free document.
        Session.type(main, R.id.etNumberContributionId, "")
        for ((field, text) in listOf(R.id.etShippingName to "Eve Poe", R.id.etEmail to "eve@poe.org", R.id.etPhone to "${phone}2")) {
            Session.type(main, field, text)
        }
        Session.click(main, R.id.btSaveContribution)
        assertEquals(listOf("Contribution ID: $free"), Session.rows(main, R.id.rvContributionFields))
        assertEquals(listOf(free), Screens.storedUser()?.contributions)
    }
}

/** What the profile, language and chat screen tests add to the account tests' [Screens]: steps on the main screen. */
object Session {
    /** Signs up with e-mail as the app does (Settings, profile, Registration, E-mail) and returns the main screen the app reopens on the profile. */
    fun signedUpProfile(): MainActivity {
        val main = AppStart.mainScreen()
        // Each click runs the looper, so every screen on the sign-up path is shown before the next
        // id is looked up.
        for (id in listOf(R.id.settingsbutton, R.id.fenvevo, R.id.btnRegistration, R.id.btnEmail)) click(main, id)
        // A random eight-character local part gives each run a new account, so sign-up never meets
        // an address that is already taken.
        type(main, R.id.emailEditText, UUID.randomUUID().toString().take(8) + "@example.com")
        type(main, R.id.paswwordEditText, "secret1")
        type(main, R.id.ConfirmPasswordEditText, "secret1")
        click(main, R.id.singUpButton)
        // Signing up starts a new main screen; next returns it, and the extra idle lets it settle
        // on the profile.
        return next<MainActivity>().also { idle(1000) }
    }

    /** Clicks a view of the screen shown and lets the screens settle. */
    fun click(activity: MainActivity, id: Int) {
        find<View>(activity, id).performClick()
        idle(1000)
    }

    /**
     * setText sends no key events, so only text watchers on the field see the change.
     */
    fun type(activity: MainActivity, id: Int, text: String) = find<EditText>(activity, id).setText(text)

    /** The texts of a list's rows of ids (list_item_id). */
    fun rows(activity: MainActivity, list: Int): List<String> = find<RecyclerView>(activity, list).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvId).text.toString() }
    }

    /** A view of the screen shown (the fragment on top, whose leaving neighbour may hold the same ids), else of the activity. */
    fun <T : View> find(activity: MainActivity, id: Int): T =
            activity.supportFragmentManager.findFragmentById(R.id.container)?.view?.findViewById(id) ?: activity.findViewById(id)
}
