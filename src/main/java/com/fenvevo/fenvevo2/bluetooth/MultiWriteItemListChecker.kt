/*
 * Answers true once the shared item index in element zero reaches or passes the number of
 * pictures; an empty list gives true at once.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.category.CategoryPicture

import io.reactivex.functions.BooleanSupplier

internal class MultiWriteItemListChecker(private val itemList: IntArray, private val pictures: ArrayList<CategoryPicture>) : BooleanSupplier
{
    @Throws(Exception::class)
    override fun getAsBoolean(): Boolean
    {
        return itemList[0] >= pictures.size
    }
}
