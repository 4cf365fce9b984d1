/*
 * Presenter for the language screen. On each view attach it sends the supported locales that are
 * also in the added set. When a language is picked, it applies that locale and recreates the
 * activity.
 */
package com.fenvevo.fenvevo2.ui.fragments.languages

import android.app.Activity

import com.franmontiel.localechanger.LocaleChanger
import com.franmontiel.localechanger.utils.ActivityRecreationHelper
import com.fenvevo.fenvevo2.ext.data.CURRENTLY_ADDED_LANGUAGES
import com.fenvevo.fenvevo2.ext.data.SUPPORTED_LOCALES_CUSTOM
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity

import java.util.Locale

import moxy.InjectViewState

@InjectViewState
class LanguagesPresenter : BasePresenterImpl<LanguagesView>() {

    var activity: Activity? = null

    lateinit var filterList: List<CustomLanguage>

    override val view: LanguagesView = viewState

    override fun attachView(view: LanguagesView) {
        super.attachView(view)
        filterList = arrayListOf()
        viewState.showLanguages(
                SUPPORTED_LOCALES_CUSTOM.filter { CURRENTLY_ADDED_LANGUAGES.contains(it.locale) }
        )
    }

    /**
     * Shows progress and flags MainActivity, then resets and sets the locale before recreating, so
     * the recreated activity can pick up the chosen locale.
     */
    fun onLanguageChange(locale: Locale) {
        viewState.showProgressIndicator()
        (activity as? MainActivity)?.isFromChangeLanguage = true
        LocaleChanger.resetLocale()
        LocaleChanger.setLocale(locale)
        ActivityRecreationHelper.recreate(activity, true)
    }
}
