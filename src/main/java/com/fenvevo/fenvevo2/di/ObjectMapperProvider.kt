/*
 * Supplies one default-configured Gson, created on first access and shared afterwards.
 */
package com.fenvevo.fenvevo2.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Gsonを管理するProviderのオブジェクトクラス
 */
object ObjectMapperProvider : IndependentProvider<Gson>() {
    override fun initInstance(): Gson = GsonBuilder().create()
}
