/*
 * Returns a new AuthMobileView$$State on each call, which Moxy uses as AuthMobilePresenter's view
 * state.
 */
package com.fenvevo.fenvevo2.ui.auth_mobile

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AuthMobilePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `AuthMobileView$$State`()
    }
}
