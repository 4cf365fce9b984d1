/*
 * Defines the contract for each dashboard tile: bind a RecyclerView holder and report a view type
 * id. It also supplies shared defaults for the tile height divisor, the application context, the
 * device connector and the log tag.
 */
package com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector

interface ItemType {
    fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder)
    fun getItemViewType(): Int

    /**
     * Divisor of screen width that the middle-height tiles use for their height.
     */
    val factorMiddle: Float
        get() = 2.3f

    /**
     * View type ids 0 to 14, one per tile kind, returned by implementers from getItemViewType.
     */
    companion object {
        val EDITOR_ITEM_TYPE = 1
        val PAIRED_DEVICES_ITEM_TYPE = 0
        val GENERATE_QR_ITEM_TYPE = 2
        val MY_DRAWINGS_ITEM_TYPE = 3
        val UPLOADED_IMAGES_ITEM_TYPE = 4
        val FAVORITES_IMAGES_ITEM_TYPE = 5
        val GAME_ITEM_TYPE = 6
        val TICKER_ITEM_TYPE = 7
        val CREATE_GIF_ITEM_TYPE = 8
        val VOICE_ITEM_TYPE = 9
        val FAQ_ITEM_TYPE = 10
        val RATE_ITEM_TYPE = 11
        val SETTINGS_ITEM_TYPE = 12
        val MY_ACCOUNT_ITEM_TYPE = 13
        val BUY_ITEM_TYPE = 14
    }

    val context: Context
        get() = App.context

    fun getRxConnector(): RxDeviceConnector {
        return App.rxDeviceConnector
    }

    /**
     * Always "ItemType", whichever class implements the interface.
     */
    val TAG: String
        get() = ItemType::class.java.simpleName
}
