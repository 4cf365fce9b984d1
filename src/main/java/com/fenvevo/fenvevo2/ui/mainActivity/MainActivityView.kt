/*
 * Moxy view contract for the main activity, with no commands yet; any added command uses
 * AddToEndSingleStrategy.
 */
package com.fenvevo.fenvevo2.ui.mainActivity

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface MainActivityView : MvpView {

}
