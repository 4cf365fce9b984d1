/*
 * Firebase wrapper holding a list of messages, empty by default.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class ContainerFirebaseMessages(var messages: List<FirebaseMessageEntity> = emptyList())
