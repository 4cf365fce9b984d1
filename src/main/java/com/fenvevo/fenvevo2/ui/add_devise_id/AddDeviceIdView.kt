/*
 * Commands for the device-id screen. By the interface annotation its methods default to
 * AddToEndSingle, so a reattached view gets only the latest call of each.
 */
package com.fenvevo.fenvevo2.ui.add_devise_id

import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface AddDeviceIdView :
    BaseView {

    fun updateListId(listId: List<Device>)
    fun onSuccessAdd()
}
