/*
 * Lists languages in a RecyclerView and passes the locale of a tapped row to the callback it was
 * built with. Each row shows a mark when its locale is the one LocaleChanger reports, and shows a
 * divider under every row except the last.
 */
package com.fenvevo.fenvevo2.ui.fragments.languages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.franmontiel.localechanger.LocaleChanger
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ext.data.CURRENTLY_ADDED_LANGUAGES
import com.fenvevo.fenvevo2.ext.data.EN_LOCALE

import java.util.Locale

import kotlinx.android.extensions.LayoutContainer

class LanguagesAdapter(
        private val onRunClicked: ((locale: Locale) -> Unit)
) : RecyclerView.Adapter<LanguagesAdapter.ViewHolder>() {

    private val items = mutableListOf<CustomLanguage>()

    /**
     * Replaces the whole list and redraws every row, which also refreshes the current-language
     * marks and the dividers.
     */
    fun updateItems(languages: List<CustomLanguage>) {
        if (items.isNotEmpty()) {
            items.clear()
        }
        items.addAll(languages)
        notifyDataSetChanged()
    }

    fun addItems(languages: List<CustomLanguage>) {
        // New rows start after the old ones: with 4 rows and 2 added, positions 4 and 5 are
        // announced as inserted.
        val positionStart = itemCount
        items.addAll(languages)
        notifyItemRangeInserted(positionStart, languages.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(
                                R.layout.list_item_languages, parent, false
                        )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.containerView.findViewById<TextView>(R.id.tvLanguage).text = item.languageName
        // The listener is on the name text, so only taps on that view report the locale.
        holder.containerView.findViewById<TextView>(R.id.tvLanguage).setOnClickListener {
            onRunClicked(item.locale)
        }

        // Read on every bind, so the marks change only when rows are bound again.
        val selectedLanguage = LocaleChanger.getLocale()

        // English is marked as current when the selected locale is not one of the added languages
        holder.containerView.findViewById<ImageView>(R.id.ivCurrentLang).visibility =
                if ((selectedLanguage == item.locale) || item.locale == EN_LOCALE
                        && selectedLanguage !in CURRENTLY_ADDED_LANGUAGES) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

        // With 3 rows, positions 0 and 1 show a divider and position 2 hides it.
        holder.containerView.findViewById<View>(R.id.dividerLanguage).visibility =
                if (position < itemCount - 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View = itemView
    }
}
