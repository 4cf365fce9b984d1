/*
 * Shows the sign-in entry screen. A Facebook button goes to the presenter, and the login,
 * registration and skip buttons go straight to the navigator. A ViewPager shows guide pages, with
 * a dots indicator bound to it. The presenter gets this activity before any click can reach
 * facebookClick. Activity results are passed to the presenter's Facebook callback manager, so the
 * login callback registered in attachView receives the outcome.
 */
package com.fenvevo.fenvevo2.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.auth.paging.GuidePagerAdapter
import com.fenvevo.fenvevo2.ui.base.BaseMvpActivity
import moxy.ktx.moxyPresenter

class AuthActivity : BaseMvpActivity<AuthPresenter, AuthView>(), AuthView {

    override val layoutRes: Int = R.layout.activity_auth

    override val presenter: AuthPresenter by moxyPresenter { AuthPresenter() }

    /**
     * Built lazily on first use in onCreate, so it takes the fragment manager of the created
     * activity.
     */
    private val guidePagerAdapter: GuidePagerAdapter by lazy {
        GuidePagerAdapter(supportFragmentManager)
    }

    override val mvpView: AuthView = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // facebookClick starts the login from this lateinit reference, so it has to be set before
        // the button listener below can fire.
        presenter.activity = this

        findViewById<View>(R.id.btnFacebook).setOnClickListener { presenter.facebookClick() }

        findViewById<View>(R.id.btnLogin).setOnClickListener {
            navigator.showChooseLoginType(isLogin = true)
        }

        findViewById<View>(R.id.btnRegistration).setOnClickListener {
            navigator.showChooseLoginType(isLogin = false)
        }

        findViewById<View>(R.id.tvSkipThisStep).setOnClickListener {
            navigator.showMainActivity(needToShowProfile = false)
        }

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = guidePagerAdapter
        findViewById<SpringDotsIndicator>(R.id.springDotsIndicator).setViewPager(viewPager)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Without this forwarding, the Facebook login result never reaches the callback registered
        // by the presenter.
        presenter.callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
