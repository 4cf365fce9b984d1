/*
 * Turns each call on the reset-password view into a Moxy command, so the presenter can reach the
 * screen whether or not one is attached. Each method builds its command and lets viewCommands
 * queue it under that command's strategy. It then forwards the call to every attached view and
 * calls afterApply. With no view attached, the command stays queued and is replayed when a view
 * attaches.
 */
package com.fenvevo.fenvevo2.ui.reset_password

import androidx.annotation.StringRes
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ResetPasswordView$$State` : MvpViewState<ResetPasswordView>(), ResetPasswordView {

    /**
     * The Runnable is stored in the command, so under AddToEndSingleStrategy the same action runs
     * again when a view reattaches.
     */
    inner class RunOnUiThreadCommand(val action: Runnable) : ViewCommand<ResetPasswordView>(
            "runOnUiThread",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ResetPasswordView) {
            view.runOnUiThread(action)
        }
    }

    override fun runOnUiThread(action: Runnable) {
        val command = RunOnUiThreadCommand(action)
        // beforeApply comes before the no-view check so the command is queued even when nothing is
        // attached; AddToEndSingleStrategy first drops any earlier command of the same kind,
        // keeping only the newest.
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.runOnUiThread(action)
        }
        // afterApply lets the strategy prune after delivery; it is skipped by the early return, so
        // an undelivered command waits in the queue.
        viewCommands.afterApply(command)
    }

    inner class CloseKeyboardCommand : ViewCommand<ResetPasswordView>(
            "closeKeyboard",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ResetPasswordView) {
            view.closeKeyboard()
        }
    }

    override fun closeKeyboard() {
        val command = CloseKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.closeKeyboard()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Under OneExecutionStateStrategy, afterApply removes the command once it is delivered, so a
     * message is not shown again on reattach; if no view was attached, it waits for the next
     * attach.
     */
    inner class ShowMessageCommand(val text: String?) : ViewCommand<ResetPasswordView>(
            "showMessage",
            OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ResetPasswordView) {
            view.showMessage(text)
        }
    }

    override fun showMessage(text: String?) {
        val command = ShowMessageCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(text)
        }
        viewCommands.afterApply(command)
    }

    /**
     * This Int overload shares the showMessage tag with the String version but carries a string
     * resource id instead of text.
     */
    inner class ShowMessage1Command(@param:StringRes val textId: Int) : ViewCommand<ResetPasswordView>(
            "showMessage",
            OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ResetPasswordView) {
            view.showMessage(textId)
        }
    }

    override fun showMessage(@StringRes textId: Int) {
        val command = ShowMessage1Command(textId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(textId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Show and hide progress are separate commands, so both may sit in the queue; the one called
     * last is at the back, so replay ends in the later state.
     */
    inner class ShowProgressIndicatorCommand : ViewCommand<ResetPasswordView>(
            "showProgressIndicator",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ResetPasswordView) {
            view.showProgressIndicator()
        }
    }

    override fun showProgressIndicator() {
        val command = ShowProgressIndicatorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showProgressIndicator()
        }
        viewCommands.afterApply(command)
    }

    inner class HideProgressIndicatorCommand : ViewCommand<ResetPasswordView>(
            "hideProgressIndicator",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ResetPasswordView) {
            view.hideProgressIndicator()
        }
    }

    override fun hideProgressIndicator() {
        val command = HideProgressIndicatorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.hideProgressIndicator()
        }
        viewCommands.afterApply(command)
    }

}
