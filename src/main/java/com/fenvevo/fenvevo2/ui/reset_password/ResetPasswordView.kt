/*
 * Declares the reset screen's view contract from BaseView, replayed by AddToEndSingleStrategy by
 * default.
 */
package com.fenvevo.fenvevo2.ui.reset_password

import com.fenvevo.fenvevo2.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface ResetPasswordView : BaseView
