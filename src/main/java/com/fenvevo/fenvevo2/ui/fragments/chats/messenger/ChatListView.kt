/*
 * View contract for the chat list pages; it inherits everything from BaseChatPageView and defaults
 * its commands to AddToEndSingleStrategy.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.messenger

import com.fenvevo.fenvevo2.ui.fragments.chats.pages.BaseChatPageView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface ChatListView : BaseChatPageView
