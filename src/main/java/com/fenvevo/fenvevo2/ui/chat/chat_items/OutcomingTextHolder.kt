package com.fenvevo.fenvevo2.ui.chat.chat_items

import android.view.View
import com.fenvevo.fenvevo2.data_model.FirebaseMessageEntity
import com.stfalcon.chatkit.messages.MessageHolders

/**
 * Row of a message by the signed-in user; chatkit builds it with the Payload given in its config.
 */
class OutcomingTextHolder(itemView: View, payload: Any?) :
    MessageHolders.OutcomingTextMessageViewHolder<FirebaseMessageEntity>(itemView, payload)
