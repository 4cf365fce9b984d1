/*
 * Shows the chat pages in a ViewPager linked to a TabLayout and adds a search bar that can be
 * opened and closed. Text typed into the SearchView is stored and sent to every registered
 * OnSearchTextListener. A listener that registers later is given the stored text at once, so it
 * starts in step with the search bar. Views are looked up through requireView on every access, so
 * they can only be used while the fragment's view exists. The page adapter is built lazily on the
 * child fragment manager, so the pages belong to this fragment.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.ViewFlipper
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ext.ui.showKeyboard
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import moxy.ktx.moxyPresenter

/**
 * Fragment displayed uses individual chats
 */
class ChatsContainerFragment : BaseMvpFragment<ChatsContainerPresenter, ChatsContainerView>(),
    ChatsContainerView, SearchView.OnQueryTextListener {
    override val layoutRes = R.layout.fragment_chats

    interface OnSearchTextListener {
        fun onQueryTextChange(newText: String?)
    }

    override val presenter by moxyPresenter { ChatsContainerPresenter() }

    override val mvpView: ChatsContainerView = this

    /**
     * Each getter runs findViewById again on every access; before onViewCreated, requireView
     * throws instead of returning null.
     */
    private val searchView get() = requireView().findViewById<SearchView>(R.id.searchView)
    private val searchButton get() = requireView().findViewById<View>(R.id.searchButton)
    private val settingsButton get() = requireView().findViewById<View>(R.id.settingsButton)
    private val viewFlipper get() = requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
    private val viewPager get() = requireView().findViewById<ViewPager>(R.id.viewPager)
    private val tabLayout get() = requireView().findViewById<TabLayout>(R.id.tabLayout)
    private val avatarImageView get() = requireView().findViewById<ImageView>(R.id.avatarImageView)

    private val searchListeners = mutableListOf<OnSearchTextListener>()
    /**
     * Stays null until the first text change, so an early listener is first called with null.
     */
    private var searchString: String? = null
    private val chatsPageAdapter: ChatsPageAdapter by lazy {
        ChatsPageAdapter(
            requireContext(),
            this.childFragmentManager
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initComponents()
    }

    fun initComponents() {
        searchView.setOnQueryTextListener(this)

        searchButton.setOnClickListener { _ ->
            viewFlipper.displayedChild = 1
            searchView.showKeyboard()
        }
        settingsButton.setOnClickListener {
        }

        searchView.setOnClickListener { _ ->
            searchView.setQuery("", true)
            viewFlipper.displayedChild = 0
        }
        initViewPagerAdapter()
    }

    @Synchronized
    fun registerSearchUpdateListener(listener: OnSearchTextListener) {
        searchListeners.add(listener)
        // Replays the last text at once, so a page created after typing starts already filtered.
        listener.onQueryTextChange(searchString)
    }

    @Synchronized
    fun unregisterDataUpdateListener(listener: OnSearchTextListener) {
        searchListeners.remove(listener)
    }

    @Synchronized
    fun searchUpdated(newText: String?) {
        for (searchListener in searchListeners) {
            searchListener.onQueryTextChange(newText)
        }
    }

    private fun initViewPagerAdapter() {
        viewPager.adapter = chatsPageAdapter
        tabLayout.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The avatar appears only on the first page; INVISIBLE keeps its layout space, so
                // the toolbar does not shift when pages change.
                avatarImageView.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        searchString = newText
        searchUpdated(newText)
        // Returning true tells the SearchView that the change was handled here.
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning true means the SearchView runs no default action of its own on submit.
        return true
    }
}
