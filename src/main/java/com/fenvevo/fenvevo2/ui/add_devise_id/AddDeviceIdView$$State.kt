/*
 * Records each call on the add-device view as a command so the presenter can call the view while
 * no fragment is attached. Each method builds a command, registers it with viewCommands, returns
 * early if no view is attached, and otherwise applies it to every attached view before calling
 * afterApply. The command's strategy decides what is kept for replay. AddToEndSingle keeps only
 * the latest command with a given name. OneExecution drops a command once it has run.
 */
package com.fenvevo.fenvevo2.ui.add_devise_id

import com.fenvevo.fenvevo2.data_model.Device
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

// Moxy locates this class by its name.
open class `AddDeviceIdView$$State` :
    MvpViewState<AddDeviceIdView>(),
    AddDeviceIdView {

    /**
     * Uses AddToEndSingle, so a view that attaches later receives only the most recent list.
     */
    override fun updateListId(listId: List<Device>) {
        val command: ViewCommand<AddDeviceIdView> = UpdateListIdCommand(listId)
        viewCommands.beforeApply(command)

        // When no view is attached, the command stays queued from beforeApply and afterApply is
        // skipped, so it is applied when a view attaches.
        if (hasNotView()) return

        for (view in views) {
            view.updateListId(listId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * onSuccessAdd is OneExecution, so it reaches a view once and is not replayed after the
     * fragment is re-created.
     */
    override fun onSuccessAdd() {
        val command: ViewCommand<AddDeviceIdView> = OnSuccessAddCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.onSuccessAdd()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Only the latest queued action survives; an earlier action is replaced if a new one arrives
     * before any view attaches.
     */
    override fun runOnUiThread(action: Runnable) {
        val command: ViewCommand<AddDeviceIdView> = RunOnUiThreadCommand(action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.runOnUiThread(action)
        }

        viewCommands.afterApply(command)
    }

    override fun closeKeyboard() {
        val command: ViewCommand<AddDeviceIdView> = CloseKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.closeKeyboard()
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(text: String?) {
        val command: ViewCommand<AddDeviceIdView> = ShowMessageCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showMessage(text)
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(textId: Int) {
        // ShowMessage1Command shares the tag "showMessage" with the String overload; both are
        // OneExecution, so each call runs once.
        val command: ViewCommand<AddDeviceIdView> = ShowMessage1Command(textId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showMessage(textId)
        }

        viewCommands.afterApply(command)
    }

    override fun showProgressIndicator() {
        val command: ViewCommand<AddDeviceIdView> = ShowProgressIndicatorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showProgressIndicator()
        }

        viewCommands.afterApply(command)
    }

    override fun hideProgressIndicator() {
        val command: ViewCommand<AddDeviceIdView> = HideProgressIndicatorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.hideProgressIndicator()
        }

        viewCommands.afterApply(command)
    }

    /**
     * The list is held by reference, and the presenter passes the user's own mutable devices list,
     * so a replay shows that list's contents at replay time.
     */
    inner class UpdateListIdCommand constructor(val listId: List<Device>) :
        ViewCommand<AddDeviceIdView>("updateListId", AddToEndSingleStrategy::class.java) {

        override fun apply(view: AddDeviceIdView) {
            view.updateListId(listId)
        }
    }

    inner class OnSuccessAddCommand :
        ViewCommand<AddDeviceIdView>("onSuccessAdd", OneExecutionStateStrategy::class.java) {

        override fun apply(view: AddDeviceIdView) {
            view.onSuccessAdd()
        }
    }

    inner class RunOnUiThreadCommand constructor(val action: Runnable) :
        ViewCommand<AddDeviceIdView>("runOnUiThread", AddToEndSingleStrategy::class.java) {

        override fun apply(view: AddDeviceIdView) {
            view.runOnUiThread(action)
        }
    }

    inner class CloseKeyboardCommand :
        ViewCommand<AddDeviceIdView>("closeKeyboard", AddToEndSingleStrategy::class.java) {

        override fun apply(view: AddDeviceIdView) {
            view.closeKeyboard()
        }
    }

    inner class ShowMessageCommand constructor(val text: String?) :
        ViewCommand<AddDeviceIdView>("showMessage", OneExecutionStateStrategy::class.java) {

        override fun apply(view: AddDeviceIdView) {
            view.showMessage(text)
        }
    }

    inner class ShowMessage1Command constructor(val textId: Int) :
        ViewCommand<AddDeviceIdView>("showMessage", OneExecutionStateStrategy::class.java) {

        override fun apply(view: AddDeviceIdView) {
            view.showMessage(textId)
        }
    }

    inner class ShowProgressIndicatorCommand :
        ViewCommand<AddDeviceIdView>(
            "showProgressIndicator",
            AddToEndSingleStrategy::class.java
        ) {

        override fun apply(view: AddDeviceIdView) {
            view.showProgressIndicator()
        }
    }

    inner class HideProgressIndicatorCommand :
        ViewCommand<AddDeviceIdView>(
            "hideProgressIndicator",
            AddToEndSingleStrategy::class.java
        ) {

        override fun apply(view: AddDeviceIdView) {
            view.hideProgressIndicator()
        }
    }
}
