package com.fenvevo.fenvevo2.ui.auth

import com.fenvevo.fenvevo2.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * By default, commands keep only the latest call of each kind and replay it when a view
 * reattaches.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface AuthView : BaseView
