/*
 * Chat list presenter: each query change runs the base handling first, then passes the possibly
 * null query to the view state as notFoundItems.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.messenger

import com.fenvevo.fenvevo2.ui.fragments.chats.pages.BaseChaPagePresenter
import moxy.InjectViewState

@InjectViewState
class ChatListPresenter : BaseChaPagePresenter<ChatListView>() {

    override val view: ChatListView = viewState

    override fun onQueryTextChange(newText: String?) {
        super.onQueryTextChange(newText)
        view.notFoundItems(newText)
    }
}
