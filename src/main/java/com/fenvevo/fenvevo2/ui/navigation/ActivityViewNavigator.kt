/*
 * Binds the navigator to an activity held only through a weak reference; getFragment is always
 * null, so pop never does anything here.
 */
package com.fenvevo.fenvevo2.ui.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

class ActivityViewNavigator(fragmentActivity: FragmentActivity) : AbstractViewNavigator() {

    private val reference: WeakReference<FragmentActivity?> = WeakReference(fragmentActivity)

    override fun getFragmentActivity(): FragmentActivity? = reference.get()

    override fun getFragment(): Fragment? = null
}
