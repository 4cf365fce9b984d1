/*
 * Binds the navigator to a fragment and acts through that fragment's current activity, which is
 * null before attach or after detach, turning actions into no-ops.
 */
package com.fenvevo.fenvevo2.ui.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

class FragmentViewNavigator(private val fragment: Fragment?) : AbstractViewNavigator() {
    private val reference: WeakReference<Fragment?> = WeakReference(getFragment())

    override fun getFragment(): Fragment? = fragment

    override fun getFragmentActivity(): FragmentActivity? = reference.get()?.activity
}
