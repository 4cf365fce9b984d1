package com.fenvevo.fenvevo2.ui.chat.chat_items

/**
 * Holds two mutable, nullable callback references, both null until a caller sets them.
 */
class Payload {
    var dropInActivity: IDropInActivity? = null
    var dropInChat: IDropInChat? = null
}
