/*
 * Supplies Moxy with the view-state object that records and replays EditFieldView commands for
 * this presenter.
 */
package com.fenvevo.fenvevo2.ui.edit_field

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EditFieldPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `EditFieldView$$State`()

}
