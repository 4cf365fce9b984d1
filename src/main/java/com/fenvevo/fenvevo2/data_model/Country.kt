package com.fenvevo.fenvevo2.data_model

import com.google.gson.annotations.SerializedName

// model class represents one country row in JSON
data class Country(
    @SerializedName("id") override val id: Long,
    @SerializedName("name") override val name: String?,
    @SerializedName("iso3") val iso3: String?,
    @SerializedName("iso2") val iso2: String?,
    @SerializedName("phone_code") val phoneCode: String?,
    @SerializedName("capital") val capital: String?,
    @SerializedName("states") val states: ArrayList<State>?
) : BaseModels()
