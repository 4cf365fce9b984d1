/*
 * Loads any Glide model into this ImageView with a placeholder, an error drawable, optional extra
 * request options and an optional cross-fade transition.
 */
package com.fenvevo.fenvevo2.ext.ui

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

fun ImageView.load(
        model: Any?,
        withAnimation: Boolean = true,
        requestOptions: RequestOptions? = null,
        @DrawableRes placeholder: Int? = android.R.color.transparent,
        @DrawableRes error: Int? = placeholder) {
        Glide.with(this)
                .load(model)
                .placeholder(placeholder ?: 0)
                .error(error ?: 0)
                .apply(requestOptions ?: RequestOptions())
                .apply {
                    // When withAnimation is false no transition is set and Glide's default is
                    // used.
                    if (withAnimation) {
                        transition(DrawableTransitionOptions.withCrossFade(
                                DrawableCrossFadeFactory.Builder()
                                        .setCrossFadeEnabled(true)
                                        .build()
                        ))
                    }
                }
                .into(this)
}
