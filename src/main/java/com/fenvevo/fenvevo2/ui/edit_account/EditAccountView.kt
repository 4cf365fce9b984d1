/*
 * Declares the edit-account screen's view contract; calls default to AddToEndSingleStrategy, so a
 * replay keeps only the latest of each, while the delete dialog and re-authentication prompt run
 * once.
 */
package com.fenvevo.fenvevo2.ui.edit_account

import androidx.annotation.StringRes

import com.fenvevo.fenvevo2.ui.base.BaseView

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface EditAccountView : BaseView {

    fun updateUI()

    fun showUserAvatar(image: Any)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDeleteAccountDialog(@StringRes descriptionRes: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showReAuthenticate()
}
