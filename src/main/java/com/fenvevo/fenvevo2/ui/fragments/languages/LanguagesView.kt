/*
 * View contract for the language screen; Moxy keeps the latest language list for a reattached
 * view.
 */
package com.fenvevo.fenvevo2.ui.fragments.languages

import com.fenvevo.fenvevo2.ui.base.BaseView

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface LanguagesView : BaseView {

    fun showLanguages(language: List<CustomLanguage>)
}
