package com.fenvevo.fenvevo2.ui.reset_password

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this provider by its class name
class `ResetPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a fresh state object; none is shared between presenters.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ResetPasswordView$$State`()
    }
}
