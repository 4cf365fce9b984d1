/*
 * Drives phone-number authentication through Firebase PhoneAuthProvider for AuthMobileView.
 * registration validates the number and starts verification, and Firebase then reports through the
 * shared callback object. onCodeSent stores the verification id and shows the code page;
 * confirmCode later pairs that id with the typed code. Automatic verification skips the code step
 * and signs in directly. With isReAuthenticateToLogOut, the credential re-authenticates the
 * current user and deleteUserAccount is called; otherwise the user is signed in and the main
 * activity opens.
 */
package com.fenvevo.fenvevo2.ui.auth_mobile

import android.app.Activity
import android.util.Patterns

import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl

import java.util.concurrent.TimeUnit

import moxy.InjectViewState

@InjectViewState
class AuthMobilePresenter(val isReAuthenticateToLogOut: Boolean = false): BasePresenterImpl<AuthMobileView>() {
    /**
     * Set by registration only while it runs. Otherwise, firebaseRegistration does nothing.
     */
    private var activity: Activity? = null
    private var verificationId: String? = null
    override val view: AuthMobileView = viewState

    fun registration(activity: Activity, phone: String, isLogin: Boolean = false) {
        // verifyPhoneNumber is started synchronously inside checkFieldsOnCorrect, so the activity
        // is needed only for that call and is cleared right after.
        this.activity = activity
        checkFieldsOnCorrect(phone, isLogin)
        this.activity = null
    }

    private fun firebaseRegistration(phoneNumber: String) {
        activity?.let {
            // Verification times out after 60 seconds, and no request is made when activity is
            // null.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber, // Phone number to verify
                60, // Timeout duration
                TimeUnit.SECONDS, // Unit of timeout
                it, // Activity (for callback binding)
                onVerificationStateChangedCallbacks
            ) // OnVerificationStateChangedCallbacks
        }
    }

    // Callback function for Phone Auth
    private val onVerificationStateChangedCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                view.showMessage("onVerificationCompleted")
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                if (e is FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e is FirebaseTooManyRequestsException) {
                    // SMS quota exceeded
                }
                // The view is reset to number entry before the message is shown; the message may
                // be null if the exception carries none.
                view.onVerificationFailed()
                view.showMessage(e.message)
                println(e.message)
            }

            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                super.onCodeSent(verificationId, token)
                // The id is stored on the presenter, not the callback object, so confirmCode can
                // read it later.
                this@AuthMobilePresenter.verificationId = verificationId
                view.showVerificationCode()
            }
    }

    private fun checkFieldsOnCorrect(phone: String, isLogin: Boolean) {
        if (phone.isEmpty() ) {
            view.showMessage(R.string.field_should_not_empty)
            return
        }


        // Android's PHONE pattern rejects letters, so input such as "abc" shows incorrect_phone
        // and no SMS is requested.
        if (!Patterns.PHONE.matcher(phone).matches()) {
            view.showMessage(R.string.incorrect_phone)
            return
        }

        firebaseRegistration(phone)
    }

    fun confirmCode(code: String) {
        if (code.isEmpty()) {
            view.showMessage(R.string.field_should_not_empty)
            return
        }

        // Until onCodeSent has set verificationId, a typed code is ignored and no message is
        // shown.
        verificationId?.let {
            val credential = PhoneAuthProvider.getCredential(it, code)
            signInWithPhoneAuthCredential(credential)
        }
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // Both branches send failures to onErrorFirebase; only the success handling differs.
        if (isReAuthenticateToLogOut) {
            firestoreManager.reauthenticateWithCredentials(
                credential,
                {
                    deleteUserAccount()
                },
                {
                    onErrorFirebase(it)
                }
            )
        } else {
            firestoreManager.signInWithCredentials(
                credential, AuthorizationType.PHONE,
                {
                    navigator.showMainActivity()
                },
                {
                    onErrorFirebase(it)
                }
            )
        }
    }
}
