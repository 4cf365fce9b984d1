/*
 * Contacts page presenter: after the base class handles a search query, it forwards the query to
 * the view through the recording view state.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.contacts

import com.fenvevo.fenvevo2.ui.fragments.chats.pages.BaseChaPagePresenter
import moxy.InjectViewState

@InjectViewState
class ContactListPresenter : BaseChaPagePresenter<ContactListView>() {

    override val view: ContactListView = viewState

    override fun onQueryTextChange(newText: String?) {
        super.onQueryTextChange(newText)
        view.notFoundItems(newText)
    }
}
