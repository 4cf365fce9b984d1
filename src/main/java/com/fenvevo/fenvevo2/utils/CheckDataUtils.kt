/*
 * Reports whether the device's network country code is one of eight listed ISO codes.
 */
package com.fenvevo.fenvevo2.utils

import android.content.Context
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class CheckDataUtils{
    companion object {

        fun isArabCountry(activity: AppCompatActivity):Boolean{
            val telman = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryCode = telman.networkCountryIso

            // Locale.ROOT keeps upper-casing independent of the device language; an empty code
            // matches none of the cases and gives false.
            return when (countryCode.toUpperCase(Locale.ROOT)) {
                "AE", "OM", "QA", "BH", "JO", "PS", "KW", "EG" -> true
                else -> false
            }
        }
    }
}
