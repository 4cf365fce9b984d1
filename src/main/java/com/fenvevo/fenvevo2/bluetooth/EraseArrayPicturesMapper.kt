/*
 * Turns a list of pictures into an Observable that emits each picture in list order.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.category.CategoryPicture

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object EraseArrayPicturesMapper : Function<List<CategoryPicture>, ObservableSource<CategoryPicture>>
{
    override fun apply(pictures: List<CategoryPicture>):

            ObservableSource<CategoryPicture>
    {
        // An empty list gives an Observable that completes at once with no items.
        return Observable.fromIterable(pictures)
    }
}
