/*
 * Chat screen contract: showChat passes the message list, and Moxy keeps each command's latest
 * call to replay on reattach.
 */
package com.fenvevo.fenvevo2.ui.chat

import com.fenvevo.fenvevo2.data_model.FirebaseMessageEntity
import com.fenvevo.fenvevo2.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface ChatView: BaseView {
    fun showChat(messages: List<FirebaseMessageEntity>)
}
