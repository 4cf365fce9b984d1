/*
 * Supplies Moxy with a new ChooseTypeLoginView$$State each time the login-type presenter asks for
 * one.
 */
package com.fenvevo.fenvevo2.ui.choose_type_login

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ChooseTypeLoginPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `ChooseTypeLoginView$$State`()
}
