/*
 * Shows a list of ProfilePoint entries as settings rows, each with a title from the point's string
 * resource, a description taken from the stored user, and a click callback that hands the point
 * back to the caller. onCreateViewHolder inflates item_settings, then onBindViewHolder looks up
 * each child view by id and fills it. The user is read from Preferences on every bind, so
 * rebinding a row picks up changes to the stored user.
 */
package com.fenvevo.fenvevo2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.ProfilePoint
import com.fenvevo.fenvevo2.data_model.ProfilePoint.Companion.getUserFieldValue
import com.fenvevo.fenvevo2.data_model.preferences.Preferences
import com.fenvevo.fenvevo2.di.PreferencesProvider

import kotlinx.android.extensions.LayoutContainer

class SettingsAccountAdapter(
    val items: List<ProfilePoint>,
    val onItemClick: (ProfilePoint) -> Unit
) : RecyclerView.Adapter<SettingsAccountAdapter.ViewHolder>() {

    /**
     * Resolved through the PreferencesProvider delegate and read only inside onBindViewHolder.
     */
    private val preference: Preferences by PreferencesProvider()

    /**
     * The holder caches nothing, so every child view is found by id on containerView at bind time.
     */
    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_settings, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = preference.fenvevoUser
        val item = items[position]

        holder.containerView.findViewById<TextView>(R.id.tvTitle).setText(item.pointInListResId)

        holder.containerView.findViewById<TextView>(R.id.tvDescription).setText(
            item.getUserFieldValue(user)
        )

        // The DELETE_ACCOUNT row gets the golden_fizz title color and every other row gets white.
        // The color is set on each bind because a recycled view keeps whatever color it had last.
        holder.containerView.findViewById<TextView>(R.id.tvTitle).setTextColor(
            ContextCompat.getColor(
                holder.containerView.findViewById<TextView>(R.id.tvTitle).context,
                if (item == ProfilePoint.DELETE_ACCOUNT) R.color.golden_fizz else R.color.white
            )
        )

        // The divider shows under every row except the last. With four items lastIndex is 3, so
        // only position 3 hides it.
        holder.containerView.findViewById<View>(R.id.vLine).visibility =
                if (position != items.lastIndex) View.VISIBLE else View.GONE

        holder.containerView.findViewById<ImageView>(R.id.ivUpArrow).visibility =
                if (item != ProfilePoint.DELETE_ACCOUNT) View.VISIBLE else View.GONE

        // Each bind replaces the listener, so a recycled row reports the item it currently shows
        // rather than an earlier one.
        holder.containerView.findViewById<ConstraintLayout>(R.id.lItem).setOnClickListener {
            onItemClick(item)
        }
    }
}
