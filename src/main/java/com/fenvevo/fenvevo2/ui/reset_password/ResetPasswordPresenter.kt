/*
 * Passes an email to firestoreManager.recoveryEmail; on success it shows the message "success",
 * and on failure it hands the error to onErrorFirebase.
 */
package com.fenvevo.fenvevo2.ui.reset_password

import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import moxy.InjectViewState

@InjectViewState
class ResetPasswordPresenter : BasePresenterImpl<ResetPasswordView>() {

    override val view: ResetPasswordView? = viewState

    fun resetByEmail(email: String) {
        firestoreManager.recoveryEmail(email, {
            view?.showMessage("success")
        }, {
            onErrorFirebase(it)
        })
    }

}
