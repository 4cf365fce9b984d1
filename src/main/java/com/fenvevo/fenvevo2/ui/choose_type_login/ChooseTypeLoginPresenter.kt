/*
 * Starts Facebook or Google sign-in and hands the resulting token to Firebase through
 * firestoreManager. The host must set activity and fragment before calling the click methods, and
 * must route onActivityResult into isSocialActivityResult. That method lets the Facebook callback
 * manager claim its results first and otherwise checks for the Google request code. Both paths
 * show progress, then either open the main activity or report the problem through onErrorFirebase.
 */
package com.fenvevo.fenvevo2.ui.choose_type_login

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.GoogleAuthProvider
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.ext.ui.facebookAvatarFromUserId
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl

import moxy.InjectViewState

@InjectViewState
class ChooseTypeLoginPresenter : BasePresenterImpl<ChooseTypeLoginView>() {

    override val view: ChooseTypeLoginView = viewState

    /**
     * Created once, so the manager registered in attachView is the same one that
     * isSocialActivityResult feeds results to.
     */
    private val fbCallbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    /**
     * Both must be assigned before facebookClick or googleClick runs, otherwise those calls throw
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    lateinit var fragment: Fragment

    val gso: GoogleSignInOptions by lazy {
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
    }


    override fun attachView(view: ChooseTypeLoginView?) {
        super.attachView(view)
        // This runs on every attach, and because resultCallback is lazy, each registration passes
        // the same callback object.
        LoginManager.getInstance().registerCallback(fbCallbackManager, resultCallback)
    }

    /**
     * A cancel does nothing here: no message appears, and no progress indicator has been started
     * that would need hiding.
     */
    private val resultCallback: FacebookCallback<LoginResult> by lazy {
        object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                handleFacebookAccessToken(loginResult.accessToken)
            }

            override fun onError(exception: FacebookException?) {
                onErrorFirebase(exception)
            }

            override fun onCancel() {
            }
        }
    }

    fun facebookClick() {
        // Dropping the cached Facebook session makes each click start a new login.
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(fragment, arrayListOf("public_profile", "email"))
    }

    internal fun handleFacebookAccessToken(token: AccessToken) {
        view.showProgressIndicator()

        // The Facebook token string becomes a Firebase credential, tagged AuthorizationType.FB for
        // the sign-in.
        val credential = FacebookAuthProvider.getCredential(token.token)
        val photoUrl = token.userId.facebookAvatarFromUserId()
        firestoreManager.signInWithCredentials(credential, AuthorizationType.FB, { _ ->
            view.hideProgressIndicator()
            navigator.showMainActivity()
        }) { onErrorFirebase(it) }
    }

    /**
     * Asking for the ID token with the web client id is what lets handleGoogleSignInResult find
     * account.idToken later.
     */
    private fun getGoogleSignInIntent(activity: Activity): Intent {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestId()
            .requestProfile()
            .requestScopes(Scope("profile"))
            .requestEmail()
            .build()
        val mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)
        return mGoogleSignInClient.signInIntent
    }

    fun googleClick() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        val mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
        // Clears the previously chosen Google account before the sign-in activity is launched.
        mGoogleSignInClient.signOut()
        ActivityCompat.startActivityForResult(activity, getGoogleSignInIntent(activity), GOOGLE_REQUEST_CODE_INTENT, null)
    }

    /**
     * Facebook is asked first and claims only its own request codes. A code equal to
     * GOOGLE_REQUEST_CODE_INTENT (1234) then takes the Google branch, and any other code returns
     * false so the caller can handle it.
     */
    fun isSocialActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        when {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data) -> true
            requestCode == GOOGLE_REQUEST_CODE_INTENT -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleGoogleSignInResult(task)
                true
            }
            else -> false
        }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. A null account
            // or a missing ID token leads to the generic failure message instead.
            val account = completedTask.getResult(ApiException::class.java)
            val idToken = account?.idToken
            if (account != null && idToken != null) {
                firebaseAuthWithGoogle(idToken, "${account.photoUrl}")
                return
            }
            view.showMessage("Authentication Failed.")

        } catch (e: ApiException) {
            view.showMessage("Authentication Failed. ${e.message}")
            // The ApiException status code indicates the detailed failure reason.
            Log.w("", "handleSignInResult:error", e)
        }
    }

    private fun firebaseAuthWithGoogle(idToken: String, photoUrl: String) {
        view.showProgressIndicator()
        // The Google credential is built from the ID token with a null access token and is tagged
        // AuthorizationType.GOOGLE.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        firestoreManager.signInWithCredentials(credential, AuthorizationType.GOOGLE, { _ ->
            view.hideProgressIndicator()
            navigator.showMainActivity()
        }) { onErrorFirebase(it) }
    }

    companion object {
        /**
         * isSocialActivityResult compares against this code to recognise the Google sign-in
         * result.
         */
        var GOOGLE_REQUEST_CODE_INTENT = 1234
    }

}
