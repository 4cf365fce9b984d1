/*
 * Defines the app's locale constants and the lists built from them. SUPPORTED_LOCALES_CUSTOM pairs
 * each supported locale with a display name.
 */
package com.fenvevo.fenvevo2.ext.data

import android.content.Context
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.di.ContextProvider
import com.fenvevo.fenvevo2.ui.fragments.languages.CustomLanguage
import java.util.Locale

/**
 * The names are read when these top-level values are first initialized, so they stay in the
 * language active at that moment.
 */
private val context: Context by ContextProvider()

val RU_LOCALE: Locale = Locale("ru", "RU")
val EN_LOCALE: Locale = Locale("en", "US")
val CH_LOCALE: Locale = Locale("zh", "CN")
val SP_LOCALE: Locale = Locale("es", "ES")
val GR_LOCALE: Locale = Locale("de", "DE")
val FR_LOCALE: Locale = Locale("fr", "FR")
val IT_LOCALE: Locale = Locale("it", "IT")

/**
 * Holds three locales. CH_LOCALE appears in neither list below.
 */
val CURRENTLY_ADDED_LANGUAGES = listOf(EN_LOCALE, SP_LOCALE, RU_LOCALE)

val SUPPORTED_LOCALES = listOf(
    RU_LOCALE,
    EN_LOCALE,
    SP_LOCALE,
    GR_LOCALE,
    FR_LOCALE,
    IT_LOCALE
)

/**
 * Same six locales as SUPPORTED_LOCALES, but with English first.
 */
val SUPPORTED_LOCALES_CUSTOM = listOf(
    CustomLanguage(context.getString(R.string.english), EN_LOCALE),
    CustomLanguage(context.getString(R.string.russian), RU_LOCALE),
    CustomLanguage(context.getString(R.string.spanish), SP_LOCALE),
    CustomLanguage(context.getString(R.string.german), GR_LOCALE),
    CustomLanguage(context.getString(R.string.french), FR_LOCALE),
    CustomLanguage(context.getString(R.string.italian), IT_LOCALE)
)
