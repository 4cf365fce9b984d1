/*
 * Adds no methods to BaseView. It only sets AddToEndSingle as the default replay strategy for this
 * screen's commands.
 */
package com.fenvevo.fenvevo2.ui.add_contribution_id

import com.fenvevo.fenvevo2.ui.base.BaseView

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface AddContributionIdView : BaseView
{
}
