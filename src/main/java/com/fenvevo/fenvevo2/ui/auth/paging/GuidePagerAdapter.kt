/*
 * Feeds the auth guide pager three GuidePageFragment pages, each built from a default
 * ViewPagerFutureEntity. The list is built once and the same fragment objects are returned by
 * position, with only the current page resumed.
 */
package com.fenvevo.fenvevo2.ui.auth.paging

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.fenvevo.fenvevo2.data_model.ViewPagerFutureEntity

class GuidePagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Page count comes from this list, so adding an entry adds a page.
     */
    val fragments = arrayListOf(
        GuidePageFragment.newInstance(ViewPagerFutureEntity()),
        GuidePageFragment.newInstance(ViewPagerFutureEntity()),
        GuidePageFragment.newInstance(ViewPagerFutureEntity())
    )

    override fun getItem(position: Int): GuidePageFragment {
        return fragments[position]
    }

    override fun getCount(): Int = fragments.size

    // Makes the pager recreate every page when the data set changes
    override fun getItemPosition(item: Any): Int {
        return POSITION_NONE
    }
}
