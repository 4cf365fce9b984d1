/*
 * Pairs a display name with the Locale that is applied when that language is picked.
 */
package com.fenvevo.fenvevo2.ui.fragments.languages

import java.util.Locale

data class CustomLanguage(
        val languageName: String,
        val locale: Locale
)
