/*
 * Shows CategoryPicture items as tiles sized from the parent's height. Each image loads from app
 * assets when isPersistent is true and from app-private files otherwise, and taps are reported
 * through PictureClickListener. Pictures whose gifSize is above 1 are decoded into a list of
 * BitmapDrawables and cycled by an RxJava stream that repeats without end, with a
 * Config.speedAnimation millisecond delay between frames. Each holder keeps its own subscription
 * and frame index, and every subscription is also collected in one shared CompositeDisposable.
 * That composite is cleared when the list leaves the window or the adapter is detached, and a full
 * rebind restarts the animations when the list is attached again.
 */
package com.fenvevo.fenvevo2.adapter

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.category.CategoryPicture
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.utils.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

class PicturesAdapter(
    private val synchroImages: List<CategoryPicture>,
    private val listener: PictureClickListener
) : RecyclerView.Adapter<PicturesAdapter.ViewHolder>() {

    /**
     * Holds the parent from the most recent onCreateViewHolder. Its height sizes each tile during
     * binding.
     */
    private var container: ViewGroup? = null
    /**
     * Collects every running animation so they can be stopped together. clear disposes them all
     * and leaves the composite usable for later bindings.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_pictures_adapter, parent, false)
        container = parent
        return ViewHolder(viewHolder)
    }

    override fun getItemCount(): Int {
        return synchroImages.size
    }

    /**
     * The animations stop when the list leaves the window and start again, by rebinding, when it
     * comes back.
     */
    private val windowListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = notifyDataSetChanged()
        override fun onViewDetachedFromWindow(v: View) = compositeDisposable.clear()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The listener is registered on the RecyclerView itself and removed in
        // onDetachedFromRecyclerView, so a detached list no longer drives this adapter.
        recyclerView.addOnAttachStateChangeListener(windowListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowListener)
        // Stops the animations even when the list never left the window, for example when this
        // adapter is replaced on the list.
        compositeDisposable.clear()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.contentLayout.layoutParams.height = holder.contentLayout.layoutParams.width
        // Each tile is 0.85 times the parent height wide and as tall as the parent. A 400 px list
        // gives 340 by 400 px tiles.
        holder.contentLayout.layoutParams = ViewGroup.LayoutParams((container!!.height * .85).toInt(), container!!.height)
        val picture: CategoryPicture = synchroImages[position]
        // The click listener captures this position's picture, so a recycled holder reports the
        // picture it was most recently bound to.
        holder.contentLayout.setOnClickListener { listener.pictureClick(picture) }
            val assetManager = App.context.assets
            // Removing the old animation from the composite also disposes it, so a recycled holder
            // stops writing the previous picture's frames into this ImageView.
            if (holder.disposable != null && !holder.disposable!!.isDisposed) {
                compositeDisposable.remove(holder.disposable!!)
            }

            // gifSize, not the length of gifPaths, decides whether this is the animated path. The
            // frames are then loaded in gifPaths order.
            if (picture.gifSize > 1) {
                val list: MutableList<BitmapDrawable> = mutableListOf()
                for (path in picture.gifPaths) {
                    if (picture.isPersistent) {
                        // A frame that fails to open is left out of the list, so the animation
                        // cycles over the frames that did load.
                        try {
                            val inputStream = assetManager.open(path)
                            val drawableFromStream = BitmapDrawable(App.context.resources, inputStream)
                            // Turning off bitmap filtering keeps pixels sharp when the frame is
                            // scaled, instead of smoothing them.
                            drawableFromStream.isFilterBitmap = false
                            list.add(drawableFromStream)
                            // The first frame is shown as soon as it loads, so the tile is not
                            // blank while it waits for the first animation tick.
                            holder.pictureImageView.setImageDrawable(list.get(0))
                            inputStream.close()
                        } catch (e: IOException) {
                        }
                    } else {
                        try {
                            val inputStream = App.context.openFileInput(path)
                            val drawableFromStream = BitmapDrawable(App.context.resources, inputStream)
                            drawableFromStream.isFilterBitmap = false
                            list.add(drawableFromStream)
                            holder.pictureImageView.setImageDrawable(list[0])
                            inputStream.close()
                        } catch (e: IOException) {
                            Logger.e("" + " Own storage error :" + picture.path + "" + "not found, or error")
                        }
                    }
                }
                // positionAnimation survives rebinding, and resetting it at the frame count, or
                // past it after a picture with more frames, keeps it in range. Starting from 0 it
                // becomes 1, so the loop begins on the second frame because the first is already
                // shown.
                if (holder.positionAnimation >= list.size) {
                    holder.positionAnimation = 0
                }
                holder.positionAnimation += 1
                // When only one frame loads, no stream is started and that frame stays on screen.
                if (list.size > 1) {
                    // The stream works on this copy of the frames, and the working list is
                    // cleared.
                    val listBitmapDrawableAnimation: MutableList<BitmapDrawable> = mutableListOf()
                    listBitmapDrawableAnimation.addAll(list)
                    list.clear()
                    // Cycle through the frames endlessly at the configured animation speed
                    val bitmapAnimation : Observable<BitmapDrawable> =  Observable.fromArray(listBitmapDrawableAnimation)
                        .map{ drawableList : MutableList <BitmapDrawable> ->
                            if(drawableList.size == holder.positionAnimation){
                                // The index is checked before it is read, in case it has reached
                                // the frame count.
                                holder.positionAnimation = 0
                            }
                            // fromArray emits the whole list as a single item, and map picks the
                            // frame at positionAnimation. delay then hands that frame to the main
                            // thread after Config.speedAnimation ms, and repeat resubscribes, so
                            // each delay period produces one frame.
                            return@map drawableList[holder.positionAnimation]
                        }.delay ( Config.speedAnimation.toLong() , TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).repeat()
                    // The delay and observeOn both deliver on the main thread, which is where the
                    // ImageView must be updated.
                    holder.disposable = bitmapAnimation.subscribeOn(Schedulers.computation()).
                                                                                observeOn(AndroidSchedulers.mainThread()).
                                                                                subscribe({ drawable ->
                            if(listBitmapDrawableAnimation.size > holder.positionAnimation){
                                holder.pictureImageView.setImageDrawable(drawable)
                            }
                        holder.positionAnimation += 1
                        // The index wraps to 0 at the frame count. With 3 frames the subscriber
                        // moves it from 1 to 2, from 2 to 3 and back to 0, then from 0 to 1.
                        if(listBitmapDrawableAnimation.size == holder.positionAnimation){
                            holder.positionAnimation = 0
                        }
                    })
                    // Tracking the stream in the composite lets a window detach or adapter detach
                    // stop it. The holder also keeps the handle so that a later rebind can remove
                    // it.
                    compositeDisposable.add(holder.disposable!!)
                }
            } else {
                // A single-frame picture loads from path rather than gifPaths, and no subscription
                // is made. Any earlier animation on this holder was already removed above.
                if (picture.isPersistent) {
                    try {
                        val inputStream = assetManager.open(picture.path)
                        val drawableFromStream = BitmapDrawable(App.context.resources, inputStream)
                        drawableFromStream.isFilterBitmap = false
                        holder.pictureImageView.setImageDrawable(drawableFromStream)
                        inputStream.close()
                    } catch (e: IOException) {
                    }
                } else {
                    try {
                        val inputStream = App.context.openFileInput(picture.path)
                        val drawableFromStream = BitmapDrawable(App.context.resources, inputStream)
                        drawableFromStream.isFilterBitmap = false
                        holder.pictureImageView.setImageDrawable(drawableFromStream)
                        inputStream.close()
                    } catch (e: IOException) {
                        Logger.e("" + " Own storage error :" + picture.path + "" + "not found, or error")
                    }
                }
            }
    }

    /**
     * disposable and positionAnimation live on the holder, so they carry over between rebinds of
     * the same view even when the picture changes.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pictureImageView: ImageView = itemView.findViewById(R.id.pictureImageView)
        var contentLayout: LinearLayout = itemView.findViewById(R.id.contentLayout)
        var disposable : Disposable? =null
        var positionAnimation : Int = 0
    }

    /**
     * The caller implements this and receives the CategoryPicture of the tapped tile.
     */
    interface PictureClickListener {
        /**
         * @param categoryPicture Current Picture
         */

        fun pictureClick(categoryPicture: CategoryPicture)
    }
}
