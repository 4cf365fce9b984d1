package com.fenvevo.fenvevo2.ui.chat.chat_items

import android.view.View
import com.fenvevo.fenvevo2.data_model.FirebaseMessageEntity
import com.stfalcon.chatkit.messages.MessageHolders

/**
 * Row of a message from another author; chatkit builds it with the Payload given in its config.
 */
class IncomingTextHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingTextMessageViewHolder<FirebaseMessageEntity>(itemView, payload)
