/*
 * Tells Moxy which view-state to create for MainActivityPresenter: a new MainActivityView$$State
 * on each call.
 */
package com.fenvevo.fenvevo2.ui.mainActivity

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MainActivityPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `MainActivityView$$State`()
    }
}
