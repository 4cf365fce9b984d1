package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.RxEraseImageListener
import com.fenvevo.fenvevo2.category.CategoryPicture

import io.reactivex.Observable

internal class EraseArrayImageListener(private var stop: BooleanArray, private val categoryPicture: CategoryPicture) :
        RxEraseImageListener
{
    override fun deviceResynchronized(progress: Int)
    {
        // Writes element zero of the shared array so whoever holds it sees the stop.
        stop[0] = true
        Observable.just(categoryPicture)
    }
}
