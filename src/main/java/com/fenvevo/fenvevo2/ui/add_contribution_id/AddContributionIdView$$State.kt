/*
 * Moxy view state standing between the presenter and its attached views. Each method wraps its
 * call in a command, records it with viewCommands.beforeApply, sends it to every attached view,
 * then calls afterApply. When no view is attached, the method returns straight after recording.
 * The queued command is then replayed to the next view that attaches, as its strategy allows.
 * AddToEndSingle keeps only the newest command of each kind, while OneExecution commands are run
 * once and then dropped.
 */
package com.fenvevo.fenvevo2.ui.add_contribution_id

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `AddContributionIdView$$State` : MvpViewState<AddContributionIdView>(), AddContributionIdView
{
	override fun runOnUiThread(action: Runnable)
	{
		val command: RunOnUiThreadCommand = RunOnUiThreadCommand(action)
		viewCommands.beforeApply(command)

		// The command was recorded just above, so returning here still leaves it queued for a
		// later view.
		if (hasNotView()) return

		for (view in views) view.runOnUiThread(action)

		viewCommands.afterApply(command)
	}

	override fun closeKeyboard()
	{
		val command: CloseKeyboardCommand = CloseKeyboardCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return

		for (view in views) view.closeKeyboard()

		viewCommands.afterApply(command)
	}

	override fun showMessage(text: String?)
	{
		val command: ShowMessageCommand = ShowMessageCommand(text)
		viewCommands.beforeApply(command)

		if (hasNotView()) return

		for (view in views) view.showMessage(text)

		viewCommands.afterApply(command)
	}

	override fun showMessage(textId: Int)
	{
		// This is the resource-id overload of showMessage. It shares the "showMessage" tag with
		// the String version, and the numbered class name keeps the two commands apart.
		val command: ShowMessage1Command = ShowMessage1Command(textId)
		viewCommands.beforeApply(command)

		if (hasNotView()) return

		for (view in views) view.showMessage(textId)

		viewCommands.afterApply(command)
	}

	override fun showProgressIndicator()
	{
		val command: ShowProgressIndicatorCommand = ShowProgressIndicatorCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return

		for (view in views) view.showProgressIndicator()

		viewCommands.afterApply(command)
	}

	override fun hideProgressIndicator()
	{
		val command: HideProgressIndicatorCommand = HideProgressIndicatorCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return

		for (view in views) view.hideProgressIndicator()

		viewCommands.afterApply(command)
	}

	// Under AddToEndSingle a newer runOnUiThread replaces an older queued one, so only the latest
	// action is replayed on reattach.
	inner class RunOnUiThreadCommand internal constructor(val action: Runnable) :
		ViewCommand<AddContributionIdView>("runOnUiThread", AddToEndSingleStrategy::class.java)
	{
		override fun apply(view: AddContributionIdView)
		{
			view.runOnUiThread(action)
		}
	}

	inner class CloseKeyboardCommand internal constructor() :
		ViewCommand<AddContributionIdView>("closeKeyboard", AddToEndSingleStrategy::class.java)
	{
		override fun apply(view: AddContributionIdView)
		{
			view.closeKeyboard()
		}
	}

	// OneExecution means a message reaches views once and is not shown again when a new view
	// attaches.
	inner class ShowMessageCommand internal constructor(val text: String?) :
		ViewCommand<AddContributionIdView>("showMessage", OneExecutionStateStrategy::class.java)
	{
		override fun apply(view: AddContributionIdView)
		{
			view.showMessage(text)
		}
	}

	inner class ShowMessage1Command internal constructor(val textId: Int) :
		ViewCommand<AddContributionIdView>("showMessage", OneExecutionStateStrategy::class.java)
	{
		override fun apply(view: AddContributionIdView)
		{
			view.showMessage(textId)
		}
	}

	// Show and hide are separate kinds, so both can stay queued. Show, hide, show leaves hide then
	// show in the queue, so replay ends with the indicator visible.
	inner class ShowProgressIndicatorCommand internal constructor() :
		ViewCommand<AddContributionIdView>("showProgressIndicator", AddToEndSingleStrategy::class.java)
	{
		override fun apply(view: AddContributionIdView)
		{
			view.showProgressIndicator()
		}
	}

	inner class HideProgressIndicatorCommand internal constructor() :
		ViewCommand<AddContributionIdView>("hideProgressIndicator", AddToEndSingleStrategy::class.java)
	{
		override fun apply(view: AddContributionIdView)
		{
			view.hideProgressIndicator()
		}
	}
}
