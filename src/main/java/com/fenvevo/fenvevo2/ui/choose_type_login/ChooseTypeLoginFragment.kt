/*
 * A fragment form of the same chooser, using the same layout and presenter type as the activity.
 * Its mode comes from the arguments set by newInstance, and unlike the activity it passes that
 * mode on to the email and phone flows. Before wiring the buttons it gives the presenter its host
 * activity and itself. Activity results go to the presenter first, so it can handle social sign-in
 * replies.
 */
package com.fenvevo.fenvevo2.ui.choose_type_login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.os.bundleOf

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import com.fenvevo.fenvevo2.ui.navigation.ViewNavigator

import moxy.ktx.moxyPresenter

class ChooseTypeLoginFragment : BaseMvpFragment<ChooseTypeLoginPresenter, ChooseTypeLoginView>(),
    ChooseTypeLoginView {

    override val layoutRes = R.layout.activity_choose_auth_type
    override val mvpView: ChooseTypeLoginView = this@ChooseTypeLoginFragment
    override val presenter by moxyPresenter { ChooseTypeLoginPresenter() }


    /**
     * Missing arguments or a missing key give false, meaning registration mode. For example,
     * newInstance(true) makes this true.
     */
    private val isLogin
        get() = arguments?.getBoolean(EXTRA_IS_LOGIN, false) ?: false

    private val title
        get() = if (isLogin) R.string.login else R.string.registration

    companion object {
        /**
         * Holds the same text as the activity's key, but it is a separate constant. Here it is
         * only read back from the arguments bundle.
         */
        private const val EXTRA_IS_LOGIN = "ChooseTypeLoginActivity.IS_LOGIN"

        fun newInstance(isLogin: Boolean): ChooseTypeLoginFragment = ChooseTypeLoginFragment().apply {
            arguments = bundleOf(EXTRA_IS_LOGIN to isLogin)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These are assigned after the view exists and before any button below can be tapped.
        presenter.activity = requireActivity()
        presenter.fragment = this@ChooseTypeLoginFragment
        requireView().findViewById<TextView>(R.id.titleToolbarTextView).setText(title)
        requireView().findViewById<TextView>(R.id.tvHaveAnAccount).visibility = if (isLogin) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvHaveAnAccount).setOnClickListener {
            (navigator as ViewNavigator).showChooseLoginType(true)
        }
        // Passes isLogin so the email screen opens in the same mode as this chooser. The phone
        // button below does the same for the phone screen.
        requireView().findViewById<Button>(R.id.btnEmail).setOnClickListener {
            (navigator as ViewNavigator).showAuthEmail(isLogin)
        }
        requireView().findViewById<Button>(R.id.btnPhone).setOnClickListener {
            (navigator as ViewNavigator).showAuthMobile(isLogin)
        }
        requireView().findViewById<Button>(R.id.btnFacebook).setOnClickListener {
            presenter.facebookClick()
        }
        requireView().findViewById<Button>(R.id.btnGoogle).setOnClickListener {
            presenter.googleClick()
        }
    }
    /**
     * A result the presenter reports as a social sign-in reply stops here. Any other result goes
     * on to the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!presenter.isSocialActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data)
    }
}
