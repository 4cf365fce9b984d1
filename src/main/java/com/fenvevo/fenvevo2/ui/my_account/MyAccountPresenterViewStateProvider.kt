/*
 * Supplies a fresh MyAccountView$$State, which records and replays the presenter's view calls.
 */
package com.fenvevo.fenvevo2.ui.my_account

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MyAccountPresenter$$ViewStateProvider`: ViewStateProvider(){
    override fun getViewState(): MvpViewState<out MvpView> = `MyAccountView$$State`()
}
