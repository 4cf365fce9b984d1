/*
 * Firebase record pairing an optional id with an optional name.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
class IdNameEntity(var id: Long? = null, var name: String? = null)
