/*
 * Hosts the phone-number sign-up or login screen and hands user input to AuthMobilePresenter. A
 * ViewFlipper holds two pages, number entry and code entry. The presenter calls
 * showVerificationCode to switch to the code page and onVerificationFailed to return to number
 * entry. The login and re-authentication flags travel in the fragment arguments; they are read
 * when the presenter is created and on each login click.
 */
package com.fenvevo.fenvevo2.ui.auth_mobile

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.os.bundleOf

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment

import moxy.ktx.moxyPresenter

class AuthMobileFragment : BaseMvpFragment<AuthMobilePresenter, AuthMobileView>(), AuthMobileView {
    override val layoutRes: Int = R.layout.fragment_auth_phone

    companion object {
        /**
         * These are the flipper's child indices: NUMBER is the first page and CODE the second.
         */
        const val NUMBER = 0
        const val CODE = 1
        private const val IS_LOGIN = "AuthMobileFragment.IS_LOGIN"
        private const val IS_RE_AUTHENTICATE_TO_LOG_OUT =
            "AuthEmailFragment.IS_RE_AUTHENTICATE_TO_LOG_OUT"

        fun newInstance(isLogin: Boolean = false,
                        isReAuthenticateToLogOut: Boolean = false) = AuthMobileFragment().apply {
            arguments = bundleOf(
                IS_LOGIN to isLogin,
                IS_RE_AUTHENTICATE_TO_LOG_OUT to isReAuthenticateToLogOut
            )
        }
    }

    /**
     * The presenter receives the re-authentication flag when it is created, so the flag must
     * already be in the arguments, as newInstance ensures.
     */
    override val presenter: AuthMobilePresenter by moxyPresenter {
        AuthMobilePresenter(isReAuthenticateToLogOut())
    }

    /**
     * If the arguments are missing, as when the fragment is built without newInstance, both flags
     * fall back to false.
     */
    private fun isLogin() = arguments?.getBoolean(IS_LOGIN) ?: false
    private fun isReAuthenticateToLogOut() =
        arguments?.getBoolean(IS_RE_AUTHENTICATE_TO_LOG_OUT) ?: false

    override val mvpView: AuthMobileView = this

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // On the code page, back returns to number entry instead of leaving the screen, so a
            // wrong number can be corrected.
            if (requireView().findViewById<ViewFlipper>(R.id.flipper).displayedChild == CODE)
                showStartState()
            else
                requireActivity().onBackPressed()
        }

        requireView().findViewById<Button>(R.id.loginButton)
            .setText(if (isLogin()) R.string.login_to_account else R.string.sign_up)

        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.numberEditText)
            // The activity is passed because the presenter needs it to start phone verification,
            // which binds its callbacks to it.
            presenter.registration(requireActivity(), phone.text.toString(), isLogin())
        }

        requireView().findViewById<Button>(R.id.confirmButton).setOnClickListener {
            val code = requireView().findViewById<MaskedEditText>(R.id.etCode)
            presenter.confirmCode(code.text.toString())
        }
    }

    override fun showVerificationCode() {
        requireView().findViewById<ViewFlipper>(R.id.flipper).displayedChild = CODE
        requireView().findViewById<TextView>(R.id.titleToolbarTextView)
            .setText(R.string.verification)
    }

    override fun onVerificationFailed() {
        showStartState()

    }

    private fun showStartState() {
        requireView().findViewById<TextView>(R.id.titleToolbarTextView)
            .setText(R.string.mobile_number)
        requireView().findViewById<ViewFlipper>(R.id.flipper).displayedChild = NUMBER
    }
}
