/*
 * Moxy view contract that adds verification-code display and verification-failure callbacks to
 * BaseView, with AddToEndSingleStrategy as the default.
 */
package com.fenvevo.fenvevo2.ui.auth_mobile

import com.fenvevo.fenvevo2.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface AuthMobileView : BaseView {

    fun showVerificationCode()

    fun onVerificationFailed()
}
