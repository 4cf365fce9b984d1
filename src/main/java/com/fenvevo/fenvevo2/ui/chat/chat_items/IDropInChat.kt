package com.fenvevo.fenvevo2.ui.chat.chat_items

/**
 * One-method callback contract whose only parameter takes any nullable value.
 */
interface IDropInChat {
    fun droppedInChat(nothing: Any?)
}
