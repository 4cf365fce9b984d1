/*
 * Inflates layoutRes against parent without attaching it, as RecyclerView expects, and leaves
 * filling the view to updateView.
 */
package com.fenvevo.fenvevo2.ui.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(layoutRes: Int, parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {

    abstract fun updateView(item: T)
}
