/*
 * Keeps its own list: setItems copies the given items and redraws everything with
 * notifyDataSetChanged, and binding hands items[position] to the holder's updateView. The click
 * listener is only stored here; the adapter never calls it, which leaves that to subclasses or
 * holders.
 */
package com.fenvevo.fenvevo2.ui.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * List adapter: holders come from newViewHolder and show their item in updateView.
 */
abstract class BaseAdapter<T, VH : BaseViewHolder<in T>> : RecyclerView.Adapter<VH>() {
    val items: MutableList<T> = mutableListOf()
    var onItemClickListener: ((T, Int, View) -> Unit)? = null
        private set

    abstract fun newViewHolder(parent: ViewGroup, viewType: Int): VH

    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (T, Int, View) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = newViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) = holder.updateView(items[position])

    override fun getItemCount(): Int = items.size
}
