/*
 * Holds a user profile mapped by Firebase, which skips stored keys this class does not declare.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FenvevoUser(
    var photoUrl: String? = null,
    var name: String? = null,
    var login: String? = null,
    var vehicleNumber: String? = null,
    var accountId: String? = null,
    var address: Address? = null,
    var devices : MutableList<Device> = mutableListOf(),
    var contributions : MutableList<String> = mutableListOf(),
) {
    val nameOrLogin : String?
        get() {
            // An empty or null name yields login, which may itself be null.
            return if (name.isNullOrEmpty()) login
            else name
        }
}
