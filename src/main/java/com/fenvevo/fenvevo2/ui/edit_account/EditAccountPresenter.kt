/*
 * Drives the account editing screen: it shows the stored avatar, uploads a new one, routes profile
 * item taps to edit screens and deletes the account. Deletion starts with fullRemoveAccount. If
 * that fails, the view is asked to reauthenticate, and showReAuthenticate starts the sign-in flow
 * that matches the stored authorization type. The host must call isSocialActivityResult from its
 * activity-result callback so that Facebook and Google results arrive. Their tokens become
 * Firebase credentials for reauthentication, and deleteUserAccount runs after that succeeds.
 */
package com.fenvevo.fenvevo2.ui.edit_account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.fragment.app.Fragment

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.GoogleAuthProvider
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.data_model.ProfilePoint
import com.fenvevo.fenvevo2.ext.rx.applySchedulersCompletable
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import com.fenvevo.fenvevo2.ui.choose_type_login.ChooseTypeLoginPresenter

import moxy.InjectViewState

@InjectViewState
class EditAccountPresenter : BasePresenterImpl<EditAccountView>() {

    /**
     * Bound once to Moxy's viewState, so calls made through it go to the view state rather than to
     * one concrete view.
     */
    override val view: EditAccountView = viewState

    /**
     * Returns null when there is no stored user, address or country, and that blocks editing the
     * state and city.
     */
    private fun getCountryId() : Long? {
        return preferences.fenvevoUser?.address?.country?.id
    }

    private fun getStateId() : Long? {
        return preferences.fenvevoUser?.address?.state?.id
    }

    /**
     * The ID token requested here is what firebaseAuthWithGoogle later turns into a Firebase
     * credential.
     */
    private fun getGoogleSignInIntent(activity: Activity) : Intent {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            // The ID token is used to identify the user to your own backend server.
            // Call requestIdToken(String) with your OAuth 2.0 web client
            // ID to get an ID token.
            .requestId()
            .requestProfile()
            .requestScopes(Scope(Scopes.PROFILE))
            .requestEmail()
            .build()
        val googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(activity, gso)
        return googleSignInClient.signInIntent
    }

    /**
     * Calls updateUI on the view passed in, then sends the stored avatar through the view state.
     */
    override fun attachView(view: EditAccountView?) {
        super.attachView(view)
        view?.updateUI()
        initUserProfile()
    }

    /**
     * Does nothing when no user is stored, and a user without a photo URL shows an empty string.
     */
    private fun initUserProfile() {
        preferences.fenvevoUser?.let {
            view.showUserAvatar(
                it.photoUrl ?: ""
            )
        }
    }

    /**
     * Clears the avatar first so the old image is gone during the upload; the value passed to the
     * success callback becomes the new avatar.
     */
    fun changeAvatar(uri: Uri) {
        view.showUserAvatar("")
        firebaseStorageManager.pushAvatar(uri, { view.showUserAvatar(it) }, {
            onErrorFirebase(it)
        })
    }

