/*
 * Binds the uploaded-images tile, whose content depends on the device connection. It sizes the
 * content layout from screen width, sets the title and icon, and then shows one of three states.
 * If the connector reports connected and the image list is non-empty, it shows a horizontal
 * picture list. If connected with no images, it shows a no-uploaded-images message; otherwise it
 * shows a device-not-connected message. Picture taps are logged and forwarded with
 * UPLOADED_IMAGES_ITEM_TYPE.
 */
package com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType

import android.graphics.Point
import android.util.Log
import android.view.Display
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.adapter.PicturesAdapter
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.DashboardItemClickListener
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.Factory.ViewHolderFactory
import com.fenvevo.fenvevo2.category.CategoryPicture

class UploadedImagesItemType(
    private val display: Display,
    private val imageId: Int,
    private val titleId: Int,
    private val synchroImages: List<CategoryPicture>,
    private val listener: DashboardItemClickListener
) : ItemType {

    override
    fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder) {

        viewHolder as ViewHolderFactory.UploadedImagesHolder
        val scale = context.getResources().displayMetrics.density
        val additional = (12 * scale + 0.5f).toInt()

        val size = Point()
        display.getSize(size)
        val screenWidth = size.x

        val params = viewHolder.contentLayout.layoutParams
        params.height = (screenWidth / factorMiddle - additional).toInt()
        viewHolder.contentLayout.layoutParams = params

        // A tap on the tile body only logs; no listener method is called.
        viewHolder.contentLayout.setOnClickListener {

            Log.e(
                TAG,
                "onBindViewHolder: paired devices item type = ${ItemType.UPLOADED_IMAGES_ITEM_TYPE}"
            )

        }

        viewHolder.titleTextView.setText(titleId)

        viewHolder.iconImageView.setImageResource(imageId)

        // Default message, reset on every bind so a recycled holder does not keep the
        // no-uploaded-images text from an earlier bind.
        viewHolder.noConnectTextView.setText(R.string.device_not_connected)

        // Only an exact true counts as connected; any other value falls to the not-connected
        // branch below.
        if (getRxConnector().isConnected == true) {
            if (synchroImages.isNotEmpty()) {

                viewHolder.noConnectTextView.visibility = View.GONE
                viewHolder.recyclerView.visibility = View.VISIBLE
                viewHolder.recyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // A fresh adapter and horizontal layout manager are built on every bind, over the
                // list given at construction.
                val pictureRVAdapter = PicturesAdapter(synchroImages,
                    object : PicturesAdapter.PictureClickListener {
                        override fun pictureClick(categoryPicture: CategoryPicture) {
                            Log.e(
                                TAG,
                                "pictureClick: click picture ${categoryPicture.name}"
                            )
                            listener.onPictureClick(categoryPicture, getItemViewType())
                        }
                    })
                viewHolder.recyclerView.adapter = pictureRVAdapter

            } else {
                // Replaces the default text set above, because the device is connected but nothing
                // is uploaded.
                viewHolder.noConnectTextView.setText(R.string.no_uploaded_images)
                viewHolder.noConnectTextView.visibility = View.VISIBLE
                viewHolder.recyclerView.visibility = View.GONE
            }

        } else {

            // Keeps the device-not-connected text set before the branch.
            viewHolder.noConnectTextView.visibility = View.VISIBLE
            viewHolder.recyclerView.visibility = View.GONE
        }
    }

    override
    fun getItemViewType(): Int {
        return ItemType.UPLOADED_IMAGES_ITEM_TYPE
    }

}
