/*
 * Supplies Moxy with the view state for ContactListPresenter; each getViewState call builds a new
 * ContactListView$$State.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.contacts

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ContactListPresenter$$ViewStateProvider`() : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `ContactListView$$State`()
    }
}
