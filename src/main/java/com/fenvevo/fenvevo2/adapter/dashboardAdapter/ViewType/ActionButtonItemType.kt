/*
 * Binds one dashboard action tile. It sizes the tile's content layout from the current screen
 * width and sets the title and icon from resource ids. Taps go to the shared
 * DashboardItemClickListener, tagged with the view type passed in at construction.
 */
package com.fenvevo.fenvevo2.adapter.dashboardAdapter.ViewType

import android.graphics.Point
import android.view.Display
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.DashboardItemClickListener
import com.fenvevo.fenvevo2.adapter.dashboardAdapter.Factory.ViewHolderFactory

class ActionButtonItemType(
    private val display: Display,
    private val type: Int,
    private val imageId: Int, private val titleId: Int,
    private val listener: DashboardItemClickListener
) : ItemType {


    override
    fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder) {

        viewHolder as ViewHolderFactory.ActionButtonHolder

        val scale = context.getResources().displayMetrics.density
        // Converts 12 dp to pixels and rounds, e.g. density 2.0 gives 24.5, which becomes 24.
        val additional = (12 * scale + 0.5f).toInt()


        val size = Point()
        display.getSize(size)
        val screenWidth = size.x
        val screenHeight = size.y

        val params = viewHolder.contentLayout.layoutParams
        // Uses integer division, so a 1080 px wide screen gives 360 - 24 = 336 px.
        params.height = screenWidth / 3 - additional
        viewHolder.contentLayout.layoutParams = params

        viewHolder.contentLayout.setOnClickListener { listener.onActionButtonItemClick(getItemViewType()) }

        viewHolder.titleTextView.setText(titleId)
        viewHolder.iconImageView.setImageResource(imageId)
    }

    override
    fun getItemViewType(): Int {
        return type
    }
}
