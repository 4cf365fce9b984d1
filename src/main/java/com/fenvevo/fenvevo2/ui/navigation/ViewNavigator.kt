/*
 * Navigation contract that screens call instead of handling activities and fragment transactions
 * themselves. AbstractViewNavigator implements every method, and the concrete classes only decide
 * which activity and fragment the calls act on. The defaults matter: showMainActivity with no
 * arguments shows the profile and clears the stack, while startActivity keeps the back stack
 * unless asked otherwise.
 */
package com.fenvevo.fenvevo2.ui.navigation

import android.app.Activity
import android.content.Intent
import com.fenvevo.fenvevo2.data_model.ProfilePoint

interface ViewNavigator {
    fun closeView()
    fun clearBackStack()
    fun openUrlInBrowser(url: String)
    fun startActivity(activityClass: Class<out Activity>, clearBackStack: Boolean = false)
    fun startActivity(intent: Intent)
    fun pop()

    fun showAuthScreen()
    fun showFragmentActivity(screen: String, data: Any?, clearBackStack: Boolean)
    fun showChooseLoginType(isLogin: Boolean, withBottomMenu: Boolean = false)
    fun showAuthMobile(isLogin: Boolean = false, isReAuthenticateToLogOut: Boolean = false)
    fun showAuthEmail(isLogin: Boolean = false, isReAuthenticateToLogOut: Boolean = false)
    fun showMainActivity(needToShowProfile: Boolean = true, clearBackStack: Boolean = true)
    fun showProfileFragment()

    fun showScreenSucceedAuthorization()
    fun showEditAccountFragment()
    fun showEditFieldFragment(vehicleNumber: ProfilePoint)
    fun showResetEmailFragment()
    fun showAddDeviseIdFragment()
    fun showAddContributionIdFragment()
    fun showChatActivity(chatIndex: String)
    fun showLanguagesFragment()

}
