/*
 * Firebase model of a contribution's contact details and ids. Unknown fields are skipped on read.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
class ContributionEntity(
        var contributionId: String? = null,
        var name: String? = null,
        var email: String? = null,
        var phoneNumber: String? = null,
        var userId: String? = null
) {
    /**
     * Compares name, email and phoneNumber only, ignoring contributionId and userId. Two entries
     * with different ids still match.
     */
    fun isEqualsAllFields(searchableContribution: ContributionEntity): Boolean {
        return name == searchableContribution.name &&
                email == searchableContribution.email &&
                phoneNumber == searchableContribution.phoneNumber
    }
}
