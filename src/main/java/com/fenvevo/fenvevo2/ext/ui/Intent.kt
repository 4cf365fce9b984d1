package com.fenvevo.fenvevo2.ext.ui

import android.content.Intent
import com.fenvevo.fenvevo2.ext.data.mapper

/**
 * Reads back an extra that the navigator wrote as JSON with mapper; null when it is missing.
 */
fun <T> Intent.get(key: String, clazz: Class<T>): T? = getStringExtra(key)?.let { mapper.fromJson(it, clazz) }
