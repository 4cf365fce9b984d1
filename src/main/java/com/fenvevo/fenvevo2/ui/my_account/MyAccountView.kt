package com.fenvevo.fenvevo2.ui.my_account

import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * AddToEndSingleStrategy keeps only the latest call of each of these methods for replay to a view
 * that attaches again.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface MyAccountView: BaseView {
    fun initUnauthorized()

    fun initUser(fenvevoUser: FenvevoUser)

    fun showUserAvatar(url: String)
}
