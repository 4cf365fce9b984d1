/*
 * Contract for screens with progress, keyboard, UI-thread and message calls. Replayed commands
 * keep only the latest call of each method. Messages run once and are not replayed.
 */
package com.fenvevo.fenvevo2.ui.base

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface BaseView : MvpView {
    fun hideProgressIndicator()
    fun showProgressIndicator()
    fun closeKeyboard()
    fun runOnUiThread(action: Runnable)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(textId: Int)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(text: String?)
}
