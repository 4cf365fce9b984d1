/*
 * Lists profile entries, each pairing an id with two string resources, and maps an entry to its
 * value in a user record.
 */
package com.fenvevo.fenvevo2.data_model

import com.fenvevo.fenvevo2.R

enum class ProfilePoint(val id : Int, val pointInListResId : Int, val titleResId: Int) {
    VEHICLE_NUMBER(0, R.string.vehicle_number_two_points, R.string.vehicle_number),
    FULL_NAME(1, R.string.full_name_two_points, R.string.full_name),
    COUNTRY(2, R.string.country_two_points, R.string.country),

    STATE(3, R.string.state_two_points, R.string.state),
    CITY(4, R.string.city_two_points, R.string.city),
    DELETE_ACCOUNT(6, R.string.delete_your_account, R.string.you_are_sure),

    ;

    companion object {
        /**
         * Returns null when the user is null; otherwise reads the field for the receiver entry,
         * e.g. CITY gives address.city.name.
         */
        fun ProfilePoint.getUserFieldValue(fenvevoUser: FenvevoUser?): String? {
            return fenvevoUser?.run {
                when (this@getUserFieldValue) {
                    VEHICLE_NUMBER -> vehicleNumber
                    FULL_NAME -> name
                    COUNTRY -> address?.country?.name
                    STATE -> address?.state?.name
                    CITY -> address?.city?.name
                    // Has no stored field, so gives an empty string.
                    DELETE_ACCOUNT -> ""
                }
            }

        }
    }
}
