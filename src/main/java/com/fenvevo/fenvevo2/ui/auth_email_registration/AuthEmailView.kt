/*
 * Declares the email-registration screen's view contract, adding nothing to BaseView; commands
 * default to AddToEndSingleStrategy.
 */
package com.fenvevo.fenvevo2.ui.auth_email_registration

import com.fenvevo.fenvevo2.ui.base.BaseView

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface AuthEmailView : BaseView {
}
