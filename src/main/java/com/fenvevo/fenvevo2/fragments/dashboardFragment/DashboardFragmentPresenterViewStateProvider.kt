/*
 * Gives Moxy a new DashboardFragmentView$$State instance each time it asks this provider for the
 * presenter's view state.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DashboardFragmentPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `DashboardFragmentView$$State`()
    }
}
