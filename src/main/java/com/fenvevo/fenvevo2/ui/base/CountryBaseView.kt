/*
 * Adds nothing to BaseView. It keeps the same replay strategy of keeping the latest call per
 * command.
 */
package com.fenvevo.fenvevo2.ui.base

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface CountryBaseView : BaseView {

}
