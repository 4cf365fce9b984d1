/*
 * Drives Facebook sign-in for the auth screen. On attach, a stored user sends the app straight to
 * the main screen; otherwise the result callback is registered with the callback manager that
 * AuthActivity feeds from onActivityResult. facebookClick starts a login asking for public_profile
 * and email. On success, the access token becomes a Firebase credential and is signed in through
 * firestoreManager as FB, then navigates to the main screen or reports the error.
 */
package com.fenvevo.fenvevo2.ui.auth

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.ext.ui.facebookAvatarFromUserId
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import moxy.InjectViewState

@InjectViewState
class AuthPresenter : BasePresenterImpl<AuthView>() {

    override val view: AuthView = viewState
    /**
     * Accessing it before AuthActivity assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity

    /**
     * One instance per presenter, shared by registerCallback and the activity's result forwarding;
     * both must use the same object.
     */
    val callbackManager: CallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    private val resultCallback by lazy {
        object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                handleFacebookAccessToken(result.accessToken)
                // Shown as soon as sign-in starts, before the Firestore sign-in has finished.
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

    fun facebookClick() {
        // Clears any cached Facebook session first, so each click runs a fresh login.
        LoginManager.getInstance().logOut()
        with(LoginManager.getInstance()) {
            logInWithReadPermissions(activity, arrayListOf("public_profile", "email"))
        }
    }

    override fun attachView(view: AuthView?) {
        super.attachView(view)

        // Only a null stored user leads to callback registration; a signed-in user is navigated
        // away instead.
        preferences.fenvevoUser?.let {
            navigator.showMainActivity(needToShowProfile = false)
        } ?: run {
            LoginManager.getInstance().registerCallback(callbackManager, resultCallback)
        }
    }

    internal fun handleFacebookAccessToken(token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        val avatarUrl = token.userId.facebookAvatarFromUserId()
        firestoreManager.signInWithCredentials(
            credential = credential,
            authorizationType = AuthorizationType.FB,
            onSuccess = { navigator.showMainActivity() },
            onError = { onErrorFirebase(it) }
        )
    }
}
