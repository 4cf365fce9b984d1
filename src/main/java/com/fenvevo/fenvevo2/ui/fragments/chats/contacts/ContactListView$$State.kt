/*
 * Stands between ContactListPresenter and any attached ContactListView. Each view method wraps its
 * arguments in a command, queues it with beforeApply, then calls the same method on every attached
 * view. With no view attached it returns after queuing, and Moxy later replays the queue through
 * each command's apply. AddToEndSingleStrategy keeps only the newest command of each class, while
 * OneExecutionStateStrategy drops a command once it has run.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.contacts

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `ContactListView$$State` : MvpViewState<ContactListView>(), ContactListView {

    /**
     * Holds the query so notFoundItems can be replayed; only the newest survives, so after
     * notFoundItems("a") and notFoundItems("ab") a reattached view receives just "ab".
     */
    open inner class NotFoundItemsCommand(
        val searchString: String?
    ) : ViewCommand<ContactListView>(
        "notFoundItems", AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ContactListView) {
            view.notFoundItems(searchString)
        }
    }

    override fun notFoundItems(searchString: String?) {
        val command = NotFoundItemsCommand(searchString)
        // beforeApply runs ahead of the no-view check so the command is stored even when nothing
        // is attached yet.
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
     * Keeps the last Runnable, so a view that attaches later runs that action again through apply,
     * even if an earlier view already ran it.
     */
    open inner class RunOnUiThreadCommand(
        val action: Runnable
    ) : ViewCommand<ContactListView>(
        "runOnUiThread",
        AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ContactListView) {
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

    open inner class CloseKeyboardCommand : ViewCommand<ContactListView>(
        "closeKeyboard",
        AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ContactListView) {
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
    ) : ViewCommand<ContactListView>(
        "showMessage",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ContactListView) {
            view.showMessage(text)
        }
    }

    /**
     * Under OneExecutionStateStrategy, afterApply removes the command once the attached views have
     * it, so the message is not shown again on reattach; with no view attached it stays queued
     * until one attaches.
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
     * Command for the Int overload. It shares the showMessage tag with ShowMessageCommand but is a
     * separate class, so a queued text message and a resource message can wait side by side.
     */
    open inner class ShowMessage1Command(
        val textId: Int
    ) : ViewCommand<ContactListView>(
        "showMessage",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ContactListView) {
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
     * Show and hide are separate classes, so both can stay queued: show, hide, show leaves hide
     * then show, and a replay ends with the indicator visible.
     */
    open inner class ShowProgressIndicatorCommand : ViewCommand<ContactListView>(
        "showProgressIndicator", AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ContactListView) {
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

    open inner class HideProgressIndicatorCommand : ViewCommand<ContactListView>(
        "hideProgressIndicator", AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: ContactListView) {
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
