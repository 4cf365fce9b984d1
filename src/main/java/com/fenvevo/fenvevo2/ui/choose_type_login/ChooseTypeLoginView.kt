/*
 * Adds nothing to BaseView; its methods use AddToEndSingleStrategy unless they declare their own
 * strategy.
 */
package com.fenvevo.fenvevo2.ui.choose_type_login

import com.fenvevo.fenvevo2.ui.base.BaseView

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface ChooseTypeLoginView: BaseView{

}