    /**
     * Only the six listed items are handled, and any other ProfilePoint is ignored.
     */
    fun onItemClick(profilePoint: ProfilePoint) {
        when (profilePoint) {
            ProfilePoint.FULL_NAME -> {
                navigator.showEditFieldFragment(ProfilePoint.FULL_NAME)
            }
            ProfilePoint.VEHICLE_NUMBER -> {
                navigator.showEditFieldFragment(ProfilePoint.VEHICLE_NUMBER)
            }
            ProfilePoint.DELETE_ACCOUNT ->{
                view.showDeleteAccountDialog(ProfilePoint.DELETE_ACCOUNT.titleResId)
            }
            ProfilePoint.COUNTRY -> {
                navigator.showEditFieldFragment(ProfilePoint.COUNTRY)
            }
            // Without a stored country id the user gets a message instead of the state picker.
            ProfilePoint.STATE -> {
                if (getCountryId() == null) {
                    view.showMessage("Select a country first")
                } else {
                    navigator.showEditFieldFragment(ProfilePoint.STATE)
                }
            }
            ProfilePoint.CITY -> {
                // Checks run in order, so with neither country nor state set only the country
                // message appears.
                when {
                    getCountryId() == null -> {
                        view.showMessage("Select a country first")
                    }
                    getStateId() == null -> {
                        view.showMessage("Select a state first")
                    }
                    else -> {
                        navigator.showEditFieldFragment(ProfilePoint.CITY)
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * Created once, so the manager registered in facebookClick is the same one that receives
     * results in isSocialActivityResult.
     */
    private val fbCallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    /**
     * On success the Facebook token is used to reauthenticate, while cancel and error only show a
     * message.
     */
    private val resultCallback by lazy {
        object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                handleFacebookAccessToken(result.accessToken)
                view.showMessage("success")
            }

            override fun onCancel() {
                view.showMessage("cancel")
            }

            override fun onError(error: FacebookException?) {
                view.showMessage("error")
            }
        }
    }

    /**
     * Set by the host screen. googleClick starts only when both are non-null, and facebookClick
     * passes fragment to the login call.
     */
    var fragment: Fragment? = null
    var activity: Activity? = null

    /**
     * Logs out any current Facebook session before starting a new login that asks for public
     * profile and email permissions.
     */
    private fun facebookClick() {
        LoginManager.getInstance().registerCallback(fbCallbackManager, resultCallback)
        LoginManager.getInstance().logOut()
        LoginManager.getInstance()
            .logInWithReadPermissions(fragment, arrayListOf("public_profile", "email"))
    }

    /**
     * Signs out of Google first so the next sign-in does not reuse the cached account.
     */
    private fun googleClick() {
        GoogleSignIn.getClient(
            context,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        ).signOut()

        // The result returns under GOOGLE_REQUEST_CODE_INTENT and is handled in
        // isSocialActivityResult.
        activity?.let { t ->
            fragment?.let { f ->
                f.startActivityForResult(
                    getGoogleSignInIntent(t),
                    ChooseTypeLoginPresenter.GOOGLE_REQUEST_CODE_INTENT,
                    null
                )
            }
        }
    }

    /**
     * Returns true when the result belongs to Facebook or Google sign-in, so the caller can skip
     * its own handling. Facebook is checked first.
     */
    fun isSocialActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ): Boolean {
        if (fbCallbackManager.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        ) {
            return true
        }
        // Any result with this request code counts as Google's, even a cancelled one; getResult
        // then throws and a failure message is shown.
        if (requestCode == ChooseTypeLoginPresenter.GOOGLE_REQUEST_CODE_INTENT) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
            return true
        }
        return false
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows the task's ApiException, which is caught below, and an account
            // without an ID token is skipped.
            completedTask.getResult(ApiException::class.java)?.let { account ->
                account.idToken?.let { idToken ->
                    firebaseAuthWithGoogle(idToken, account.photoUrl.toString())
                }
            }

        } catch (e: ApiException) {
            view.showMessage("Authentication Failed. ${e.message}")
            Log.w("", "handleSignInResult:error", e)
        }

    }

    private fun firebaseAuthWithGoogle(
        idToken: String, photoUrl: String
    ) {
        // Builds the credential from the ID token alone, with no access token. After
        // reauthentication succeeds the account is deleted, and failures go to onErrorFirebase.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        firestoreManager.reauthenticateWithCredentials(credential, {
            deleteUserAccount()
        }, {
            onErrorFirebase(it)
        })
    }


    private fun handleFacebookAccessToken(token: AccessToken) {
        // Follows the same path as Google, using the Facebook access token string as the
        // credential.
        val credential = FacebookAuthProvider.getCredential(token.token)
        firestoreManager.reauthenticateWithCredentials(credential, {
            deleteUserAccount()
        }, { onErrorFirebase(it) })
    }

    /**
     * Shows progress until the completable ends, and the subscription is registered through
     * connect. Success opens the main screen, while any error shows its message and asks the view
     * to reauthenticate.
     */
    fun fullRemoveAccount() {
        view.showProgressIndicator()
        connect(firestoreManager.fullRemoveAccount().applySchedulersCompletable()
            .subscribe({
                view.hideProgressIndicator()
                navigator.showMainActivity()
            }, { throwable ->
                view.hideProgressIndicator()
                view.showMessage(throwable.message)
                view.showReAuthenticate()
            }))
    }

    /**
     * Nothing happens when no type is stored or for other types; email and phone open their auth
     * screens with both flags true.
     */
    fun showReAuthenticate() {
        preferences.authorizationType?.let {
            when (it) {
                AuthorizationType.FB -> facebookClick()
                AuthorizationType.GOOGLE -> googleClick()
                AuthorizationType.EMAIL -> navigator.showAuthEmail(
                    true, true
                )
                AuthorizationType.PHONE -> navigator.showAuthMobile(
                    true, true
                )
                else -> Unit
            }
        }

    }
}
