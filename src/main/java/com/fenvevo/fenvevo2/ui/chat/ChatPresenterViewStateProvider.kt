/*
 * Gives Moxy a new ChatView$$State as the view state for ChatPresenter.
 */
package com.fenvevo.fenvevo2.ui.chat

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ChatPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ChatView$$State`()
    }
}
