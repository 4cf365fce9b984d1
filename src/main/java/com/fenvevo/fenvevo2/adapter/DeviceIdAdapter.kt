/*
 * Shows Device objects as rows built from list_item_id, displaying only each device's serial
 * number, with an optional delete icon. updateId replaces every row at once. When onDeleteClick is
 * null the icon is hidden; otherwise a tap passes the whole Device back to the caller.
 */
package com.fenvevo.fenvevo2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.Device

class DeviceIdAdapter(private val onDeleteClick: ((Device) -> Unit)? = null) :RecyclerView.Adapter<DeviceIdAdapter.ViewHolder>() {

    /**
     * The adapter owns this list, and updateId copies elements into it rather than storing the
     * caller's list.
     */
    private val items: MutableList<Device> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_id, parent, false)

        return ViewHolder(
            itemView
        )
    }

    override fun getItemCount(): Int {
        return if (items.isEmpty()) 0 else items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(!items.isEmpty()) {
            val item = items[position]
            // Only serialNumber is shown, inserted into the device_id_with_colon format string.
            holder.tvId.text = holder.tvId.context.getString(R.string.device_id_with_colon, item.serialNumber)
            holder.deleteImageView.visibility = if (onDeleteClick != null) View.VISIBLE else View.GONE
            // The lambda captures this row's Device, so the callback receives the whole object,
            // not just its serial number.
            holder.deleteImageView.setOnClickListener {
                onDeleteClick?.invoke(item) // All click events are sent to the caller
            }
        }
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val tvId: TextView = itemView.findViewById(R.id.tvId)
        val deleteImageView: ImageView = itemView.findViewById(R.id.deleteImageView)
    }

    /**
     * Clears before adding, so an empty argument empties the view. Every row is rebound
     * afterwards.
     */
    fun updateId(allId: MutableList<Device>) {
        items.clear()
        items.addAll(allId)
        notifyDataSetChanged()
    }
}
