/*
 * Firebase model of an author that also acts as a ChatKit IUser.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties
import com.stfalcon.chatkit.commons.models.IUser

@IgnoreExtraProperties
data class Author(var authorName: String? = "",
                  var authorAvatarUrl: String? = "",
                  var authorUid: String? = ""): IUser {

    @Exclude
    override fun getAvatar(): String {
        return authorAvatarUrl ?: ""
    }

    @Exclude
    override fun getName(): String {
        return authorName ?: ""
    }

    @Exclude
    override fun getId(): String {
        return authorUid ?: ""
    }
}
