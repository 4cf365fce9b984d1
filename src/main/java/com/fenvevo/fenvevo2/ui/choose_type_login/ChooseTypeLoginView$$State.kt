/*
 * Queues the login screen's view calls through Moxy and forwards them to the screen. Each method
 * wraps its call in a command and lets viewCommands record it according to the command's strategy.
 * It returns early if no view is attached; otherwise it calls every attached view and then tells
 * the queue the command ran. Queued commands are replayed on a view when it attaches.
 */
package com.fenvevo.fenvevo2.ui.choose_type_login

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ChooseTypeLoginView$$State`: MvpViewState<ChooseTypeLoginView>(), ChooseTypeLoginView {

    override fun runOnUiThread(action: Runnable) {
        val cmdRunOnUiThread = RunOnUiThreadCommand(action)
        // beforeApply runs even when no view is attached, and that is what keeps the command for
        // later replay.
        viewCommands.beforeApply(cmdRunOnUiThread)
        if (hasNotView())
            // Returning here skips afterApply, so the command stays pending for the next view that
            // attaches.
            return
        views.forEach { it.runOnUiThread(action) }
        viewCommands.afterApply(cmdRunOnUiThread)
    }

    /**
     * AddToEndSingleStrategy keeps only the newest command of this class in the queue, so a
     * reattached view re-runs only the last action.
     */
    inner class RunOnUiThreadCommand(val action: Runnable): ViewCommand<ChooseTypeLoginView>("runOnUiThread", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChooseTypeLoginView) {
            view.runOnUiThread(action)
        }
    }

    override fun closeKeyboard() {
        val cmdCloseKeyboard = CloseKeyboardCommand()
        viewCommands.beforeApply(cmdCloseKeyboard)
        if (hasNotView())
            return
        views.forEach { it.closeKeyboard() }
        viewCommands.afterApply(cmdCloseKeyboard)
    }

    inner class CloseKeyboardCommand: ViewCommand<ChooseTypeLoginView>("closeKeyboard", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChooseTypeLoginView) {
            view.closeKeyboard()
        }
    }

    override fun showMessage(text: String?) {
        val cmdShowMessage = ShowMessageCommand(text)
        viewCommands.beforeApply(cmdShowMessage)
        if (hasNotView())
            return
        views.forEach { it.showMessage(text) }
        viewCommands.afterApply(cmdShowMessage)
    }

    /**
     * OneExecutionStateStrategy removes the message once it has reached a view, so a reattached
     * screen does not show it again.
     */
    inner class ShowMessageCommand(val text: String?): ViewCommand<ChooseTypeLoginView>("showMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ChooseTypeLoginView) {
            view.showMessage(text)
        }
    }

    override fun showMessage(resId: Int) {
        val cmdShowMessage = ShowMessage1Command(resId)
        viewCommands.beforeApply(cmdShowMessage)
        if (hasNotView())
            return
        views.forEach { it.showMessage(resId) }
        viewCommands.afterApply(cmdShowMessage)
    }

    /**
     * Uses the same showMessage tag as ShowMessageCommand but is a separate class that carries a
     * string resource id instead of text.
     */
    inner class ShowMessage1Command(val textId: Int): ViewCommand<ChooseTypeLoginView>("showMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ChooseTypeLoginView) {
            view.showMessage(textId)
        }
    }

    override fun showProgressIndicator() {
        val cmdShowProgressIndicator = ShowProgressIndicatorCommand()
        viewCommands.beforeApply(cmdShowProgressIndicator)
        if (hasNotView())
            return
        views.forEach { it.showProgressIndicator() }
        viewCommands.afterApply(cmdShowProgressIndicator)
    }

    inner class ShowProgressIndicatorCommand: ViewCommand<ChooseTypeLoginView>("showProgressIndicator", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChooseTypeLoginView) {
            view.showProgressIndicator()
        }
    }

    override fun hideProgressIndicator() {
        val cmdHideProgressIndicator = HideProgressIndicatorCommand()
        viewCommands.beforeApply(cmdHideProgressIndicator)
        if (hasNotView())
            return
        views.forEach { it.hideProgressIndicator() }
        viewCommands.afterApply(cmdHideProgressIndicator)
    }

    /**
     * Show and hide are different command classes, so both can stay queued. Each new one moves to
     * the end of the queue, so a replay leaves the indicator as the last call set it.
     */
    inner class HideProgressIndicatorCommand: ViewCommand<ChooseTypeLoginView>("hideProgressIndicator", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChooseTypeLoginView) {
            view.hideProgressIndicator()
        }
    }
}
