/*
 * Shows a screen where the user picks how to log in or register: by email, phone, Facebook or
 * Google. A boolean extra, set by startThisActivity, switches the title and hides the
 * have-an-account link in login mode. The email, phone and link taps go through the navigator,
 * while the two social buttons are handed to the presenter.
 */
package com.fenvevo.fenvevo2.ui.choose_type_login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.base.BaseMvpActivity
import com.fenvevo.fenvevo2.ui.navigation.ViewNavigator

import moxy.ktx.moxyPresenter

class ChooseTypeLoginActivity : BaseMvpActivity<ChooseTypeLoginPresenter, ChooseTypeLoginView>(),
    ChooseTypeLoginView {

    override val layoutRes = R.layout.activity_choose_auth_type
    override val mvpView: ChooseTypeLoginView = this@ChooseTypeLoginActivity
    override val presenter by moxyPresenter { ChooseTypeLoginPresenter() }


    /**
     * Read from the launch intent on every access. A missing extras bundle or a missing key both
     * give false, so the screen falls back to registration mode.
     */
    private val isLogin
        get() = intent.extras?.getBoolean(EXTRA_IS_LOGIN, false) ?: false

    private val titleRes
        get() = if (isLogin) R.string.login else R.string.registration

    companion object {
        private const val EXTRA_IS_LOGIN = "ChooseTypeLoginActivity.IS_LOGIN"

        fun startThisActivity(activity: Activity, isLogin: Boolean) {
            val intent = Intent(activity, ChooseTypeLoginActivity::class.java)
            // Stores the mode under EXTRA_IS_LOGIN so that isLogin can read it back in the new
            // activity.
            intent.putExtra(EXTRA_IS_LOGIN, isLogin)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleToolbarTextView).setText(titleRes)
        // The link is meant for a user who already has an account, so it shows only in
        // registration mode.
        findViewById<TextView>(R.id.tvHaveAnAccount).visibility = if (isLogin) View.GONE else View.VISIBLE
        // Tapping the link reopens the chooser with login set to true.
        findViewById<TextView>(R.id.tvHaveAnAccount).setOnClickListener {
            (navigator as ViewNavigator).showChooseLoginType(true)
        }
        // The email and phone flows are opened here without the mode flag. The cast requires the
        // navigator to be a ViewNavigator, otherwise the click throws ClassCastException.
        findViewById<Button>(R.id.btnEmail).setOnClickListener {
            (navigator as ViewNavigator).showAuthEmail()
        }
        findViewById<Button>(R.id.btnPhone).setOnClickListener {
            (navigator as ViewNavigator).showAuthMobile()
        }
        findViewById<Button>(R.id.btnFacebook).setOnClickListener {
            presenter.facebookClick()
        }
        findViewById<Button>(R.id.btnGoogle).setOnClickListener {
            presenter.googleClick()
        }
    }
}
