/*
 * Chat message that is stored in Firebase and shown through ChatKit's IMessage. The interface
 * getters are marked Exclude so they are not written out as extra database fields.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import java.util.Date

@IgnoreExtraProperties
data class FirebaseMessageEntity @JvmOverloads constructor(
        var author: Author = Author(),
        var type: String = "",
        var timestamp: Long = 0,
        var chatIndex: String = "",
        var fileAttachment: FileAttachment? = null,
        var messageText: String = ""
) : IMessage {
    /**
     * Kept out of the database; getId returns it as text, which is "null" when it is unset.
     */
    @get:Exclude @set:Exclude var indexInDatabase: Long? = 0

    @Exclude
    override fun getId(): String {
        return indexInDatabase.toString()
    }

    @Exclude
    override fun getText(): String {
        return messageText
    }

    @Exclude
    override fun getUser(): IUser {
        return author
    }

    @Exclude
    override fun getCreatedAt(): Date {
        // The timestamp is read as epoch milliseconds.
        return Date(timestamp)
    }

}
