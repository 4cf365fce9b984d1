/*
 * Renders a mixed dashboard list in which each ItemType entry supplies its own view type and binds
 * its own holder, while ViewHolderFactory builds the holder for that type. The list is set in the
 * constructor, and its setter is private, so it can't be replaced from outside.
 */
package com.fenvevo.fenvevo2.adapter.dashboardAdapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.fenvevo2.adapter.dashboardAdapter.Factory.ViewHolderFactory
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType.ItemType

class DashboardAdapter
constructor(listItemType: List<ItemType>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listItemType = listItemType
        private set
    private var container: ViewGroup? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The factory returns null for a type it doesn't match, and the !! then throws.
        val viewHolder = ViewHolderFactory().create(parent, viewType)!!
        this.container = parent
        return viewHolder
    }

    override fun getItemCount(): Int {
        return listItemType.size
    }

    override fun getItemViewType(position: Int): Int {
        return listItemType[position].getItemViewType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        listItemType[position].onBindViewHolder(holder)
    }
}
