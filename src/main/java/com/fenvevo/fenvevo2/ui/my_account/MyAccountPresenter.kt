/*
 * Drives the account screen: on attach it either shows the signed-out state or starts a live
 * listener on the user's profile document, which caches each parsed FenvevoUser in preferences and
 * pushes it to the view. Facebook sign-in starts in facebookClick from fragment, and the host must
 * pass activity results to isSocialActivityResult so the lazily built CallbackManager can deliver
 * the result to the callback. A successful login is exchanged for a Firebase credential. Logout
 * removes the listener so a later attach can register a new one.
 */
package com.fenvevo.fenvevo2.ui.my_account

import android.content.Intent
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import moxy.InjectViewState

@InjectViewState
class MyAccountPresenter: BasePresenterImpl<MyAccountView>(){
    /**
     * view and viewState are the same object, so calls on either are recorded by the view state.
     */
    override val view: MyAccountView = viewState

    /**
     * Must be assigned before facebookClick, otherwise the lateinit access throws.
     */
    lateinit var fragment: Fragment

    /**
     * Non-null while a profile listener is active; this keeps initUserProfile from stacking a
     * second listener.
     */
    private var listenerRegistration: ListenerRegistration? = null

    override fun attachView(view: MyAccountView) {
        super.attachView(view)
        LoginManager.getInstance().registerCallback(fbCallbackManager, resultCallback)

        if (preferences.fenvevoUser == null)
            viewState.initUnauthorized()
        else
            initUserProfile()
    }

    private val fbCallbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    private val resultCallback: FacebookCallback<LoginResult> by lazy {
        object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val accessToken: AccessToken = result.accessToken
                handleFacebookAccessToken(accessToken)
            }

            override fun onError(error: FacebookException) {
                onErrorFirebase(error)
            }

            override fun onCancel() {
            }
        }
    }

    fun facebookClick(){
        // Logging out first means the login starts without any earlier Facebook session.
        LoginManager.getInstance().logOut()
        LoginManager.getInstance()
            .logInWithReadPermissions(fragment, arrayListOf("public_profile", "email"))
    }

    internal fun handleFacebookAccessToken(token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        firestoreManager.signInWithCredentials(credential, AuthorizationType.FB,
                {
                    // Shows the user cached in preferences at that moment; if none is cached, the
                    // view is left unchanged.
                    preferences.fenvevoUser?.apply { view.initUser(this) }
                },
                {
                    onErrorFirebase(it)
                })
    }

    private fun initUserProfile(){
        // If getMyProfileReference returns null, no listener is set and the field stays null, so
        // the next attach tries again.
        if(listenerRegistration == null) {
            listenerRegistration = firestoreManager.getMyProfileReference()?.addSnapshotListener(object : EventListener<DocumentSnapshot> {
                override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
                    // On a listener error the cached user is cleared, but the view is not told.
                    e?.also {
                        preferences.fenvevoUser = null
                        return
                    }

                    // A missing or non-existent document is ignored, as is one that fails to map,
                    // whose exception is only printed.
                    snapshot?.takeIf { it.exists() }
                            ?.apply {
                                try{
                                    val user = toObject(FenvevoUser::class.java)
                                    user?.apply {
                                        preferences.fenvevoUser = this
                                        viewState.initUser(this)
                                    }
                                }catch (ex: Exception){
                                    ex.printStackTrace()
                                }
                            }
                }
            })
        }
    }

    /**
     * Returns the CallbackManager's answer for this activity result; this is how resultCallback
     * gets invoked.
     */
    fun isSocialActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            fbCallbackManager.onActivityResult(requestCode, resultCode, data)


    fun onDeleteDeviceClick(device: Device) {
        // Edits the cached user's devices list in place, then writes the whole list back as the
        // devices field. With no cached user nothing happens, and removing an absent device still
        // rewrites the unchanged list.
        preferences.fenvevoUser?.apply {
            devices.remove(device)
            updateMyProfileField("devices", devices)
        }
    }

    fun onDeleteContributionClick(contributionId: String){
        firestoreManager.removeContributionId(contributionId)
    }

    private fun updateMyProfileField(fieldName: String, fieldValue: Any?) {
        firestoreManager.updateMyProfileField(fieldName, fieldValue)
    }

    override fun onDestroy() {
        listenerRegistration?.remove()
        super.onDestroy()
    }

    fun logout() {
        // Nulling the registration lets initUserProfile register a fresh listener after the next
        // sign-in.
        listenerRegistration?.remove()
        listenerRegistration = null
        firestoreManager.logoutUser()
        viewState.initUnauthorized()
    }

    fun onSerialNumberClick() {
        navigator.showAddDeviseIdFragment()
    }

    fun onAddContributionIdClick() {
        navigator.showAddContributionIdFragment()
    }
}
