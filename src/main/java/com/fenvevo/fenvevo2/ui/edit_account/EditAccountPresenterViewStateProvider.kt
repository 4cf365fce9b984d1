/*
 * Gives Moxy a new EditAccountView$$State to use as EditAccountPresenter's view state.
 */
package com.fenvevo.fenvevo2.ui.edit_account

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EditAccountPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `EditAccountView$$State`()
}
