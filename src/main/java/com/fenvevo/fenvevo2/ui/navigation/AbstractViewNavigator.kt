/*
 * Implements every ViewNavigator action on top of two hooks, the current FragmentActivity and
 * Fragment. Subclasses supply these hooks and either may be null, in which case most actions
 * silently do nothing. A screen change takes one of three paths: a fragment transaction into
 * R.id.container, a new activity started by class or intent (optionally finishing the affinity),
 * or a FragmentWrapperActivity given a screen name and serialized data. showAuthScreen also reads
 * and bumps a launch counter in Preferences to choose between the auth flow and the main screen.
 */
package com.fenvevo.fenvevo2.ui.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.ProfilePoint
import com.fenvevo.fenvevo2.di.PreferencesProvider
import com.fenvevo.fenvevo2.ext.data.mapper
import com.fenvevo.fenvevo2.ui.add_contribution_id.AddContributionIdFragment
import com.fenvevo.fenvevo2.ui.add_devise_id.AddDeviceIdFragment
import com.fenvevo.fenvevo2.ui.auth.AuthActivity
import com.fenvevo.fenvevo2.ui.auth_email_registration.AuthEmailFragment
import com.fenvevo.fenvevo2.ui.auth_mobile.AuthMobileFragment
import com.fenvevo.fenvevo2.ui.chat.ChatActivity
import com.fenvevo.fenvevo2.ui.choose_type_login.ChooseTypeLoginFragment
import com.fenvevo.fenvevo2.ui.edit_account.EditAccountFragment
import com.fenvevo.fenvevo2.ui.edit_field.EditFieldFragment
import com.fenvevo.fenvevo2.ui.fragment_wrapper.FragmentWrapperActivity
import com.fenvevo.fenvevo2.ui.fragments.languages.LanguagesFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.fenvevo.fenvevo2.ui.my_account.MyAccountFragment
import com.fenvevo.fenvevo2.ui.reset_password.ResetPasswordFragment
import com.fenvevo.fenvevo2.data_model.preferences.Preferences
import kotlin.reflect.KClass

abstract class AbstractViewNavigator : ViewNavigator {
    /**
     * Both hooks are called again on every action rather than cached, so an action works on
     * whatever activity is current, or does nothing if there is none.
     */
    protected abstract fun getFragmentActivity(): FragmentActivity?
    protected abstract fun getFragment(): Fragment?

    override fun closeView() {
        // Hands off to the activity's own back handling, which pops a fragment back-stack entry if
        // one exists and otherwise finishes the activity.
        getFragmentActivity()?.onBackPressed()
    }

    override fun clearBackStack() {
        getFragmentActivity()?.supportFragmentManager?.apply {
            // backStackEntryCount is read once, and popBackStack is asynchronous, so this queues
            // that many pops, which run after the call returns.
            repeat(backStackEntryCount) {
                popBackStack()
            }
        }
    }

    override fun openUrlInBrowser(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
    }

    override fun startActivity(activityClass: Class<out Activity>, clearBackStack: Boolean) {
        val fragmentActivity = getFragmentActivity() ?: return
        val intent = Intent(fragmentActivity, activityClass)
        startActivity(intent)
        // The new activity is started first, so finishAffinity then closes this activity and those
        // below it in the task with the same affinity, while the new one above them is not
        // affected.
        if (clearBackStack) fragmentActivity.finishAffinity()
    }

    override fun startActivity(intent: Intent) {
        getFragmentActivity()?.startActivity(intent)
    }

    private fun <T : Activity> startMenuActivity(activityClass: KClass<T>) =
        startActivity(Intent(getFragmentActivity(), activityClass.java).apply {
            // REORDER_TO_FRONT brings an existing instance of the activity to the top of the task
            // instead of creating a second one.
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        })

    private fun add(fragment: Fragment, toBackStack: Boolean = true, tag: String? = null) =
        addOrReplace(fragment, toBackStack, add = true)

    private fun replace(fragment: Fragment, toBackStack: Boolean = false, tag: String? = null) =
        addOrReplace(fragment, toBackStack, add = false, tag)

    override fun pop() {
        // Uses the fragment's own manager and pops synchronously; with no fragment, as in
        // ActivityViewNavigator, nothing happens.
        getFragment()?.fragmentManager?.popBackStackImmediate()
    }

