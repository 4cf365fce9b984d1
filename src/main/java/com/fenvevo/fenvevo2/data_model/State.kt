/*
 * Describes a state parsed by Gson from keys id, name, state_code and cities, overriding
 * BaseModels id and name.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.gson.annotations.SerializedName

data class State (

    @SerializedName("id"         ) override val id         : Long,
    @SerializedName("name"       ) override val name       : String?,
    @SerializedName("state_code" ) val stateCode : String?,
    @SerializedName("cities") val cities: ArrayList<City>?
): BaseModels()
