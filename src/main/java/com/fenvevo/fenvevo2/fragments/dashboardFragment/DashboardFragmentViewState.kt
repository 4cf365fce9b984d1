/*
 * Moxy view state that sits between the presenter and any attached DashboardFragmentView. Each
 * interface method wraps its arguments in a command and records it in viewCommands before touching
 * any view. It then calls every attached view directly and finally reports the command to
 * viewCommands. Because recording happens before the hasNotView check, calls made while no view is
 * attached are still kept and can reach a view later through the command's apply method. Every
 * command uses AddToEndSingleStrategy, so only the newest command of each kind stays queued.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import com.fenvevo.fenvevo2.model.SettingsDevice
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `DashboardFragmentView$$State` : MvpViewState<DashboardFragmentView> (), DashboardFragmentView {
    override fun settingsUpdate(device: SettingsDevice) {
        val command = SettingsUpdateCommand(device)
        viewCommands.beforeApply(command)

        // With no view attached this returns before afterApply, but the command was already stored
        // by beforeApply.
        if (hasNotView()) return

        for (view in views) {
            view.settingsUpdate(device)
        }

        viewCommands.afterApply(command)
    }

    override fun setCurrentPicture(currentPictureId: Int) {
        val command = SetCurrentPictureCommand(currentPictureId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.setCurrentPicture(currentPictureId)
        }

        viewCommands.afterApply(command)
    }

    override fun updateComponents(isConnect: Boolean) {
        val command = UpdateComponentsCommand(isConnect)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.updateComponents(isConnect)
        }

        viewCommands.afterApply(command)
    }

    override fun updateData() {
        val command = UpdateDataCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.updateData()
        }

        viewCommands.afterApply(command)
    }

    /**
     * The commands are inner classes, so each one holds a reference to this state object along
     * with its captured arguments.
     */
    inner class UpdateDataCommand : ViewCommand<DashboardFragmentView>("updateData", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DashboardFragmentView) {
            view.updateData()
        }
    }

    inner class UpdateComponentsCommand(val isConnect: Boolean) : ViewCommand<DashboardFragmentView>("updateComponents", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DashboardFragmentView) {
            view.updateComponents(isConnect)
        }
    }

    inner class SetCurrentPictureCommand(val currentPictureId: Int) : ViewCommand<DashboardFragmentView>("setCurrentPicture", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DashboardFragmentView) {
            view.setCurrentPicture(currentPictureId)
        }
    }

    /**
     * The captured SettingsDevice is the same object the presenter passed in, and a replay hands
     * that object to the view.
     */
    inner class SettingsUpdateCommand(val settingsDev: SettingsDevice) : ViewCommand<DashboardFragmentView>("settingsUpdate", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DashboardFragmentView) {
            view.settingsUpdate(settingsDev)
        }
    }

}
