/*
 * Implements ChatView by turning every call into a command that is queued in viewCommands and
 * forwarded to each attached view. Each method follows the same order: build the command, let its
 * strategy record it, stop if no view is attached, call every view, then let the strategy react to
 * delivery. AddToEndSingleStrategy commands keep only the newest of each tag for replay to views
 * that attach later, while one-execution commands are dropped once delivered.
 */
package com.fenvevo.fenvevo2.ui.chat

import com.fenvevo.fenvevo2.data_model.FirebaseMessageEntity
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ChatView$$State`: MvpViewState<ChatView>(), ChatView {
    override fun showChat(messages: List<FirebaseMessageEntity>) {
        val command = ShowChatCommand(messages)
        // The strategy records the command before any delivery, so it stays queued even when no
        // view is attached.
        viewCommands.beforeApply(command)
        // Returning here skips afterApply, so the queued command waits for the next view to
        // attach.
        if (hasNotView()) return
        for (view: ChatView in views) {
            view.showChat(messages)
        }
        // Runs only after every view got the call; a one-execution command is removed at this
        // point.
        viewCommands.afterApply(command)
    }

    /**
     * Holds the message list so a view that reattaches is redrawn; a newer showChat replaces an
     * older queued one.
     */
    inner class ShowChatCommand(val messages: List<FirebaseMessageEntity>)
    :ViewCommand<ChatView>("showChat", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ChatView) {
            view.showChat(messages)
        }
    }

    override fun runOnUiThread(runnable: Runnable) {
        val command = RunOnUiThreadCommand(runnable)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: ChatView in views) {
            view.runOnUiThread(runnable)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The runnable stays queued until a view attaches, and then runs once.
     */
    inner class RunOnUiThreadCommand(val action: Runnable)
    :ViewCommand<ChatView>("runOnUiThread", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.runOnUiThread(action)
        }
    }

    override fun closeKeyboard() {
        val command = CloseKeyboardCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: ChatView in views) {
            view.closeKeyboard()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Uses AddToEndSingleStrategy, so the latest closeKeyboard stays queued and is repeated
     * whenever a view reattaches.
     */
    inner class CloseKeyboardCommand()
    :ViewCommand<ChatView>("closeKeyboard", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.closeKeyboard()
        }
    }
    
    override fun showMessage(text: String?) {
        val command = ShowMessageCommand(text)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: ChatView in views) {
            view.showMessage(text)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowMessageCommand(val text: String?)
    :ViewCommand<ChatView>("showMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.showMessage(text)
        }
    }

    override fun showMessage(textId: Int) {
        val command = ShowMessage1Command(textId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: ChatView in views) {
            view.showMessage(textId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Shares the showMessage tag with ShowMessageCommand; both run once, so each is removed after
     * reaching a view.
     */
    inner class ShowMessage1Command(val textId: Int)
    :ViewCommand<ChatView>("showMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.showMessage(textId)
        }
    }

    override fun showProgressIndicator() {
        val command = ShowProgressIndicatorCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: ChatView in views) {
            view.showProgressIndicator()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Show and hide use separate tags, so both can stay queued in order of their latest calls:
     * show then hide leaves [show, hide], and a reattached view ends with the indicator hidden.
     */
    inner class ShowProgressIndicatorCommand()
    :ViewCommand<ChatView>("showProgressIndicator", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.showProgressIndicator()
        }
    }

    override fun hideProgressIndicator() {
        val command = HideProgressIndicatorCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: ChatView in views) {
            view.hideProgressIndicator()
        }
        viewCommands.afterApply(command)
    }

    inner class HideProgressIndicatorCommand()
    :ViewCommand<ChatView>("hideProgressIndicator", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ChatView) {
            view.hideProgressIndicator()
        }
    }
}
