/*
 * Adapter that builds every row from list_item_account_row and writes each Device's serial number,
 * as text, into that row's tvTitle.
 */
package com.fenvevo.fenvevo2.ui.my_account

import android.view.ViewGroup
import android.widget.TextView
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.ui.base.BaseAdapter
import com.fenvevo.fenvevo2.ui.base.BaseViewHolder

class AccountSectionsAdapter : BaseAdapter<Device, BaseViewHolder<in Device>>() {

    /**
     * viewType is ignored, so all rows share one layout and one holder type.
     */
    override fun newViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Device> {
        return ViewHolder(R.layout.list_item_account_row, parent)
    }

    /**
     * ViewHolder for a device row
     */
    inner class ViewHolder(layoutRes: Int, parent: ViewGroup)
        : BaseViewHolder<Device>(layoutRes, parent) {

        override fun updateView(item: Device) {
            with(itemView) {
                // findViewById looks up tvTitle again on every bind, and the view is not cached in
                // the holder.
                findViewById<TextView>(R.id.tvTitle).text = item.serialNumber.toString()
            }
        }
    }

}
