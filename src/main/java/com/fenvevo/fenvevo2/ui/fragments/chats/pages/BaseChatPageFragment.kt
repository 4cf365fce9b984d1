/*
 * Base fragment for chat pages that receives search text from an enclosing ChatsContainerFragment
 * and forwards it to its presenter. It registers with the parent once its view exists and
 * unregisters before the view is torn down. The presenter answers through notFoundItems, which
 * switches the page's ViewFlipper to its second child and fills in the empty-list text.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.pages

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import com.fenvevo.fenvevo2.ui.fragments.chats.ChatsContainerFragment

abstract class BaseChatPageFragment<P : BaseChaPagePresenter<V>, V : BaseChatPageView>
    : BaseMvpFragment<P, V>(), BaseChatPageView, ChatsContainerFragment.OnSearchTextListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (parentFragment as? ChatsContainerFragment)?.registerSearchUpdateListener(this)
    }

    override fun onDestroyView() {
        (parentFragment as? ChatsContainerFragment)?.unregisterDataUpdateListener(this)
        super.onDestroyView()
    }

    override fun onQueryTextChange(newText: String?) {
        presenter.onQueryTextChange(newText)
    }

    override fun notFoundItems(searchString: String?) {
        val viewFlipper = requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
        viewFlipper.displayedChild = 1
        val emptyTextView = requireView().findViewById<TextView>(R.id.emptyListTextView)

        // A null or "" query shows the plain empty-list text, while "abc" fills the nothing_found
        // string with "abc".
        emptyTextView.text = when {
            searchString.isNullOrEmpty() -> {
                requireContext().getString(R.string.empty_list)
            }
            else -> {
                requireContext().getString(R.string.nothing_found, searchString)
            }
        }

    }
}
