/*
 * Shows BaseModels items as rows with each item's name. A row click passes the item, its position
 * and the row view to the adapter's click listener, if one is set.
 */
package com.fenvevo.fenvevo2.ui.base

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.BaseModels

class EditFieldAdapter : BaseAdapter<BaseModels, BaseViewHolder<BaseModels>>() {

    override fun newViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModels>
        = ViewHolder(R.layout.item_list, parent)

    inner class ViewHolder(layoutRes: Int, parent: ViewGroup) : BaseViewHolder<BaseModels>(layoutRes, parent) {

        override fun updateView(item: BaseModels) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.name
            // The lItem layout of the last row is hidden. For example, with three items, position
            // 2 equals lastIndex 2 and becomes GONE. If items is null, no row matches and all rows
            // stay visible.
            itemView.findViewById<ConstraintLayout>(R.id.lItem).visibility = if (adapterPosition == items?.lastIndex) View.GONE else View.VISIBLE

            itemView.findViewById<ConstraintLayout>(R.id.lItem).setOnClickListener {
                // adapterPosition is read when the click happens, not when the row is bound.
                onItemClickListener?.let { it(item, adapterPosition, itemView) }
            }
        }

    }

}
