/*
 * Gson model of a city whose JSON keys match the property names. Latitude and longitude stay
 * strings.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.gson.annotations.SerializedName

data class City(@SerializedName("id") override val id: Long,
                @SerializedName("name") override val name: String?,
                @SerializedName("latitude") val latitude: String?,
                @SerializedName("longitude") val longitude: String?) : BaseModels()
