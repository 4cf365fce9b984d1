/*
 * Builds the RecyclerView holder for a dashboard view type by inflating the matching layout and
 * wrapping it in one of four holder classes. Each holder looks up its child views once, when it is
 * constructed. DashboardAdapter passes the type returned by an ItemType, so the constants checked
 * here must match those values. Paired devices, uploaded images and favorites images all inflate
 * view_paired_devices and expose the same five views, including a nested RecyclerView. The twelve
 * action button types share view_button_action.
 */
package com.fenvevo.fenvevo2.adapter.dashboardAdapter.Factory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType.ItemType

class ViewHolderFactory {

    /**
     * Holds the container, title and icon of an action button row, found once so binding code can
     * set them directly.
     */
    class ActionButtonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentLayout: LinearLayout
        var titleTextView: TextView
        var iconImageView: ImageView

        init {
            contentLayout = itemView.findViewById(R.id.contentLayout)
            titleTextView = itemView.findViewById(R.id.titleTextView)
            iconImageView = itemView.findViewById(R.id.iconImageView)
        }
    }

    /**
     * Holds a title, an icon, an extra text view and a nested RecyclerView, all found once in
     * view_paired_devices.
     */
    class PairedDevicesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var contentLayout: LinearLayout
        var titleTextView: TextView
        var iconImageView: ImageView
        var noConnectTextView: TextView
        var recyclerView: RecyclerView

        init {
            contentLayout = itemView.findViewById(R.id.contentLayout)
            titleTextView = itemView.findViewById(R.id.titleTextView)
            iconImageView = itemView.findViewById(R.id.iconImageView)
            noConnectTextView = itemView.findViewById(R.id.noConnectTextView)
            recyclerView = itemView.findViewById(R.id.recyclerView)
        }
    }

    /**
     * Has the same five views and the same layout as PairedDevicesHolder, so the two classes
     * differ only in type.
     */
    class UploadedImagesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var contentLayout: LinearLayout
        var titleTextView: TextView
        var iconImageView: ImageView
        var noConnectTextView: TextView
        var recyclerView: RecyclerView

        init {
            contentLayout = itemView.findViewById(R.id.contentLayout)
            titleTextView = itemView.findViewById(R.id.titleTextView)
            iconImageView = itemView.findViewById(R.id.iconImageView)
            noConnectTextView = itemView.findViewById(R.id.noConnectTextView)
            recyclerView = itemView.findViewById(R.id.recyclerView)
        }
    }

    /**
     * Also shares the view_paired_devices layout and the same five fields.
     */
    class FavoritesImagesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var contentLayout: LinearLayout
        var titleTextView: TextView
        var iconImageView: ImageView
        var noConnectTextView: TextView
        var recyclerView: RecyclerView

        init {
            contentLayout = itemView.findViewById(R.id.contentLayout)
            titleTextView = itemView.findViewById(R.id.titleTextView)
            iconImageView = itemView.findViewById(R.id.iconImageView)
            noConnectTextView = itemView.findViewById(R.id.noConnectTextView)
            recyclerView = itemView.findViewById(R.id.recyclerView)
        }
    }

    /**
     * Checks the view type against each group in turn and inflates with attachToRoot set to false,
     * because RecyclerView attaches the view itself. A type that matches none of the groups leaves
     * holder null, and DashboardAdapter turns that null into an exception.
     */
    fun create(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        var holder: RecyclerView.ViewHolder? = null

        if (viewType == ItemType.PAIRED_DEVICES_ITEM_TYPE) {
            val pairedDevicesHolderView =
                LayoutInflater.from(parent.context).inflate(R.layout.view_paired_devices, parent, false)
            holder = PairedDevicesHolder(pairedDevicesHolderView)
        } else if (viewType == ItemType.EDITOR_ITEM_TYPE ||
            viewType == ItemType.GENERATE_QR_ITEM_TYPE ||
            viewType == ItemType.MY_DRAWINGS_ITEM_TYPE ||
            viewType == ItemType.GAME_ITEM_TYPE ||
            viewType == ItemType.TICKER_ITEM_TYPE ||
            viewType == ItemType.CREATE_GIF_ITEM_TYPE ||
            viewType == ItemType.VOICE_ITEM_TYPE ||
            viewType == ItemType.FAQ_ITEM_TYPE ||
            viewType == ItemType.RATE_ITEM_TYPE ||
            viewType == ItemType.MY_ACCOUNT_ITEM_TYPE ||
            viewType == ItemType.SETTINGS_ITEM_TYPE ||
            viewType == ItemType.BUY_ITEM_TYPE
        ) {
            val actionButtonHolderView =
                LayoutInflater.from(parent.context).inflate(R.layout.view_button_action, parent, false)
            holder = ActionButtonHolder(actionButtonHolderView)
        } else if (viewType == ItemType.UPLOADED_IMAGES_ITEM_TYPE) {
            val uploadedImagesHolderView =
                LayoutInflater.from(parent.context).inflate(R.layout.view_paired_devices, parent, false)
            holder = UploadedImagesHolder(uploadedImagesHolderView)
        } else if (viewType == ItemType.FAVORITES_IMAGES_ITEM_TYPE) {
            val favoritesImagesHolderView =
                LayoutInflater.from(parent.context).inflate(R.layout.view_paired_devices, parent, false)
            holder = FavoritesImagesHolder(favoritesImagesHolderView)
        }

        return holder
    }

    companion object {

        val TYPE_LARGE = 2
        val TYPE_MIDDLE = 1
        val TYPE_SMALL = 0
    }
}
