/*
 * Drives the app from its first screen to each sign-in route under Robolectric: email sign-up and
 * sign-in, password reset, phone codes, Facebook and Google. Each test starts from
 * Screens.freshStart, so nobody is signed in and the managers are new. Routes are driven through
 * the real views with click and type; the Facebook and Google activities are answered with
 * receiveResult carrying a result built in the test. Success is judged by MainActivity starting
 * and by what FirebaseAuth and Firestore then hold, failures by the text of the app's own toast.
 */
package com.fenvevo.fenvevo2.account

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Base64
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.next
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.account.Screens.click
import com.fenvevo.fenvevo2.account.Screens.message
import com.fenvevo.fenvevo2.account.Screens.type
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.ui.auth_mobile.AuthMobileFragment
import com.fenvevo.fenvevo2.ui.fragment_wrapper.FragmentWrapperActivity
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The auth screen and the sign-in screens it opens, from the program's start, on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {

    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun freshStart() = Screens.freshStart()

    @Test
    fun landingShowsTheGuideAndOpensSignInChoiceOrMainScreen() {
        val landing = Screens.authScreen()
        val pager = landing.findViewById<ViewPager>(R.id.viewPager)
        // The guide pager holds three pages, and moving to the last must resume the fragment the
        // adapter gives for it.
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        AppStart.idle()
        assertEquals(true, (pager.adapter as FragmentStatePagerAdapter).getItem(2).isResumed)

        // Both buttons open FragmentWrapperActivity; only its toolbar title tells Login from
        // Registration.
        for ((button, title) in listOf(R.id.btnLogin to R.string.login, R.id.btnRegistration to R.string.registration)) {
            click(landing, button)
            val choice = next<FragmentWrapperActivity>()
            assertEquals(landing.getString(title), choice.findViewById<TextView>(R.id.titleToolbarTextView).text)
        }
        // Skipping sign-in goes straight to the main screen.
        click(landing, R.id.tvSkipThisStep)
        next<MainActivity>()
    }

    @Test
    fun emailSignUpOpensTheProfile() {
        val screen = emailScreen(R.id.btnRegistration)
        fill(screen, "new.user@example.com", "secret1", "secret1")
        val main = next<MainActivity>()
        // After sign-up the profile opens over the main screen showing the new address.
        assertEquals(main.getString(R.string.account_id, "new.user@example.com"), main.findViewById<TextView>(R.id.tvAccountId).text)
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)    // the profile opens once
        assertEquals("new.user@example.com", auth.currentUser?.email)
    }

    @Test
    fun signUpShowsTheRuleEachFormBreaks() {
        val screen = emailScreen(R.id.btnRegistration)
        // 31 characters, long enough to break the upper length rule.
        val long = "x".repeat(31)
        // Each form is valid up to the one field it breaks, so the toast shows the first rule that
        // fails; form.toString() names the failing form in the assertion message.
        for ((form, rule) in listOf(
                listOf("", "secret1", "secret1") to R.string.field_should_not_empty,
                listOf("ann@", "secret1", "secret1") to R.string.incorrect_email,
                listOf("ann@example.com", "", "secret1") to R.string.field_should_not_empty,
                listOf("ann@example.com", "12345", "12345") to R.string.password_should_be_more_than_six,
                listOf("ann@example.com", long, long) to R.string.password_should_be_less_thirty,
                listOf("ann@example.com", "secret1", "") to R.string.second_password_field_should_not_empty,
                listOf("ann@example.com", "secret1", "12345") to R.string.second_password_should_be_more_than_six,
                listOf("ann@example.com", "secret1", long) to R.string.second_password_should_be_less_thirty,
                listOf("ann@example.com", "secret1", "secret2") to R.string.passwords_are_not_equals)) {
            fill(screen, form[0], form[1], form[2])
            assertEquals(form.toString(), screen.getString(rule), message())
        }
        // None of the invalid forms may sign anyone in or leave the screen.
        assertNull(auth.currentUser)
        assertNull(shadowOf(AppStart.app).nextStartedActivity)
    }

    @Test
    fun emailSignInRefusesAWrongPasswordThenReadsTheProfile() {
        // The account and its profile are made directly in Auth and Firestore and then signed out,
        // so the screen starts signed out with a known profile.
        val uid = auth.createUserWithEmailAndPassword("known@example.com", "secret1").result!!.user!!.uid
        FirebaseFirestore.getInstance().collection("users").document(uid).set(FenvevoUser(name = "Known One", accountId = uid))
        auth.signOut()
        val screen = emailScreen(R.id.btnLogin)
        fill(screen, "known@example.com", "wrong12")
        // Firebase Auth's error text is passed straight through to the toast.
        assertEquals("The password is invalid.", message())
        assertNull(auth.currentUser)
        fill(screen, "known@example.com", "secret1")
        val main = next<MainActivity>()
        // The name shown comes from the stored profile, so sign-in must load the profile as well
        // as authenticate.
        assertEquals(main.getString(R.string.full_name_with_param, "Known One"), main.findViewById<TextView>(R.id.tvName).text)
    }

    @Test
    fun passwordResetIsSentToAKnownAddressOnly() {
        auth.createUserWithEmailAndPassword("forgot@example.com", "secret1")
        auth.signOut()
        val screen = emailScreen(R.id.btnLogin)
        // The forgot-password link switches the same screen to a reset form that reuses etEmail.
        click(screen, R.id.tvForgotPassword)
        type(screen, R.id.etEmail, "nobody@example.com")
        click(screen, R.id.btnResetPassword)
        // An unknown address gets Auth's error; only a known one gets the success message.
        assertEquals("There is no user record corresponding to this identifier.", message())
        type(screen, R.id.etEmail, "forgot@example.com")
        click(screen, R.id.btnResetPassword)
        assertEquals("success", message())
    }

    @Test
    fun phoneSignInWithTheCodeSent() {
        val screen = Screens.signInChoice(R.id.btnLogin)
        click(screen, R.id.btnPhone)
        // Entered formatted; the signed-in user's number comes back as +16505550100, without
        // spaces or dash.
        type(screen, R.id.numberEditText, "+1 650-555-0100")
        click(screen, R.id.loginButton)
        assertEquals(AuthMobileFragment.CODE, screen.findViewById<ViewFlipper>(R.id.flipper).displayedChild)
        // The code sent is the last six characters of the latest log line under
        // PhoneAuthProvider's tag.
        val code = ShadowLog.getLogsForTag(PhoneAuthProvider.TAG).last().msg.takeLast(6)

        // A wrong code that can never match the sent one: 111111 if the sent code is 000000, else
        // 000000.
        type(screen, R.id.etCode, if (code == "000000") "111111" else "000000")
        click(screen, R.id.confirmButton)
        assertEquals("The SMS verification code is invalid.", message())
        type(screen, R.id.etCode, code)
        click(screen, R.id.confirmButton)
        next<MainActivity>()
        assertEquals("+16505550100", auth.currentUser?.phoneNumber)
    }

    @Test
    fun facebookSignInOpensTheProfile() {
        val landing = Screens.authScreen()
        // Pulls the login request out of the intent the Facebook SDK starts, from the bundle it
        // keeps under LoginFragment's request key.
        val requestOf = { login: Intent -> login.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!! }
        // the sign-in choice asks for the permissions the auth screen asks for
        click(landing, R.id.btnLogin)
        val choice = next<FragmentWrapperActivity>()
        click(choice, R.id.btnFacebook)
        val asked = requestOf(shadowOf(choice).nextStartedActivityForResult.intent)
        // getPermissions is not public, so it is read by reflection.
        assertEquals(setOf("public_profile", "email"), asked.javaClass.getDeclaredMethod("getPermissions").apply { isAccessible = true }.invoke(asked))
        // The auth screen has its own Facebook button, and its request is the one answered.
        click(landing, R.id.btnFacebook)
        // the Facebook SDK's login activity answers with a token for the permissions it was asked for
        val login = shadowOf(landing).nextStartedActivityForResult.intent
        val request = requestOf(login)
        val token = AccessToken("fb-token-ann", FacebookSdk.getApplicationId(), "10001", listOf("public_profile", "email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // The factory for a token result is not public, so it is called by reflection with the
        // request just read and the token built above.
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
                .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
                .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // The result goes back under the key the SDK reads, which completes the login.
        shadowOf(landing).receiveResult(login, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        AppStart.idle()
        next<MainActivity>()
        // The profile made on a first Facebook sign-in records the Auth uid as its accountId.
        assertEquals(auth.currentUser?.uid, Screens.storedUser()?.accountId)
    }

    @Test
    fun googleSignInOpensTheProfile() {
        val screen = Screens.signInChoice(R.id.btnLogin)
        click(screen, R.id.btnGoogle)
        // Google's sign-in activity answers with the account and its ID token (a JWT naming the account)
        val signIn = shadowOf(screen).nextStartedActivityForResult
        // The result is tied to the request code the app starts Google sign-in with.
        assertEquals(1234, signIn.requestCode)
        // The token's claims, Base64 encoded URL-safe on one line as the middle part of a JWT.
        val claims = Base64.encodeToString("""{"sub":"g-42","email":"ann@gmail.com","name":"Ann Lee"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        // The tokenId puts the claims between a header h and a signature s, so only the middle
        // part carries data.
        val account = GoogleSignInAccount.zaa("""{"id":"g-42","tokenId":"h.$claims.s","email":"ann@gmail.com",
                "displayName":"Ann Lee","expirationTime":"4102444800","obfuscatedIdentifier":"g-42","grantedScopes":["profile","email"]}""")
        // The account goes back as the result's googleSignInAccount extra.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        AppStart.idle()
        val main = next<MainActivity>()
        // The name on the main screen comes from the signed-in Google account.
        assertEquals(main.getString(R.string.full_name_with_param, "Ann Lee"), main.findViewById<TextView>(R.id.tvName).text)
    }

    /**
     * Opens the sign-in choice from Login or Registration, then its email form.
     */
    private fun emailScreen(button: Int) = Screens.signInChoice(button).also { click(it, R.id.btnEmail) }

    /**
     * Types email and password, the confirmation only when one is given as on the sign-up form,
     * then submits with the button both forms share.
     */
    private fun fill(screen: Activity, email: String, password: String, repeat: String? = null) {
        type(screen, R.id.emailEditText, email)
        type(screen, R.id.paswwordEditText, password)
        repeat?.let { type(screen, R.id.ConfirmPasswordEditText, it) }
        click(screen, R.id.singUpButton)
    }
}
