/*
 * Email sign-in or sign-up screen whose mode comes from its arguments. newInstance stores two
 * flags in the Bundle, and the getters read them back on each access, giving false when arguments
 * are absent. In login mode the view shows the reset-password link and hides the confirm-password
 * field and agreement warning; otherwise only the reset link is hidden. The submit button reads
 * the typed fields and hands them to AuthEmailPresenter, whose re-authenticate flag is fixed when
 * Moxy creates it.
 */
package com.fenvevo.fenvevo2.ui.auth_email_registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import moxy.ktx.moxyPresenter

class AuthEmailFragment : BaseMvpFragment<AuthEmailPresenter, AuthEmailView>(), AuthEmailView {

    override val layoutRes = R.layout.fragment_auth_email

    private val isLogin: Boolean
        get() = arguments?.getBoolean(IS_LOGIN) ?: false

    private val isReAuthenticateToLogOut: Boolean
        get() = arguments?.getBoolean(IS_RE_AUTHENTICATE_TO_LOG_OUT) ?: false

    /**
     * The factory runs only when Moxy first creates the presenter, so the flag is read from the
     * arguments at that moment and not re-read while the presenter is kept.
     */
    override val presenter: AuthEmailPresenter by moxyPresenter {
        AuthEmailPresenter(isReAuthenticateToLogOut = isReAuthenticateToLogOut)
    }

    override val mvpView: AuthEmailView = this

    companion object {
        private const val IS_LOGIN = "AuthEmailFragment.IS_LOGIN"
        private const val IS_RE_AUTHENTICATE_TO_LOG_OUT = "AuthEmailFragment.IS_RE_AUTHENTICATE_TO_LOG_OUT"

        fun newInstance(isLogin: Boolean = false, isReAuthenticateToLogOut: Boolean = false): AuthEmailFragment {
            val fragment = AuthEmailFragment()
            fragment.arguments = bundleOf(
                IS_LOGIN to isLogin,
                IS_RE_AUTHENTICATE_TO_LOG_OUT to isReAuthenticateToLogOut
            )
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two isLogin blocks are exclusive, so each mode sets the reset link's visibility
        // exactly once.
        if (isLogin) {
            requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
                navigator.showResetEmailFragment()
            }
            requireView().findViewById<TextView>(R.id.titleToolbarTextView).text =
                getString(R.string.email)
            requireView().findViewById<TextView>(R.id.tvForgotPassword).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.agreementWarningTextView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.hintConfirmPasswordTextView).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.ConfirmPasswordEditText).visibility = View.GONE
        }
        if (!isLogin) {
            requireView().findViewById<TextView>(R.id.tvForgotPassword).visibility = View.GONE
        }
        // Label and click branch both follow isLogin, letting one layout serve both flows.
        requireView().findViewById<Button>(R.id.singUpButton).let { button ->
            button.setText(if (isLogin) R.string.sign_in else R.string.sign_up)
            button.setOnClickListener {
                // Fields are read at click time, so the presenter gets the text as it is when the
                // button is pressed.
                val email = requireView().findViewById<EditText>(R.id.emailEditText).text.toString()
                val password =
                    requireView().findViewById<EditText>(R.id.paswwordEditText).text.toString()
                if (isLogin) {
                    presenter.firebaseLogin(email, password)
                } else {
                    // Only sign-up reads the confirm field; in login mode it is hidden and never
                    // passed on.
                    val repeatPassword =
                        requireView().findViewById<EditText>(R.id.ConfirmPasswordEditText)
                    presenter.registration(email, password, repeatPassword.text.toString())
                }
            }
        }
    }
}
