package com.fenvevo.fenvevo2.api

import android.app.Activity
import android.net.Uri
import android.os.Looper
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.Address
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.data_model.ContributionEntity
import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.data_model.IdNameEntity
import com.fenvevo.fenvevo2.di.FirebaseStorageManagerProvider
import com.fenvevo.fenvevo2.di.FirestoreManagerProvider
import com.fenvevo.fenvevo2.di.IndependentProvider
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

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
    fun emailSignUpSignInAndPasswordReset() {
        val email = uniqueEmail()
        manager.createUserWithEmailAndPassword(email, "secret1", onUser, onError)
        idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(FenvevoUser("null", null, email, accountId = uid), user)
        assertEquals(user, stored(uid))
        assertEquals(user, manager.getUserProfile())

        manager.logoutUser()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(manager.getUserProfile())
        user = null
        manager.signInWithEmailAndPassword(email, "wrong12", onUser, onError)
        idle()
        assertNull(user)
        assertNotNull(error)
        manager.signInWithEmailAndPassword(email, "secret1", onUser, onError)
        idle()
        assertEquals(uid, user?.accountId)

        var reset = 0
        error = null
        manager.recoveryEmail(email, { reset++ }, onError)
        manager.recoveryEmail(uniqueEmail(), { reset++ }, onError)
        idle()
        assertEquals(1, reset)
        assertNotNull(error)
    }

    @Test
    fun phoneSignInWithTheCodeSent() {
        var verificationId: String? = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+1 650-555-0100", 60, TimeUnit.SECONDS, activity,
                object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    override fun onVerificationCompleted(credential: PhoneAuthCredential) = Unit
                    override fun onVerificationFailed(e: FirebaseException) = Unit
                    override fun onCodeSent(id: String, token: PhoneAuthProvider.ForceResendingToken) {
                        verificationId = id
                    }
                })
        idle()
        val code = ShadowLog.getLogsForTag(PhoneAuthProvider.TAG).last().msg.takeLast(6)

        manager.signInWithCredentials(PhoneAuthProvider.getCredential(verificationId!!, "000000"), AuthorizationType.PHONE, onUser, onError)
        idle()
        assertNull(user)
        assertNotNull(error)
        manager.signInWithCredentials(PhoneAuthProvider.getCredential(verificationId!!, code), AuthorizationType.PHONE, onUser, onError)
        idle()
        assertEquals("+16505550100", user?.login)
        assertEquals(user, stored(user?.accountId))
    }

    @Test
    fun facebookCredentialCreatesTheProfileOnceThenReadsIt() {
        val credential = FacebookAuthProvider.getCredential("fb-token-" + UUID.randomUUID())
        manager.signInWithCredentials(credential, AuthorizationType.FB, onUser, onError)
        idle()
        val uid = user!!.accountId
        manager.updateMyProfileField("name", "Ann")
        idle()
        manager.logoutUser()

        manager.signInWithCredentials(credential, AuthorizationType.FB, onUser, onError)
        idle()
        assertEquals(uid, user?.accountId)
        assertEquals("Ann", user?.name)
    }

    @Test
    fun profileEditsReachTheObservedDocument() {
        manager.createUserWithEmailAndPassword(uniqueEmail(), "secret1", onUser, onError)
        idle()
        val seen = mutableListOf<FenvevoUser?>()
        val registration = manager.getMyProfileReference()!!.addSnapshotListener { snapshot, _ ->
            seen.add(snapshot?.toObject(FenvevoUser::class.java))
        }
        idle()
        assertEquals(user, seen.single())

        var saved = 0
        manager.updateMyProfileField("name", "Bob", { saved++ })
        manager.updateMyProfileField("vehicleNumber", "AB 123", { saved++ })
        val address = Address(country = IdNameEntity(1, "Spain"), state = IdNameEntity(2, "Madrid"))
        manager.updateMyProfileField("address", address, { saved++ })
        // a device serial is added, then removed, as AddDeviceIdPresenter and MyAccountPresenter do
        val devices = mutableListOf(Device("SN-1"), Device("SN-2"))
        manager.updateMyProfileField("devices", devices, { saved++ })
        idle()
        assertEquals(listOf(Device("SN-1"), Device("SN-2")), seen.last()?.devices)
        devices.remove(Device("SN-1"))
        manager.updateMyProfileField("devices", devices, { saved++ })
        idle()
        assertEquals(5, saved)
        val last = seen.last()!!
        assertEquals(listOf("Bob", "AB 123", "Spain", "Madrid", null), listOf(last.name, last.vehicleNumber,
                last.address?.country?.name, last.address?.state?.name, last.address?.city))
        assertEquals(listOf(Device("SN-2")), last.devices)
        registration.remove()
    }

    @Test
    fun avatarUploadAndAccountDeletion() {
        val email = uniqueEmail()
        manager.createUserWithEmailAndPassword(email, "secret1", onUser, onError)
        idle()
        val uid = user!!.accountId
        val contribution = FirebaseFirestore.getInstance().collection("realContributions").document("del-$uid")
        contribution.set(ContributionEntity("del-$uid", "Ann", email, "+100", uid))

        val picture = File(context.filesDir, "avatar.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        var url: String? = null
        FirebaseStorageManagerProvider().value.pushAvatar(Uri.fromFile(picture), { url = it }, onError)
        idle()
        assertArrayEquals(byteArrayOf(1, 2, 3), File(Uri.parse(url).path!!).readBytes())
        assertEquals(url, stored(uid)?.photoUrl)

        val removal = manager.fullRemoveAccount().test()
        idle()
        removal.assertComplete()
        assertNull(stored(uid))
        assertNull(contribution.get().result!!.toObject(ContributionEntity::class.java)!!.userId)
        assertNull(FirebaseAuth.getInstance().currentUser)
        manager.signInWithEmailAndPassword(email, "secret1", onUser, onError)
        idle()
        assertNotNull(error)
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
