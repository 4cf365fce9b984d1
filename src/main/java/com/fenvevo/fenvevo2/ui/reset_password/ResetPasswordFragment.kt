/*
 * Builds the reset-password screen and sends the typed email to ResetPasswordPresenter when the
 * reset button is pressed; the presenter is created and kept by Moxy through moxyPresenter.
 */
package com.fenvevo.fenvevo2.ui.reset_password

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import moxy.ktx.moxyPresenter

class ResetPasswordFragment : BaseMvpFragment<ResetPasswordPresenter, ResetPasswordView>(), ResetPasswordView {

    override val layoutRes = R.layout.fragment_reset_password

    override val presenter by moxyPresenter {
        ResetPasswordPresenter()
    }

    override val mvpView = this

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The email field is read at click time, so the current text is sent; an empty field is
        // passed on as an empty string.
        requireView().findViewById<Button>(R.id.btnResetPassword).setOnClickListener {
            presenter.resetByEmail(requireView().findViewById<EditText>(R.id.etEmail).text.toString())
        }

    }

}
