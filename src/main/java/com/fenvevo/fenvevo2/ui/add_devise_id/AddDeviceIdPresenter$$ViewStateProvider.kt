package com.fenvevo.fenvevo2.ui.add_devise_id

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this class by its name.
open class `AddDeviceIdPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Each call returns a new state object, so no command queue is shared between calls.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `AddDeviceIdView$$State`()
    }
}
