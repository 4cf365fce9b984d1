/*
 * Gives Moxy a new ChatsContainerView$$State each time it asks for ChatsContainerPresenter's view
 * state.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ChatsContainerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ChatsContainerView$$State`()
    }
}
