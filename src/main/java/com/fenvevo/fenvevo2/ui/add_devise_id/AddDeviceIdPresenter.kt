/*
 * Keeps the stored user's device list in step with the screen. onClickAdd appends a Device with
 * the given serial number, shows the new list at once, then saves the devices field with a
 * callback that calls onSuccessAdd. With no stored user, both public calls do nothing.
 */
package com.fenvevo.fenvevo2.ui.add_devise_id

import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import moxy.InjectViewState

@InjectViewState
class AddDeviceIdPresenter : BasePresenterImpl<AddDeviceIdView>() {

    override val view: AddDeviceIdView = viewState

    fun onClickAdd(id: String) =
        preferences.fenvevoUser?.let {
            it.devices.add(Device(serialNumber = id))
            pushUpdates(it)
        }

    fun initRvListId() =
        preferences.fenvevoUser?.devices?.let { view?.updateListId(it) }

    private fun pushUpdates(fenvevoUser: FenvevoUser) {
        view?.updateListId(fenvevoUser.devices)
        updateMyProfileField(FenvevoUser::devices.name, fenvevoUser.devices) {
            view?.onSuccessAdd()
        }
    }
}
