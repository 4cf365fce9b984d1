/*
 * Firebase model of a location; unknown database fields are ignored on read.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Address(
        var city: IdNameEntity? = null,
        var country: IdNameEntity? = null,
        var state: IdNameEntity? = null)
