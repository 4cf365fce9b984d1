/*
 * Supplies the three chat tabs. Pages 0 and 1 are ChatListFragment instances, the second built
 * with true, and page 2 is a ContactListFragment. Titles come from string resources in the same
 * order. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.fragments.chats.contacts.ContactListFragment
import com.fenvevo.fenvevo2.ui.fragments.chats.messenger.ChatListFragment
import moxy.MvpAppCompatFragment

class ChatsPageAdapter(val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = 3

    override fun getPageTitle(position: Int): CharSequence? {
        // Any position from 2 upward falls to the contacts title, which matches getItem's else
        // branch.
        return context.getString(when (position) {
            0 -> R.string.messenger

            1 -> R.string.groups

            else -> R.string.contacts
        })
    }

    override fun getItem(position: Int): MvpAppCompatFragment {
        return when (position) {
            0 -> {
                ChatListFragment.newInstance()
            }

            1 -> {
                ChatListFragment.newInstance(true)
            }

            else -> {
                ContactListFragment()
            }
        }
    }

    /**
     * Leaving this empty means the base class never detaches a page, so a page scrolled out of
     * range keeps its fragment and view attached.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

    }
}
