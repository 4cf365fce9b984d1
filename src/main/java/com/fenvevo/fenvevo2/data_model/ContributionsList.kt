/*
 * Firebase wrapper for an optional list of ContributionEntity records.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.IgnoreExtraProperties

import java.util.ArrayList

@IgnoreExtraProperties
data class ContributionsList(
        val contributions: ArrayList<ContributionEntity>? = null
)
