/*
 * Lays out BLEDevice entries as tiles whose size comes from the height of the parent list, shows
 * each device's name, and reports taps through DeviceClickListener. onCreateViewHolder stores the
 * parent so that onBindViewHolder can size each tile from it. Binding therefore relies on
 * RecyclerView creating a holder before it binds one. The device list is fixed at construction,
 * and this adapter has no method that replaces it.
 */
package com.fenvevo.fenvevo2.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.bluetooth.BLEDevice

class DashboardDevicesAdapter(
    private var persistentDevs: List<BLEDevice>,
    private val listener: DeviceClickListener
) : RecyclerView.Adapter<DashboardDevicesAdapter.ViewHolder>() {

    /**
     * This is set in every onCreateViewHolder and read with !! during binding.
     */
    private var container: ViewGroup? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_dashboard_devices_adapter, parent, false)
        container = parent
        return ViewHolder(viewHolder)
    }

    override fun getItemCount(): Int {
        return persistentDevs.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bleDevice = persistentDevs[position]

        holder.contentLayout.layoutParams.height =
            holder.contentLayout.layoutParams.width
        // The width is 1.8 times and the height 0.8 times the parent height. For a 500 px tall
        // list this gives 900 by 400 px tiles.
        holder.contentLayout.layoutParams = ViewGroup.LayoutParams(
            (container!!.height * 1.8).toInt(),
            (container!!.height * .8).toInt()
        )

        // The listener captures this position's device, so a recycled holder reports whichever
        // device it was most recently bound to.
        holder.contentLayout.setOnClickListener {
            Log.e("paired_device_log", "onBindViewHolder: device " + bleDevice.deviceName)
            listener.onDeviceClick(bleDevice)
        }
        holder.deviceNameText.text = bleDevice.deviceName
    }

    /**
     * The caller passed to the constructor implements this and receives the tapped device.
     */
    interface DeviceClickListener {
        fun onDeviceClick(bleDevice: BLEDevice)
    }

    /**
     * Caches the tile's child views so that binding does not repeat the findViewById lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentLayout: LinearLayout = itemView.findViewById(R.id.contentLayout)
        var deviceImage: ImageView = itemView.findViewById(R.id.deviceImage)
        var deviceNameText: TextView = itemView.findViewById(R.id.deviceNameText)
        var settingsImageButton: ImageView = itemView.findViewById(R.id.settingsImageButton)
        var deleteImageButton: ImageView = itemView.findViewById(R.id.deleteImageButton)
    }

}
