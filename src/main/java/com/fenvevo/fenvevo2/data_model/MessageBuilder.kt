/*
 * Fluent builder that fills one FirebaseMessageEntity field by field. Each setter returns the
 * builder so calls can be chained, and build hands out the result.
 */
package com.fenvevo.fenvevo2.data_model

class MessageBuilder {
    /**
     * There is one instance per builder, and build returns this same object, so calls made after
     * build still change it.
     */
    private val message: FirebaseMessageEntity

    init {
        message = FirebaseMessageEntity()
    }

    fun text(messageText: String): MessageBuilder {
        message.messageText = messageText
        return this
    }

    fun type(type: String): MessageBuilder {
        message.type = type
        return this
    }

    /**
     * The given value becomes the timestamp, which is later read as epoch milliseconds.
     */
    fun createdAt(createdAt: Long): MessageBuilder {
        message.timestamp = createdAt
        return this
    }

    fun chatIndex(chatIndex: String): MessageBuilder {
        message.chatIndex = chatIndex
        return this
    }

    fun fileAttachment(fileAttachment: FileAttachment): MessageBuilder {
        message.fileAttachment = fileAttachment
        return this
    }

    /**
     * Writes into the entity's default Author, so the author setters need no separate Author
     * object.
     */
    fun authorName(authorName: String?): MessageBuilder {
        message.author.authorName = authorName
        return this
    }

    fun authorAvatarUrl(authorAvatarUrl: String?): MessageBuilder {
        message.author.authorAvatarUrl = authorAvatarUrl
        return this
    }

    fun authorUid(authorUid: String?): MessageBuilder {
        message.author.authorUid = authorUid
        return this
    }

    fun build(): FirebaseMessageEntity {
        return message
    }
}
