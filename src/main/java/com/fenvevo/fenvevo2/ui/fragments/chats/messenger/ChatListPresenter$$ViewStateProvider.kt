/*
 * Gives Moxy the view state for ChatListPresenter, returning a fresh ChatListView$$State from
 * every getViewState call.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.messenger

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ChatListPresenter$$ViewStateProvider`() : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `ChatListView$$State`()
    }
}
