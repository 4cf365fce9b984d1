package com.fenvevo.fenvevo2.ui.add_contribution_id

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this class by its name
open class `AddContributionIdPresenter$$ViewStateProvider` : ViewStateProvider() {
	/**
	 * Each call creates a new state object that records this presenter's view commands.
	 */
	override fun getViewState(): MvpViewState<out MvpView>? = `AddContributionIdView$$State`()
}
