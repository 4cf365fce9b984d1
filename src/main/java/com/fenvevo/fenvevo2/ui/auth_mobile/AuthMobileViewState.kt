/*
 * Moxy view state for AuthMobileView: each interface call becomes a ViewCommand, is filed in the
 * shared viewCommands queue, and is then forwarded to every attached view. The queue outlives the
 * views, so commands issued while no view is attached are kept and replayed on the next attach.
 * Each command class carries a tag and a strategy that decide what the queue keeps. AddToEndSingle
 * keeps only the latest command of its kind, while OneExecution drops a command once it has been
 * applied.
 */
package com.fenvevo.fenvevo2.ui.auth_mobile

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `AuthMobileView$$State` : MvpViewState<AuthMobileView>(), AuthMobileView {
    /**
     * beforeApply runs before the attach check, so the strategy files the command even when no
     * view is attached. afterApply runs only after real delivery, which lets a OneExecution
     * command stay queued until some view has received it; every other method here follows the
     * same pattern.
     */
    override fun showVerificationCode() {
        val command = ShowVerificationCodeCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showVerificationCode()
        }

        viewCommands.afterApply(command)
    }

    override fun onVerificationFailed() {
        val command = OnVerificationFailedCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.onVerificationFailed()
        }

        viewCommands.afterApply(command)
    }

    override fun runOnUiThread(runnable: Runnable) {
        val command = RunOnUiThreadCommand(runnable)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.runOnUiThread(runnable)
        }

        viewCommands.afterApply(command)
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

    override fun showMessage(s: String?) {
        val command = ShowMessageCommand(s)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(s)
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(i: Int) {
        // The Int overload gets its own command class because ShowMessageCommand already holds a
        // String, but both classes carry the tag showMessage.
        val command = ShowMessage1Command(i)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(i)
        }

        viewCommands.afterApply(command)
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

    /**
     * Show and hide are different command kinds, so AddToEndSingle keeps the latest of each, and a
     * reattached view replays both in the order they were last issued.
     */
    inner class HideProgressIndicatorCommand : ViewCommand<AuthMobileView>(
            "hideProgressIndicator",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthMobileView) {
            view.hideProgressIndicator()
        }
    }

    inner class ShowProgressIndicatorCommand : ViewCommand<AuthMobileView>(
            "showProgressIndicator",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthMobileView) {
            view.showProgressIndicator()
        }
    }

    /**
     * textId is stored so a message sent while no view is attached can still be shown on attach;
     * OneExecution then drops it after that first delivery.
     */
    inner class ShowMessage1Command(val textId: Int) : ViewCommand<AuthMobileView>(
            "showMessage",
            OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: AuthMobileView) {
            view.showMessage(textId)
        }
    }

    inner class ShowMessageCommand(val text: String?) : ViewCommand<AuthMobileView>(
            "showMessage",
            OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: AuthMobileView) {
            view.showMessage(text)
        }
    }

    /**
     * AddToEndSingle keeps this command after delivery, so each newly attached view also gets
     * closeKeyboard when it attaches.
     */
    inner class CloseKeyboardCommand : ViewCommand<AuthMobileView>(
            "closeKeyboard",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthMobileView) {
            view.closeKeyboard()
        }
    }

    /**
     * Each runnable runs once. One queued while no view was attached runs when a view attaches
     * and is not replayed after that.
     */
    inner class RunOnUiThreadCommand(val action: Runnable) : ViewCommand<AuthMobileView>(
            "runOnUiThread",
            OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: AuthMobileView) {
            view.runOnUiThread(action)
        }
    }

    inner class OnVerificationFailedCommand : ViewCommand<AuthMobileView>(
            "onVerificationFailed",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthMobileView) {
            view.onVerificationFailed()
        }
    }

    /**
     * This command and OnVerificationFailedCommand are separate kinds, so both can stay queued and
     * a reattached view receives each one, in the order they were last issued.
     */
    inner class ShowVerificationCodeCommand : ViewCommand<AuthMobileView>(
            "showVerificationCode",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthMobileView) {
            view.showVerificationCode()
        }
    }

}
