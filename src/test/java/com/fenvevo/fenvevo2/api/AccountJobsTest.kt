package com.fenvevo.fenvevo2.api

import android.os.Looper
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.ContributionEntity
import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.di.FirebaseStorageManagerProvider
import com.fenvevo.fenvevo2.di.FirestoreManagerProvider
import com.fenvevo.fenvevo2.di.IndependentProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Account jobs through FirestoreManager / FirebaseStorageManager as the presenters call them, on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val manager by lazy { FirestoreManagerProvider().value }
    private val context = RuntimeEnvironment.getApplication()
    private var user: FenvevoUser? = null
    private var error: Exception? = null
    private val onUser: (FenvevoUser?) -> Unit = { user = it }
    private val onError: (Exception?) -> Unit = { error = it }

    /** Each test is a program start: the managers the providers keep for the process are made anew with this App. */
    @Before
    fun freshManagersSignedOut() {
        val field = IndependentProvider::class.java.getDeclaredField("lazyInstance").apply { isAccessible = true }
        field.set(FirestoreManagerProvider, lazy { FirestoreManager() })
        field.set(FirebaseStorageManagerProvider, lazy { FirebaseStorageManager() })
        manager.logoutUser()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun uniqueEmail() = UUID.randomUUID().toString().take(8) + "@example.com"

    private fun stored(uid: String?) = manager.getProfileReference(uid!!)!!.get().result!!.toObject(FenvevoUser::class.java)

    @Test
    fun deviceSerialsReachTheObservedDocument() {
        manager.createUserWithEmailAndPassword(uniqueEmail(), "secret1", onUser, onError)
        idle()
        val seen = mutableListOf<FenvevoUser?>()
        val registration = manager.getMyProfileReference()!!.addSnapshotListener { snapshot, _ ->
            seen.add(snapshot?.toObject(FenvevoUser::class.java))
        }
        // a device serial is added, then removed, as AddDeviceIdPresenter and MyAccountPresenter do
        val devices = mutableListOf(Device("SN-1"), Device("SN-2"))
        manager.updateMyProfileField("devices", devices)
        idle()
        assertEquals(listOf(Device("SN-1"), Device("SN-2")), seen.last()?.devices)
        devices.remove(Device("SN-1"))
        manager.updateMyProfileField("devices", devices)
        idle()
        assertEquals(listOf(Device("SN-2")), seen.last()?.devices)
        registration.remove()
    }

    @Test
    fun contributionIdsAreClaimedRefusedAndReleased() {
        val id = "C-" + UUID.randomUUID()
        val contributions = FirebaseFirestore.getInstance().collection("realContributions")
        contributions.document(id).set(ContributionEntity(id, "Ann Lee", "ann@lee.org", "+34600000000"))
        val ownerEmail = uniqueEmail()
        manager.createUserWithEmailAndPassword(ownerEmail, "secret1", onUser, onError)
        idle()
        val owner = user!!.accountId
        var claimed = 0
        val errors = mutableListOf<String?>()
        val onFailure: (Exception) -> Unit = { errors.add(it.message) }
        val userIdOf = { contributions.document(id).get().result!!.toObject(ContributionEntity::class.java)!!.userId }

        manager.findContributionModel(ContributionEntity(id, email = "other@lee.org"), { claimed++ }, onFailure)
        idle()
        manager.findContributionModel(ContributionEntity(name = "Ann Lee", email = "ann@lee.org", phoneNumber = "+34600000000"), { claimed++ }, onFailure)
        idle()
        assertEquals(1, claimed)
        assertEquals(listOf(context.getString(R.string.contribution_not_found)), errors)
        assertEquals(owner, userIdOf())
        assertEquals(listOf(id), stored(owner)?.contributions)

        manager.logoutUser()
        manager.createUserWithEmailAndPassword(uniqueEmail(), "secret1", onUser, onError)
        idle()
        manager.findContributionModel(ContributionEntity(id, phoneNumber = "+34600000000"), { claimed++ }, onFailure)
        idle()
        assertEquals(context.getString(R.string.contribution_not_empty), errors.last())

        manager.logoutUser()
        manager.signInWithEmailAndPassword(ownerEmail, "secret1", onUser, onError)
        idle()
        manager.removeContributionId(id)
        idle()
        assertEquals(listOf<String>(), stored(owner)?.contributions)
        assertNull(userIdOf())
        assertEquals(1, claimed)
    }
}
