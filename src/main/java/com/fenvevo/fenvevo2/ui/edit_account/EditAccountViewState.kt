/*
 * Stands between a presenter and the attached EditAccountView instances, recording each call as a
 * command so that views attaching later get it replayed. Every override follows one pattern: wrap
 * the arguments in a command, pass it to viewCommands.beforeApply so its strategy can queue or
 * replace it, return early when no view is attached, otherwise forward the call to each view and
 * then call afterApply. Each inner command class holds its arguments plus a tag and strategy, and
 * its apply method repeats the call on one view.
 */
package com.fenvevo.fenvevo2.ui.edit_account

import androidx.annotation.StringRes

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Implements EditAccountView itself, including the BaseView methods, so a presenter calls it
 * exactly as it would a real view.
 */
class `EditAccountView$$State` : MvpViewState<EditAccountView>(), EditAccountView {

  override fun updateUI() {
    val command: UpdateUICommand = UpdateUICommand()
    // beforeApply runs before the view check, so the command is stored even with no view attached;
    // under AddToEndSingleStrategy an earlier updateUI command is dropped and this one goes to the
    // end.
    viewCommands.beforeApply(command)
    // With no view attached, afterApply is skipped and the stored command is applied once a view
    // attaches.
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.updateUI()
    }
    // afterApply lets the strategy discard the command once views have received it; AddToEndSingle
    // keeps it for later replays.
    viewCommands.afterApply(command)
  }

  override fun showUserAvatar(image: Any) {
    val command: ShowUserAvatarCommand = ShowUserAvatarCommand(image)
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.showUserAvatar(image)
    }
    viewCommands.afterApply(command)
  }

  override fun showDeleteAccountDialog(@StringRes descriptionRes: Int) {
    val command: ShowDeleteAccountDialogCommand = ShowDeleteAccountDialogCommand(descriptionRes)
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.showDeleteAccountDialog(descriptionRes)
    }
    // OneExecutionStateStrategy removes the command here, so a dialog that was already shown is
    // not shown again on reattach; if no view was attached it stays queued until one is.
    viewCommands.afterApply(command)
  }

  override fun showReAuthenticate() {
    val command: ShowReAuthenticateCommand = ShowReAuthenticateCommand()
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.showReAuthenticate()
    }
    viewCommands.afterApply(command)
  }

  override fun runOnUiThread(action: Runnable) {
    // The command holds the Runnable, so under AddToEndSingle the last action passed is kept and
    // run again on each replay.
    val command: RunOnUiThreadCommand = RunOnUiThreadCommand(action)
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.runOnUiThread(action)
    }
    viewCommands.afterApply(command)
  }

  override fun closeKeyboard() {
    val command: CloseKeyboardCommand = CloseKeyboardCommand()
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.closeKeyboard()
    }
    viewCommands.afterApply(command)
  }

  override fun showMessage(text: String?) {
    val command: ShowMessageCommand = ShowMessageCommand(text)
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.showMessage(text)
    }
    viewCommands.afterApply(command)
  }

  override fun showMessage(textId: Int) {
    // The resource-id overload gets its own command class, but both message commands share the tag
    // showMessage and both run only once.
    val command: ShowMessage1Command = ShowMessage1Command(textId)
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.showMessage(textId)
    }
    viewCommands.afterApply(command)
  }

  override fun showProgressIndicator() {
    val command: ShowProgressIndicatorCommand = ShowProgressIndicatorCommand()
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.showProgressIndicator()
    }
    viewCommands.afterApply(command)
  }

  override fun hideProgressIndicator() {
    val command: HideProgressIndicatorCommand = HideProgressIndicatorCommand()
    viewCommands.beforeApply(command)
    if (hasNotView()) return
    for (view: EditAccountView in views) {
      view.hideProgressIndicator()
    }
    viewCommands.afterApply(command)
  }

  /**
   * The tag string is what AddToEndSingle matches when it replaces an earlier command.
   */
  inner class UpdateUICommand : ViewCommand<EditAccountView>("updateUI",
      AddToEndSingleStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.updateUI()
    }
  }

  inner class ShowUserAvatarCommand(val image: Any) : ViewCommand<EditAccountView>("showUserAvatar",
      AddToEndSingleStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.showUserAvatar(image)
    }
  }

  inner class ShowDeleteAccountDialogCommand(val descriptionRes: Int) :
      ViewCommand<EditAccountView>("showDeleteAccountDialog",
      OneExecutionStateStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.showDeleteAccountDialog(descriptionRes)
    }
  }

  inner class ShowReAuthenticateCommand : ViewCommand<EditAccountView>("showReAuthenticate",
      OneExecutionStateStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.showReAuthenticate()
    }
  }

  inner class RunOnUiThreadCommand(val action: Runnable) : ViewCommand<EditAccountView>("runOnUiThread",
      AddToEndSingleStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.runOnUiThread(action)
    }
  }

  inner class CloseKeyboardCommand : ViewCommand<EditAccountView>("closeKeyboard",
      AddToEndSingleStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.closeKeyboard()
    }
  }

  inner class ShowMessageCommand(val text: String?) : ViewCommand<EditAccountView>("showMessage",
      OneExecutionStateStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.showMessage(text)
    }
  }

  inner class ShowMessage1Command(val textId: Int) : ViewCommand<EditAccountView>("showMessage",
      OneExecutionStateStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.showMessage(textId)
    }
  }

  /**
   * Show and hide progress carry different tags, so both are kept, and a replay applies them in
   * the order they were last queued.
   */
  inner class ShowProgressIndicatorCommand : ViewCommand<EditAccountView>("showProgressIndicator",
      AddToEndSingleStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.showProgressIndicator()
    }
  }

  inner class HideProgressIndicatorCommand : ViewCommand<EditAccountView>("hideProgressIndicator",
      AddToEndSingleStrategy::class.java) {
    override fun apply(view: EditAccountView) {
      view.hideProgressIndicator()
    }
  }
}
