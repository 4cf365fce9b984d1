/*
 * Base presenter that loads the country list from the countries.json asset. readFromAsset returns
 * the file text, getCountry parses it with Gson into an ArrayList of Country, and failures are
 * logged rather than thrown.
 */
package com.fenvevo.fenvevo2.ui.base

import android.app.Activity
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenvevo.fenvevo2.data_model.Country
import java.io.IOException
import java.nio.charset.Charset

open class BaseCountryPresenter<T : BaseView> : BasePresenterImpl<T>() {

    /**
     * Cast once at construction, so view always returns this same viewState.
     */
    override val view: T = viewState as T

    /**
     * Starts with an empty list, so any exception during parsing returns an empty list instead of
     * propagating.
     */
    fun getCountry(activity: Activity):  ArrayList<Country> {
        var list = ArrayList<Country>()
        val jsonFileString = readFromAsset(activity, "countries.json")
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the generic element type that Gson needs to build
        // Country objects.
        val listCastType = object : TypeToken<ArrayList<Country>>() {}.type
        try {
            list = gson.fromJson(jsonFileString, listCastType)
        } catch (e: Exception) {
            Log.e("error parsing", e.toString())
        }
        return list
    }

    /**
     * Reads the asset with a single read into a buffer sized by available(), decodes it with the
     * device default charset, and returns an empty string if opening or reading throws
     * IOException.
     */
    fun readFromAsset(act: Activity, fileName: String): String {
        var json = ""
        try {
            val `is` = act.assets.open(fileName)
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            val charset: Charset = Charset.defaultCharset()
            json = String(buffer, charset)
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return json
    }

}
