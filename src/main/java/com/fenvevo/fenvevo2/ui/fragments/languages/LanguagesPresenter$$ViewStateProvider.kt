/*
 * Hands Moxy a new LanguagesView$$State to use as the view state for LanguagesPresenter.
 */
package com.fenvevo.fenvevo2.ui.fragments.languages

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `LanguagesPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `LanguagesView$$State`()
}
