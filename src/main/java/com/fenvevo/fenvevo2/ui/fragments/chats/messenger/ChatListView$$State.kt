/*
 * Records and relays ChatListPresenter's calls to ChatListView instances. Every method builds a
 * command, lets the queue's strategy store it, then delivers the call to each attached view, or
 * stops there if none is attached. When a view attaches, Moxy replays the stored commands through
 * their apply methods. Commands under AddToEndSingleStrategy replace an older command of the same
 * class; those under OneExecutionStateStrategy leave the queue after one delivery.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.messenger

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `ChatListView$$State` : MvpViewState<ChatListView>(), ChatListView {

    /**
     * Carries the search string for replay; a second notFoundItems call replaces the first, so a
     * view that returns sees only the latest query, including null.
     */
    open inner class NotFoundItemsCommand(
        val searchString: String?
    ) : ViewCommand<ChatListView>(
        "notFoundItems", AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ChatListView) {
            view.notFoundItems(searchString)
        }
    }

    override fun notFoundItems(searchString: String?) {
        val command = NotFoundItemsCommand(searchString)
        // Queuing comes before the no-view return; in the other order, calls made while detached
        // would be lost instead of replayed.
        this.viewCommands.beforeApply(command)

        if (this.hasNotView()) {
            return
        }

        this.views.forEach {
            it.notFoundItems(searchString)
        }

        this.viewCommands.afterApply(command)
    }

    /**
     * The Runnable stays queued as the newest of its class, so attaching a view later executes it
     * once more via apply.
     */
    open inner class RunOnUiThreadCommand(
        val action: Runnable
    ) : ViewCommand<ChatListView>(
        "runOnUiThread",
        AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ChatListView) {
            view.runOnUiThread(action)
        }
    }

    override fun runOnUiThread(action: Runnable) {
        val command = RunOnUiThreadCommand(action)
        this.viewCommands.beforeApply(command)

        if (this.hasNotView()) {
            return
        }

        this.views.forEach {
            it.runOnUiThread(action)
        }

        this.viewCommands.afterApply(command)
    }

    open inner class CloseKeyboardCommand : ViewCommand<ChatListView>(
        "closeKeyboard",
        AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ChatListView) {
            view.closeKeyboard()
        }
    }

    override fun closeKeyboard() {
        val command = CloseKeyboardCommand()
        this.viewCommands.beforeApply(command)

        if (this.hasNotView()) {
            return
        }

        this.views.forEach {
            it.closeKeyboard()
        }

        this.viewCommands.afterApply(command)
    }

    open inner class ShowMessageCommand(
        val text: String?
    ) : ViewCommand<ChatListView>(
        "showMessage",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ChatListView) {
            view.showMessage(text)
        }
    }

    /**
     * afterApply under OneExecutionStateStrategy removes the command after delivery, so a message
     * appears once; if no view is attached, it stays queued until one attaches.
     */
    override fun showMessage(text: String?) {
        val command = ShowMessageCommand(text)
        this.viewCommands.beforeApply(command)

        if (this.hasNotView()) {
            return
        }

        this.views.forEach {
            it.showMessage(text)
        }

        this.viewCommands.afterApply(command)
    }

    /**
     * Int overload's command. It shares the showMessage tag with ShowMessageCommand but is its own
     * class, so both kinds of message can be pending at once.
     */
    open inner class ShowMessage1Command(
        val textId: Int
    ) : ViewCommand<ChatListView>(
        "showMessage",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ChatListView) {
            view.showMessage(textId)
        }
    }

    override fun showMessage(textId: Int) {
        val command = ShowMessage1Command(textId)
        this.viewCommands.beforeApply(command)

        if (this.hasNotView()) {
            return
        }

        this.views.forEach {
            it.showMessage(textId)
        }

        this.viewCommands.afterApply(command)
    }

    /**
     * Separate from HideProgressIndicatorCommand, so both may be stored; calling hide, then show,
     * then hide leaves show then hide, and a replay ends with the indicator hidden.
     */
    open inner class ShowProgressIndicatorCommand : ViewCommand<ChatListView>(
        "showProgressIndicator", AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ChatListView) {
            view.showProgressIndicator()
        }
    }

    override fun showProgressIndicator() {
        val command = ShowProgressIndicatorCommand()
        this.viewCommands.beforeApply(command)

        if (this.hasNotView()) {
            return
        }

        this.views.forEach {
            it.showProgressIndicator()
        }

        this.viewCommands.afterApply(command)
    }

    open inner class HideProgressIndicatorCommand : ViewCommand<ChatListView>(
        "hideProgressIndicator", AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ChatListView) {
            view.hideProgressIndicator()
        }
    }

    override fun hideProgressIndicator() {
        val command = HideProgressIndicatorCommand()
        this.viewCommands.beforeApply(command)

        if (this.hasNotView()) {
            return
        }

        this.views.forEach {
            it.hideProgressIndicator()
        }

        this.viewCommands.afterApply(command)
    }
}
