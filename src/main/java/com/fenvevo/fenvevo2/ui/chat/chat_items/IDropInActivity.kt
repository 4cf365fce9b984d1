package com.fenvevo.fenvevo2.ui.chat.chat_items

/**
 * Declares a single callback that accepts one nullable value of any type.
 */
interface IDropInActivity {
    fun droppedInActivity(nothing: Any?)
}
