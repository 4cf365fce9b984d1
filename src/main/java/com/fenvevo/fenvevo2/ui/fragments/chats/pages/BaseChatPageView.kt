/*
 * View contract for chat pages; Moxy keeps only the latest notFoundItems call and replays it to a
 * reattached view.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.pages

import com.fenvevo.fenvevo2.ui.base.BaseView

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface BaseChatPageView : BaseView {

    fun notFoundItems(searchString: String? = null)
}
