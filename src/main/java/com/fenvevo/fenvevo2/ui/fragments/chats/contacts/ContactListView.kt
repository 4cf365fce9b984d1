/*
 * Page view contract for contacts that adds nothing to BaseChatPageView; its commands default to
 * AddToEndSingleStrategy.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.contacts

import com.fenvevo.fenvevo2.ui.fragments.chats.pages.BaseChatPageView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface ContactListView : BaseChatPageView
