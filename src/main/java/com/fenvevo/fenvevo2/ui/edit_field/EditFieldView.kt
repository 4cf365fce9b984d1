/*
 * Adds item-list population to BaseView; the annotation gives methods declared here
 * AddToEndSingleStrategy unless they set their own.
 */
package com.fenvevo.fenvevo2.ui.edit_field

import com.fenvevo.fenvevo2.data_model.BaseModels
import com.fenvevo.fenvevo2.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface EditFieldView : BaseView {

    fun initRecyclerItems(items: List<BaseModels>)
}
