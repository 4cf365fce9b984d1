/*
 * Queues AuthView calls for Moxy. Each method wraps its arguments in a command and lets the
 * command queue apply its strategy in beforeApply. If no view is attached, the method returns
 * early. Otherwise it calls every attached view and then afterApply. AddToEndSingle commands keep
 * only the latest of their kind and replay to views that attach later; the showMessage commands
 * use OneExecutionStateStrategy and run once.
 */
package com.fenvevo.fenvevo2.ui.auth

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `AuthView$$State` : MvpViewState<AuthView>(), AuthView {
    override fun runOnUiThread(runnable: Runnable) {
        RunOnUiThreadCommand(runnable).apply {
            viewCommands.beforeApply(this)
            // Returning here skips afterApply, so a one-execution command stays queued until a
            // view attaches.
            if (hasNotView()) return
            views.forEach { it.runOnUiThread(runnable) }
            viewCommands.afterApply(this)
        }

    }

    /**
     * Only the most recent runnable stays queued, and it is replayed on every new attach.
     */
    inner class RunOnUiThreadCommand(
            val action: Runnable) : ViewCommand<AuthView>("runOnUiThread", AddToEndSingleStrategy::class.java) {
        override fun apply(view: AuthView) = view.runOnUiThread(action)
    }

    override fun closeKeyboard() {
        CloseKeyboardCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.closeKeyboard() }
            viewCommands.afterApply(this)
        }

    }

    inner class CloseKeyboardCommand : ViewCommand<AuthView>("closeKeyboard", AddToEndSingleStrategy::class.java) {
        override fun apply(view: AuthView) = view.closeKeyboard()
    }

    override fun showMessage(text: String?) {
        ShowMessageCommand(text).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showMessage(text) }
            viewCommands.afterApply(this)
        }

    }

    /**
     * Shares the tag "showMessage" with the Int overload; the class names are what keep the two
     * apart.
     */
    inner class ShowMessageCommand(
            val text: String?) : ViewCommand<AuthView>("showMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: AuthView) = view.showMessage(text)
    }

    override fun showMessage(textId: Int) {
        ShowMessage1Command(textId).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showMessage(textId) }
            viewCommands.afterApply(this)
        }

    }

    /**
     * The 1 suffix separates this Int overload's command class from the String one.
     */
    inner class ShowMessage1Command(
            val textId: Int) : ViewCommand<AuthView>("showMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: AuthView) = view.showMessage(textId)
    }

    override fun showProgressIndicator() {
        ShowProgressIndicatorCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showProgressIndicator() }
            viewCommands.afterApply(this)
        }

    }

    /**
     * Show and hide are different command classes, so both can stay queued; the one added later
     * sits at the end and replays last.
     */
    inner class ShowProgressIndicatorCommand : ViewCommand<AuthView>("showProgressIndicator", AddToEndSingleStrategy::class.java) {
        override fun apply(view: AuthView) = view.showProgressIndicator()
    }

    override fun hideProgressIndicator() {
        HideProgressIndicatorCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.hideProgressIndicator() }
            viewCommands.afterApply(this)
        }

    }

    inner class HideProgressIndicatorCommand : ViewCommand<AuthView>("hideProgressIndicator", AddToEndSingleStrategy::class.java) {
        override fun apply(view: AuthView) = view.hideProgressIndicator()
    }

}
