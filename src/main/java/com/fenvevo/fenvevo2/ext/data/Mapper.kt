package com.fenvevo.fenvevo2.ext.data

import com.fenvevo.fenvevo2.di.ObjectMapperProvider
import com.google.gson.Gson

/**
 * The one Gson that the app writes and reads its JSON with.
 */
val mapper: Gson by ObjectMapperProvider()
