/*
 * Contract the dashboard presenter calls through its view state. With AddToEndSingleStrategy, Moxy
 * keeps only the latest call of each method and replays it to a view that attaches later.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import com.fenvevo.fenvevo2.model.SettingsDevice
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface DashboardFragmentView : MvpView {

    fun settingsUpdate(settingsDev: SettingsDevice)

    fun setCurrentPicture(currentPictureId: Int)

    fun updateComponents(isConnect:Boolean)

    fun updateData()

}
