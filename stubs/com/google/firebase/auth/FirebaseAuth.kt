// Stand-in for Firebase Authentication (a sign-in service, not served here): accounts are kept in memory for the
// process. E-mail accounts are created and signed in with their password; Facebook, Google and phone credentials sign
// in to the account linked to that identity (made on first use); password-reset requests, delete and
// re-authentication check the account as the service does. Phone verification "sends" its code to the log (tag
// PhoneAuthProvider) and hands the code a verification id.
package com.google.firebase.auth

import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.util.Patterns
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseStandIn
import org.json.JSONObject
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class FirebaseAuth private constructor() {

    private val users = mutableListOf<FirebaseUser>()
    internal val verifications = mutableMapOf<String, Pair<String, String>>()

    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = signIn {
        when {
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() ->
                throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
            // The service throws FirebaseAuthWeakPasswordException, a
            // FirebaseAuthInvalidCredentialsException, for a short password; this stub throws the
            // base FirebaseAuthException, so a type check for either subclass misses it.
            password.length < 6 ->
                throw FirebaseAuthException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.")
            // The service throws FirebaseAuthUserCollisionException for an address in use; this
            // stub throws the base FirebaseAuthException with the same error code.
            users.any { it.email.equals(email, true) } ->
                throw FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        }
        FirebaseUser(UUID.randomUUID().toString(), EmailAuthProvider.PROVIDER_ID + ":" + email.lowercase()).apply {
            this.email = email
            this.password = password
            users.add(this)
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String) =
            signInWithCredential(EmailAuthProvider.getCredential(email, password))

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = signIn { find(credential, true) }

    fun sendPasswordResetEmail(email: String): Task<Void> = synchronized(this) {
        if (users.none { it.email.equals(email, true) && it.password != null }) {
            Tasks.forException(noUser())
        } else {
            Log.i(TAG, "Password reset e-mail sent to $email")
            Tasks.forResult<Void>(null)
        }
    }

    fun signOut() {
        currentUser = null
    }

    private fun signIn(block: () -> FirebaseUser): Task<AuthResult> = synchronized(this) {
        try {
            val signedIn = block()
            currentUser = signedIn
            Tasks.forResult<AuthResult>(object : AuthResult {
                override val user = signedIn
            })
        } catch (e: FirebaseAuthException) {
            Tasks.forException(e)
        }
    }

    /** The account of the credential's identity; a new one for a new Facebook, Google or phone identity when [create]. */
    internal fun find(credential: AuthCredential, create: Boolean): FirebaseUser = synchronized(this) { identify(credential, create) }

    private fun identify(credential: AuthCredential, create: Boolean): FirebaseUser {
        // For Facebook the identity is the access token itself, so a new token for the same
        // Facebook user makes another account here, whereas the service resolves the token to the
        // Facebook user behind it.
        var identity = credential.provider + ":" + credential.token
        var profile = mapOf<String, String?>()
        when (credential.provider) {
            EmailAuthProvider.PROVIDER_ID -> {
                val user = users.find { it.email.equals(credential.token, true) && it.password != null } ?: throw noUser()
                if (user.password != credential.secret) {
                    throw FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid.")
                }
                return user
            }
            PhoneAuthProvider.PROVIDER_ID -> {
                val (phone, code) = verifications[credential.token] ?: throw FirebaseAuthInvalidCredentialsException(
                        "ERROR_INVALID_VERIFICATION_ID", "The verification ID used to create the phone auth credential is invalid.")
                if (code != credential.secret) {
                    throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid.")
                }
                identity = credential.provider + ":" + phone
                profile = mapOf("phone" to phone)
            }
            GoogleAuthProvider.PROVIDER_ID -> {
                // a Google ID token is a JWT: its payload names the account
                val claims = try {
                    // Only the payload is read, and the token's signature, issuer, audience and
                    // expiry go unchecked, unlike the service, which rejects a Google ID token it
                    // cannot verify.
                    JSONObject(String(Base64.decode(credential.token.split('.')[1], Base64.URL_SAFE)))
                } catch (e: Exception) {
                    throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The Google ID token is malformed.")
                }
                identity = credential.provider + ":" + claims.optString("sub")
                profile = mapOf("email" to claims.optString("email", null), "name" to claims.optString("name", null),
                        "picture" to claims.optString("picture", null))
            }
        }
        return users.find { identity in it.identities } ?: if (!create) throw noUser() else
            FirebaseUser(UUID.randomUUID().toString(), identity).apply {
                email = profile["email"]
                displayName = profile["name"]
                photoUrl = profile["picture"]?.let { Uri.parse(it) }
                phoneNumber = profile["phone"]
                users.add(this)
            }
    }

    /**
     * Any listed account is removed at once, while the service can refuse with
     * FirebaseAuthRecentLoginRequiredException when the last sign-in is too old.
     */
    internal fun delete(user: FirebaseUser): Task<Void> = synchronized(this) {
        if (!users.remove(user)) Tasks.forException(noUser()) else {
            if (currentUser == user) currentUser = null
            Tasks.forResult<Void>(null)
        }
    }

    /**
     * The service throws FirebaseAuthInvalidUserException for an unknown account; here only
     * errorCode tells this case from the others.
     */
    private fun noUser() = FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")

    companion object {
        internal const val TAG = "FirebaseAuth"
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

class FirebaseUser internal constructor(val uid: String, identity: String) {
    internal val identities = mutableSetOf(identity)
    internal var password: String? = null

    var email: String? = null
        internal set
    var displayName: String? = null
        internal set
    var phoneNumber: String? = null
        internal set
    var photoUrl: Uri? = null
        internal set

    fun delete(): Task<Void> = FirebaseAuth.getInstance().delete(this)

    fun reauthenticate(credential: AuthCredential): Task<Void> = try {
        if (FirebaseAuth.getInstance().find(credential, false) != this) {
            throw FirebaseAuthException("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the signed-in user.")
        }
        Tasks.forResult<Void>(null)
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }
}

interface AuthResult {
    val user: FirebaseUser?
}

open class AuthCredential internal constructor(val provider: String, internal val token: String, internal val secret: String? = null)

class PhoneAuthCredential internal constructor(verificationId: String, smsCode: String) :
        AuthCredential(PhoneAuthProvider.PROVIDER_ID, verificationId, smsCode)

object EmailAuthProvider {
    const val PROVIDER_ID = "password"

    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential(PROVIDER_ID, email, password)
}

object FacebookAuthProvider {
    const val PROVIDER_ID = "facebook.com"

    @JvmStatic
    fun getCredential(accessToken: String) = AuthCredential(PROVIDER_ID, accessToken)
}

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(PROVIDER_ID, idToken ?: accessToken ?: "")
}

class PhoneAuthProvider private constructor() {

    /** A number in E.164 form ("+" and 7 to 15 digits, spaces and dashes allowed) gets a 6-digit code by "SMS". */
    fun verifyPhoneNumber(phoneNumber: String, timeout: Long, unit: TimeUnit, activity: Activity,
                          callbacks: OnVerificationStateChangedCallbacks) {
        // The timeout, unit and activity are not used, and onVerificationCompleted is never
        // called, so every number needs onCodeSent and a typed code, unlike the service, which can
        // verify instantly or read the SMS itself.
        val phone = phoneNumber.filter { it != ' ' && it != '-' }
        if (!Regex("\\+[0-9]{7,15}").matches(phone)) {
            FirebaseStandIn.onMain {
                callbacks.onVerificationFailed(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                        "The format of the phone number provided is incorrect."))
            }
            return
        }
        val verificationId = UUID.randomUUID().toString()
        val code = (SecureRandom().nextInt(900000) + 100000).toString()
        synchronized(FirebaseAuth.getInstance()) { FirebaseAuth.getInstance().verifications[verificationId] = phone to code }
        Log.i(TAG, "SMS to $phone: $code")
        FirebaseStandIn.onMain { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)

        abstract fun onVerificationFailed(e: FirebaseException)

        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        const val PROVIDER_ID = "phone"
        const val TAG = "PhoneAuthProvider"
        private val shared by lazy { PhoneAuthProvider() }

        @JvmStatic
        fun getInstance(): PhoneAuthProvider = shared

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
    }
}

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
