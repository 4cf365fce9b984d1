/*
 * Converts between pixel and dp values using the display density, either the system-wide one or a
 * given context's.
 */
package com.fenvevo.fenvevo2.ext

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * Divides by density and truncates, so 301 at density 2.0 gives 150.
 */
inline val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

inline val Float.dp: Float
    get() = this / Resources.getSystem().displayMetrics.density

inline val Float.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Context.dpToPixels(dp: Float) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics
)
