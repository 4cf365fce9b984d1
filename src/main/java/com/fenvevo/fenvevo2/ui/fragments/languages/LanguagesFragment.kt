/*
 * Screen that shows the added languages and switches the app locale when one is tapped. The
 * presenter pushes the list through showLanguages, and taps go back to its onLanguageChange.
 */
package com.fenvevo.fenvevo2.ui.fragments.languages

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment

import moxy.ktx.moxyPresenter

class LanguagesFragment : BaseMvpFragment<LanguagesPresenter, LanguagesView>(),
        LanguagesView {

    private lateinit var adapter: LanguagesAdapter

    override val presenter by moxyPresenter {
        LanguagesPresenter()
    }

    override val mvpView: LanguagesView
        get() = this

    override val layoutRes: Int
        get() = R.layout.fragment_languages

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter needs the activity so it can recreate it after a locale change.
        presenter.activity = requireActivity()
    }

    override fun showLanguages(language: List<CustomLanguage>) {
        // Each call builds a new adapter, so a replayed list replaces the old one.
        adapter = LanguagesAdapter(onRunClicked = presenter::onLanguageChange)
        requireView().findViewById<RecyclerView>(R.id.list_item_languages).adapter = adapter
        adapter.updateItems(language)
    }
}
