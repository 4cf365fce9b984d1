package com.fenvevo.fenvevo2.ui.fragments.chats

import com.fenvevo.fenvevo2.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * Interface MVP architecture with methods for updating the UI
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface ChatsContainerView : BaseView
