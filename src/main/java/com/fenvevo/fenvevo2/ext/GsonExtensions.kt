/*
 * Lets Gson infer the target generic type from the call site.
 */
package com.fenvevo.fenvevo2.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T : Any> Gson.fromJson(json: String): T = fromJson(json, object : TypeToken<T>() {}.type)
