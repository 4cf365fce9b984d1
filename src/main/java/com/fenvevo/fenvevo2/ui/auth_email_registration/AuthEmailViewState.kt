/*
 * Buffers view calls for the email-registration screen and forwards them through Moxy's command
 * queue. Each BaseView method wraps its arguments in a matching inner command and records it with
 * viewCommands.beforeApply. It then forwards the call to every attached view and calls afterApply.
 * When no view is attached, the method returns after recording, so the queued command is applied
 * once a view attaches. Progress, keyboard and UI-thread commands use AddToEndSingleStrategy,
 * which keeps only the newest command per tag; both message commands use
 * OneExecutionStateStrategy, so a message is delivered once.
 */
package com.fenvevo.fenvevo2.ui.auth_email_registration

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `AuthEmailView$$State` : MvpViewState<AuthEmailView>(), AuthEmailView {
    /**
     * Interface [BaseView]
     */
    override fun runOnUiThread(runnable: Runnable) {
        val command = RunOnUiThreadCommand(runnable)
        // Recording happens before the attached check so the command survives while the screen is
        // detached; calls made with no view would otherwise be lost.
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.runOnUiThread(runnable)
        }
        // afterApply is reached only after attached views have received the call, which lets a
        // one-shot strategy discard the command at that point.
        viewCommands.afterApply(command)
    }

    /**
     * Interface [BaseView]
     */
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
     * Interface [BaseView]
     */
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
     * This is the resource-id overload. Its command shares the showMessage tag with the String
     * version but is its own class, so the id is what gets replayed.
     */
    override fun showMessage(textId: Int) {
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

    inner class RunOnUiThreadCommand(action: Runnable) :
        ViewCommand<AuthEmailView>("runOnUiThread", AddToEndSingleStrategy::class.java) {
        @JvmField
        val action: Runnable
        override fun apply(view: AuthEmailView) {
            view.runOnUiThread(action)
        }

        init {
            this.action = action
        }
    }

    inner class CloseKeyboardCommand :
        ViewCommand<AuthEmailView>("closeKeyboard", AddToEndSingleStrategy::class.java) {
        override fun apply(view: AuthEmailView) {
            view.closeKeyboard()
        }
    }

    inner class ShowMessageCommand(text: String?) :
        ViewCommand<AuthEmailView>("showMessage", OneExecutionStateStrategy::class.java) {
        @JvmField
        val text: String?
        override fun apply(view: AuthEmailView) {
            view.showMessage(text)
        }

        init {
            this.text = text
        }
    }

    inner class ShowMessage1Command(@JvmField val textId: Int) :
        ViewCommand<AuthEmailView>("showMessage", OneExecutionStateStrategy::class.java) {

        override fun apply(view: AuthEmailView) {
            view.showMessage(textId)
        }
    }

    /**
     * Interface [BaseView]
     */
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

    /**
     * Interface [BaseView]
     */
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
     * Show and hide use different tags, so AddToEndSingle keeps both. A show followed by a hide
     * while detached replays in that order and leaves the indicator hidden.
     */
    inner class ShowProgressIndicatorCommand : ViewCommand<AuthEmailView>(
        "showProgressIndicator", AddToEndSingleStrategy::class
            .java
    ) {
        override fun apply(view: AuthEmailView) {
            view.showProgressIndicator()
        }
    }

    inner class HideProgressIndicatorCommand : ViewCommand<AuthEmailView>(
        "hideProgressIndicator", AddToEndSingleStrategy::class
            .java
    ) {
        override fun apply(view: AuthEmailView) {
            view.hideProgressIndicator()
        }
    }
}
