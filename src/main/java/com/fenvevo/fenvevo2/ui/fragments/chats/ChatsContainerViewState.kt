/*
 * Turns each ChatsContainerView call into a Moxy command and passes it on to the attached views.
 * Each method builds a command and hands it to viewCommands.beforeApply so that its strategy can
 * store it. The method returns early if no view is attached; otherwise it calls the same method on
 * every attached view, then calls afterApply. AddToEndSingle commands keep only the newest one of
 * their kind, so a view that attaches later is brought up to date. OneExecution commands, used by
 * both showMessage overloads, are dropped once they have been delivered.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * ViewState for [ChatsContainerView] using the Moxy
 */
open class `ChatsContainerView$$State` : MvpViewState<ChatsContainerView>(), ChatsContainerView {
	/**
	 * Wraps the Runnable so a view that attaches later can still have it run.
	 */
	inner class RunOnUiThreadCommand constructor(val action: Runnable) : ViewCommand<ChatsContainerView>("runOnUiThread", AddToEndSingleStrategy::class.java) {
		override fun apply(view: ChatsContainerView) {
			view.runOnUiThread(action)
		}
	}

	override fun runOnUiThread(action: Runnable) {
		val command = RunOnUiThreadCommand(action)
		viewCommands.beforeApply(command)

		// With no view attached, the command stays stored from beforeApply and is applied when a
		// view attaches; afterApply is skipped.
		if(hasNotView())
			return

		for(view in views) {
			view.runOnUiThread(action)
		}

		// Lets the strategy update its queue after delivery; this is where a one-time command is
		// removed.
		viewCommands.afterApply(command)
	}


	inner class CloseKeyboardCommand constructor() : ViewCommand<ChatsContainerView>("closeKeyboard", AddToEndSingleStrategy::class.java) {
		override fun apply(view: ChatsContainerView) {
			view.closeKeyboard()
		}
	}

	override fun closeKeyboard() {
		val command = CloseKeyboardCommand()
		viewCommands.beforeApply(command)

		if(hasNotView())
			return

		for(view in views) {
			view.closeKeyboard()
		}

		viewCommands.afterApply(command)
	}


	/**
	 * Under OneExecutionStateStrategy, a message sent while no view is attached waits and is shown
	 * once to the next view.
	 */
	inner class ShowMessageCommand constructor(val text: String?) : ViewCommand<ChatsContainerView>("showMessage", OneExecutionStateStrategy::class.java) {
		override fun apply(view: ChatsContainerView) {
			view.showMessage(text)
		}
	}

	override fun showMessage(text: String?) {
		val command = ShowMessageCommand(text)
		viewCommands.beforeApply(command)

		if(hasNotView())
			return

		for(view in views) {
			view.showMessage(text)
		}

		viewCommands.afterApply(command)
	}


	/**
	 * The "1" suffix keeps this overload's command class apart from ShowMessageCommand, while both
	 * still use the tag "showMessage".
	 */
	inner class ShowMessage1Command constructor(val textId: Int) : ViewCommand<ChatsContainerView>("showMessage", OneExecutionStateStrategy::class.java) {
		override fun apply(view: ChatsContainerView) {
			view.showMessage(textId)
		}
	}

	override fun showMessage(textId: Int) {
		val command = ShowMessage1Command(textId)
		viewCommands.beforeApply(command)

		if(hasNotView())
			return

		for(view in views) {
			view.showMessage(textId)
		}

		viewCommands.afterApply(command)
	}


	/**
	 * Kept as the latest command of its kind, so a recreated view shows the indicator again.
	 */
	inner class ShowProgressIndicatorCommand constructor() : ViewCommand<ChatsContainerView>("showProgressIndicator", AddToEndSingleStrategy::class.java) {
		override fun apply(view: ChatsContainerView) {
			view.showProgressIndicator()
		}
	}

	override fun showProgressIndicator() {
		val command = ShowProgressIndicatorCommand()
		viewCommands.beforeApply(command)

		if(hasNotView())
			return

		for(view in views) {
			view.showProgressIndicator()
		}

		viewCommands.afterApply(command)
	}


	inner class HideProgressIndicatorCommand constructor() : ViewCommand<ChatsContainerView>("hideProgressIndicator", AddToEndSingleStrategy::class.java) {
		override fun apply(view: ChatsContainerView) {
			view.hideProgressIndicator()
		}
	}

	override fun hideProgressIndicator() {
		val command = HideProgressIndicatorCommand()
		viewCommands.beforeApply(command)

		if(hasNotView())
			return

		for(view in views) {
			view.hideProgressIndicator()
		}

		viewCommands.afterApply(command)
	}
}
