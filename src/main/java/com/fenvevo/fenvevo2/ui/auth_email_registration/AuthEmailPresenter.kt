/*
 * Checks email credentials and passes them to firestoreManager for account creation, sign-in or
 * re-authentication, reporting problems through the view's showMessage. Registration goes through
 * checkFieldsOnCorrect, which stops at the first failing rule and calls firebaseRegistration only
 * when all pass. Login checks only that both fields are non-empty; the constructor flag then
 * chooses between a sign-in that opens the main activity and a re-authentication whose success
 * calls deleteUserAccount.
 */
package com.fenvevo.fenvevo2.ui.auth_email_registration

import android.util.Patterns
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import moxy.InjectViewState

@InjectViewState
class AuthEmailPresenter(private val isReAuthenticateToLogOut: Boolean = false) :
    BasePresenterImpl<AuthEmailView>() {

    /**
     * Messages go through Moxy's viewState rather than a direct view reference.
     */
    override val view: AuthEmailView = viewState

    fun registration(email: String, password: String, repeatPassword: String) {
        checkFieldsOnCorrect(email, password, repeatPassword)
    }

    /**
     * Performs no checks itself; registration reaches it only after every rule passes.
     */
    fun firebaseRegistration(email: String, password: String) {
        firestoreManager.createUserWithEmailAndPassword(
            email = email,
            password = password,
            onSuccess = { navigator.showMainActivity() },
            onError = { onErrorFirebase(it) }
        )
    }

    fun firebaseLogin(email: String, password: String) {
        if (email.isEmpty() || password.isEmpty()) {
            view.showMessage(R.string.field_should_not_empty)
            return
        }
        // Re-authentication builds an email credential from the same two fields, and a failure
        // goes to onErrorFirebase without deleting anything.
        if (isReAuthenticateToLogOut) {
            val credential: AuthCredential = EmailAuthProvider.getCredential(email, password)
            firestoreManager.reauthenticateWithCredentials(
                credential = credential,
                onSuccess = { deleteUserAccount() },
                onError = { onErrorFirebase(it) }
            )
        } else {
            firestoreManager.signInWithEmailAndPassword(
                email = email,
                password = password,
                onSuccess = { navigator.showMainActivity() },
                onError = { onErrorFirebase(it) }
            )
        }
    }

    private fun checkFieldsOnCorrect(email: String, password: String, repeatPassword: String) {
        when {
            email.isEmpty() -> {
                view.showMessage(R.string.field_should_not_empty)
            }
            // Android's built-in address pattern rejects a malformed email before any password
            // rule is checked.
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                view.showMessage(R.string.incorrect_email)
            }
            password.isEmpty() -> {
                view.showMessage(R.string.field_should_not_empty)
            }
            password.length < 6 -> {
                view.showMessage(R.string.password_should_be_more_than_six)
            }
            password.length > 30 -> {
                view.showMessage(R.string.password_should_be_less_thirty)
            }
            repeatPassword.isEmpty() -> {
                view.showMessage(R.string.second_password_field_should_not_empty)
            }
            repeatPassword.length < 6 -> {
                view.showMessage(R.string.second_password_should_be_more_than_six)
            }
            repeatPassword.length > 30 -> {
                view.showMessage(R.string.second_password_should_be_less_thirty)
            }
            repeatPassword != password -> {
                view.showMessage(R.string.passwords_are_not_equals)
            }
            else -> {
                firebaseRegistration(email = email, password = password)
            }
        }
    }
}
