/*
 * Firebase record naming a stored file and its URL; the defaults allow no-argument
 * deserialization.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FileAttachment(val nameInDatabase: String = "", val url: String = "")
