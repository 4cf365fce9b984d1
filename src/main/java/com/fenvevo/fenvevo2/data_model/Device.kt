/*
 * Firebase record holding one device's serial number; unknown stored fields are ignored.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Device (var serialNumber: String? = null)
