/*
 * Binds the paired-devices tile: it copies the database's persistent devices into a list once, at
 * construction. On each bind it sizes the content layout from screen width and sets the title and
 * icon. It then shows either a horizontal device list or a no-paired-devices placeholder. Device
 * taps are passed straight to the dashboard listener's onPairedDeviceClick.
 */
package com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType

import android.graphics.Point
import android.view.Display
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.adapter.DashboardDevicesAdapter
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.DashboardItemClickListener
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.Factory.ViewHolderFactory
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase
import com.fenvevo.fenvevo2.bluetooth.BLEDevice

class PairedDevicesItemType(
    private val display: Display,
    private val imageId: Int,
    private val titleId: Int,
    private val database: BLEDatabase,
    private val listener: DashboardItemClickListener
) : ItemType {

    /**
     * Public and mutable, so the next bind shows whatever this list holds at that time.
     */
    var persistentDevs : MutableList<BLEDevice> = ArrayList();

    /**
     * Runs once per instance, so devices added to the database later appear only after a new
     * instance is built or this list is changed.
     */
    init {
        persistentDevs.addAll(database.getPersistentDevs());
    }

    override
    fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder) {

        viewHolder as ViewHolderFactory.PairedDevicesHolder

        val scale = context.getResources().displayMetrics.density;
        val additional = (12 * scale + 0.5f).toInt();


        val size = Point()
        display.getSize(size)
        val screenWidth = size.x;

        val params = viewHolder.contentLayout.layoutParams
        // Same sizing as the other middle tiles: width / 2.3 minus 12 dp, truncated, e.g. 1080 px
        // at density 2.0 gives 445 px.
        params.height = (screenWidth / factorMiddle - additional).toInt();
        viewHolder.contentLayout.layoutParams = params

        viewHolder.titleTextView.setText(titleId)
        viewHolder.iconImageView.setImageResource(imageId)

        viewHolder.noConnectTextView.setText(R.string.no_paired_devices)


        // An empty list hides the RecyclerView and shows the placeholder instead.
        if (persistentDevs.isNotEmpty()) {
            viewHolder.noConnectTextView.visibility = View.GONE
            viewHolder.recyclerView.visibility = View.VISIBLE
            viewHolder.recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The adapter receives this same list object, not a copy.
            val openDevicesRVAdapter = DashboardDevicesAdapter(persistentDevs,
                object : DashboardDevicesAdapter.DeviceClickListener {
                    override fun onDeviceClick(bleDevice: BLEDevice) {
                        listener.onPairedDeviceClick(bleDevice)
                    }
                    })
            viewHolder.recyclerView.adapter = openDevicesRVAdapter
        } else {
            viewHolder.noConnectTextView.visibility = View.VISIBLE
            viewHolder.recyclerView.visibility = View.GONE
        }
    }

    override
    fun getItemViewType(): Int {
        return ItemType.PAIRED_DEVICES_ITEM_TYPE;
    }
}
