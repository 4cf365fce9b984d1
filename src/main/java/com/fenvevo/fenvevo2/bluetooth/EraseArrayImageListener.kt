package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.RxEraseImageListener
import com.fenvevo.fenvevo2.category.CategoryPicture

import io.reactivex.Observable

internal class EraseArrayImageListener(private var stop: BooleanArray, private val categoryPicture: CategoryPicture) :
        RxEraseImageListener
{
    override fun deviceResynchronized(progress: Int)
    {
        // Element one tells a failed erase (status 0); element zero, set last, is the stop.
        stop[1] = progress == 0
        stop[0] = true
        Observable.just(categoryPicture)
    }
}
