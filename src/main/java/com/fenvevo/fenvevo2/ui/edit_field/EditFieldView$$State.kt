/*
 * Implements EditFieldView as Moxy's view state. Each method wraps its call in a command, lets
 * viewCommands record it under the command's strategy, forwards the call to every attached view,
 * then calls afterApply. When no view is attached, the method returns after recording, and queued
 * commands are replayed through apply once a view attaches. Most commands use
 * AddToEndSingleStrategy; the two showMessage overloads use OneExecutionStateStrategy.
 */
package com.fenvevo.fenvevo2.ui.edit_field

import com.fenvevo.fenvevo2.data_model.BaseModels
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `EditFieldView$$State` : MvpViewState<EditFieldView>(), EditFieldView {
    /**
     * AddToEndSingleStrategy removes any earlier command of this class and appends this one, so
     * only the newest item list is replayed.
     */
    inner class InitRecyclerItemsCommand(val items: List<BaseModels>) : ViewCommand<EditFieldView>("initRecyclerItems", AddToEndSingleStrategy::class.java) {

        override fun apply(view: EditFieldView) {
            view.initRecyclerItems(items)
        }
    }

    override fun initRecyclerItems(items: List<BaseModels>) {
        val command = InitRecyclerItemsCommand(items)
        // Must run before the attached check so the command is queued even when no view is
        // present.
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach {
            it.initRecyclerItems(items)
        }
        // Lets the strategy react after delivery; for one-execution commands this removes them so
        // they are not replayed.
        viewCommands.afterApply(command)
    }

    /**
     * Only the most recent Runnable is kept for replay, so an older action queued while detached
     * is lost.
     */
    inner class RunOnUiThreadCommand(val action: Runnable) : ViewCommand<EditFieldView>("runOnUiThread", AddToEndSingleStrategy::class.java) {

        override fun apply(view: EditFieldView) {
            view.runOnUiThread(action)
        }
    }

    override fun runOnUiThread(action: Runnable) {
        val command = RunOnUiThreadCommand(action)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach {
            it.runOnUiThread(action)
        }
        viewCommands.afterApply(command)
    }

    inner class CloseKeyboardCommand : ViewCommand<EditFieldView>("closeKeyboard", AddToEndSingleStrategy::class.java) {

        override fun apply(view: EditFieldView) {
            view.closeKeyboard()
        }
    }

    override fun closeKeyboard() {
        val command = CloseKeyboardCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach {
            it.closeKeyboard()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Kept only until a view has received it, so a message is not shown again after re-attach.
     */
    inner class ShowMessageCommand(val text: String?) : ViewCommand<EditFieldView>("showMessage", OneExecutionStateStrategy::class.java) {

        override fun apply(view: EditFieldView) {
            view.showMessage(text)
        }
    }

    override fun showMessage(text: String?) {
        val command = ShowMessageCommand(text)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach {
            it.showMessage(text)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowMessage1Command(val textId: Int) : ViewCommand<EditFieldView>("showMessage", OneExecutionStateStrategy::class.java) {

        override fun apply(view: EditFieldView) {
            view.showMessage(textId)
        }
    }

    override fun showMessage(textId: Int) {
        val command = ShowMessage1Command(textId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach {
            it.showMessage(textId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Show and hide are separate classes, so each keeps one entry and their order decides the
     * final state: show, hide, show gives [show], then [show, hide], then [hide, show], and a
     * re-attached view ends up showing the indicator.
     */
    inner class ShowProgressIndicatorCommand :
            ViewCommand<EditFieldView>("showProgressIndicator", AddToEndSingleStrategy::class.java) {

        override fun apply(view: EditFieldView) {
            view.showProgressIndicator()
        }
    }

    override fun showProgressIndicator() {
        val command = ShowProgressIndicatorCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach {
            it.showProgressIndicator()
        }
        viewCommands.afterApply(command)
    }

    inner class HideProgressIndicatorCommand :
            ViewCommand<EditFieldView>("hideProgressIndicator", AddToEndSingleStrategy::class.java) {

        override fun apply(view: EditFieldView) {
            view.hideProgressIndicator()
        }
    }

    override fun hideProgressIndicator() {
        val command = HideProgressIndicatorCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach {
            it.hideProgressIndicator()
        }
        viewCommands.afterApply(command)
    }
}