    private fun addOrReplace(
        fragment: Fragment,
        toBackStack: Boolean,
        add: Boolean,
        tag: String? = null
    ) {
        // Any exception here, for example an IllegalStateException from committing after the
        // activity saved its state, is only printed, so the screen simply does not change.
        try {
            getFragmentActivity()?.supportFragmentManager?.apply {
                beginTransaction().toBackStack(toBackStack).addOrReplace(
                    fragment, add, tag
                ).commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With a back-stack entry, the transaction gets enter, exit, popEnter and popExit animations
     * so that Back plays the reverse; without one, only a fade in and fade out are set.
     */
    private fun FragmentTransaction.toBackStack(toBackStack: Boolean) =
        if (toBackStack) this.addToBackStack(null).setCustomAnimations(
            R.anim.from_right, R.anim.to_left, R.anim.from_left, R.anim.to_right
        ) else this.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)

    /**
     * Every fragment screen goes into the view with id container, so the hosting activity's layout
     * must provide it; replace removes what is shown there, while add stacks on top of it.
     */
    private fun FragmentTransaction.addOrReplace(fragment: Fragment, add: Boolean, tag: String?) =
        if (add) add(R.id.container, fragment, tag) else replace(R.id.container, fragment, tag)

    override fun showAuthScreen() {
        val preferences: Preferences by PreferencesProvider()
        val countEnter = preferences.countEnterInApp
        // The first call stores 1 and opens auth; after that, auth opens whenever the stored value
        // is a multiple of 5. Calls that see null, 1, 2, 3, 4, 5 open auth, main, main, main,
        // main, auth, so auth shows on calls 1, 6, 11 and so on.
        if (countEnter == null) {
            preferences.countEnterInApp = 1
            startActivity(AuthActivity::class.java, true)
        } else if (countEnter % 5 == 0) {
            preferences.countEnterInApp = countEnter.inc()
            startActivity(AuthActivity::class.java, true)
        } else {
            preferences.countEnterInApp = countEnter.inc()
            // needToShowProfile is false here, and clearBackStack takes its interface default of
            // true.
            showMainActivity(false)
        }
    }

    override fun showFragmentActivity(screen: String, data: Any?, clearBackStack: Boolean) {
        // Returns before building the intent when no activity is available.
        val intent = Intent(getFragmentActivity() ?: return, FragmentWrapperActivity::class.java)
        intent.putExtra("FragmentWrapperActivity.SCREEN_KEY", screen)
        // data travels as the string from mapper.toJson under fixed string keys, so the wrapper
        // activity has to read the same keys and turn the string back into the type it expects.
        intent.putExtra("FragmentWrapperActivity.SCREEN_DATA", mapper.toJson(data))
        startActivity(intent)
        if (clearBackStack) getFragmentActivity()?.finishAffinity()
    }

    override fun showChooseLoginType(isLogin: Boolean, withBottomMenu: Boolean) {
        if (withBottomMenu) {
            // This in-place variant replaces the container content, keeps a back-stack entry and
            // tags the fragment with its canonical class name, so it can be looked up by that tag.
            replace(
                ChooseTypeLoginFragment.newInstance(isLogin),
                true,
                ChooseTypeLoginFragment::class.java.canonicalName
            )
        } else {
            // Otherwise the screen opens in its own wrapper activity, with isLogin as the
            // serialized data, and the current activity stays in place.
            showFragmentActivity("ChooseTypeLogin", isLogin, false)
        }
    }

    override fun showAuthMobile(isLogin: Boolean, isReAuthenticateToLogOut : Boolean ) {
        replace(AuthMobileFragment.newInstance(isLogin, isReAuthenticateToLogOut), true)
    }

    override fun showAuthEmail(isLogin: Boolean, isReAuthenticateToLogOut: Boolean) {
        replace(AuthEmailFragment.newInstance(isLogin,isReAuthenticateToLogOut), true)
    }

    override fun showMainActivity(needToShowProfile: Boolean, clearBackStack: Boolean) {
        getFragmentActivity()?.let { MainActivity.startThisActivity(it, needToShowProfile,clearBackStack) }
    }

    override fun showProfileFragment() {
        replace(MyAccountFragment(), true)
    }


    override fun showScreenSucceedAuthorization() {
        // Unlike showMainActivity, this starts MainActivity with no extras and finishes the
        // current affinity.
        startActivity(MainActivity::class.java, true)
    }


    override fun showEditAccountFragment() {
        replace(EditAccountFragment(), true)
    }

    override fun showEditFieldFragment(vehicleNumber: ProfilePoint) {
        replace(EditFieldFragment.newInstance(vehicleNumber), true)
    }

    override fun showResetEmailFragment() {
        replace(ResetPasswordFragment(), true)
    }

    override fun showAddDeviseIdFragment() {
        replace(AddDeviceIdFragment(), true)
    }

    override fun showAddContributionIdFragment() {
        replace(AddContributionIdFragment(), true)
    }

    override fun showChatActivity(chatIndex: String) {
        getFragmentActivity()?.let { ChatActivity.startThisActivity(it, chatIndex) }
    }

    override fun showLanguagesFragment() {
        replace(LanguagesFragment(), true)
    }
}
