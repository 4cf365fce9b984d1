/*
 * Hosts one screen chosen by a string extra. onCreate reads SCREEN_KEY from the launching intent
 * and asks the navigator to show the matching fragment, passing the SCREEN_DATA value where that
 * screen needs it. Activity results are passed on to the attached fragments, and Back closes the
 * activity once the fragment back stack is empty. The isFragmentAdded flag is saved under
 * FRAGMENT_KEY and read back when the activity is recreated.
 */
package com.fenvevo.fenvevo2.ui.fragment_wrapper

import android.content.Intent
import android.os.Bundle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ext.ui.get
import com.fenvevo.fenvevo2.ui.base.BaseActivity

/**
 * Wrapper for cardinal screens
 */
class FragmentWrapperActivity : BaseActivity() {
    companion object {
        const val SCREEN_KEY = "FragmentWrapperActivity.SCREEN_KEY"

        // Any data that needs to be passed to the screen to which you want to navigate
        const val SCREEN_DATA = "FragmentWrapperActivity.SCREEN_DATA"

        // field for save state
        const val FRAGMENT_KEY = "FragmentWrapperActivity.FRAGMENT_ADDED"
    }

    private var isFragmentAdded = false

    override val layoutRes: Int = R.layout.activity_base

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no saved state, as on a first launch, the flag starts as false.
        isFragmentAdded = savedInstanceState?.getBoolean(FRAGMENT_KEY) ?: false
        // A missing or unrecognised screen key matches no branch, so the activity stays empty.
        when (intent.getStringExtra(SCREEN_KEY)) {
            "ChooseTypeLogin" -> {
                val fragKey = intent.get(SCREEN_DATA, Boolean::class.java)
                // The is-check skips navigation whenever the value read for SCREEN_DATA is not a
                // Boolean.
                if (fragKey is Boolean)
                    navigator.showChooseLoginType(fragKey, true)
            }
            "MyAccount" -> {
                navigator.showProfileFragment()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // supportFragmentManager.fragments lists only the top-level fragments, so each of them
        // gets the same result, but their child fragments are not reached by this loop.
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(FRAGMENT_KEY, isFragmentAdded)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super pops a back-stack entry first; if none remain after that, the activity itself is
        // closed.
        if (supportFragmentManager.backStackEntryCount == 0) finish()
    }
}
