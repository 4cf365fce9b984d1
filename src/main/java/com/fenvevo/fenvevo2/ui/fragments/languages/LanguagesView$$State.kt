/*
 * Moxy view state for LanguagesView. Each method wraps its call in a command, lets the command's
 * strategy update the queue, then forwards the call to every attached view. When no view is
 * attached, the command stays queued, so a view that attaches later receives it. showMessage uses
 * OneExecutionStateStrategy, so each message runs once. The other commands use
 * AddToEndSingleStrategy, which keeps only the latest of each kind for replay.
 */
package com.fenvevo.fenvevo2.ui.fragments.languages

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `LanguagesView$$State` : MvpViewState<LanguagesView>(), LanguagesView {

    override fun showLanguages(language: List<CustomLanguage>) {
        val command = ShowLanguagesCommand(language)
        // The strategy updates the queue before any view is called, so the command is recorded
        // even when no view is present.
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        // Attached views are called directly; the queue is replayed only to views that attach
        // later.
        for (view in views) {
            view.showLanguages(language)
        }

        // afterApply lets the strategy drop commands that should not be replayed; for showMessage
        // this removes the command once it has been delivered.
        viewCommands.afterApply(command)
    }

    /**
     * Holds the list, so a reattached view is given the same languages again.
     */
    inner class ShowLanguagesCommand(val language: List<CustomLanguage>) : ViewCommand<LanguagesView>(
            "showLanguages",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: LanguagesView) {
            view.showLanguages(language)
        }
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

    /**
     * Only the latest runnable is kept, so a reattached view runs that one alone.
     */
    inner class RunOnUiThreadCommand(val action: Runnable) : ViewCommand<LanguagesView>(
            "runOnUiThread",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: LanguagesView) {
            view.runOnUiThread(action)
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

    inner class CloseKeyboardCommand : ViewCommand<LanguagesView>(
            "closeKeyboard",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: LanguagesView) {
            view.closeKeyboard()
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
     * If no view is attached, the message waits in the queue and runs once on the next attach.
     */
    inner class ShowMessageCommand(val text: String?) : ViewCommand<LanguagesView>(
            "showMessage",
            OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: LanguagesView) {
            view.showMessage(text)
        }
    }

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

    /**
     * Shares the showMessage tag with ShowMessageCommand, but the int overload has its own command
     * kind.
     */
    inner class ShowMessage1Command(val textId: Int) : ViewCommand<LanguagesView>(
            "showMessage",
            OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: LanguagesView) {
            view.showMessage(textId)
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

    /**
     * Show and hide are separate kinds, so the calls show, hide, show leave hide then show queued,
     * and a reattached view ends up showing progress.
     */
    inner class ShowProgressIndicatorCommand : ViewCommand<LanguagesView>(
            "showProgressIndicator",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: LanguagesView) {
            view.showProgressIndicator()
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

    inner class HideProgressIndicatorCommand : ViewCommand<LanguagesView>(
            "hideProgressIndicator",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: LanguagesView) {
            view.hideProgressIndicator()
        }
    }
}
