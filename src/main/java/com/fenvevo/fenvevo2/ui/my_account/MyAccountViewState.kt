/*
 * Records every MyAccountView call as a Moxy ViewCommand and forwards it to each attached view, so
 * a view that attaches later receives the retained commands. Each method follows the same order.
 * beforeApply hands the command to its strategy, and the call returns early if no view is
 * attached. Otherwise every view gets the call, and afterApply lets the strategy prune. Commands
 * under AddToEndSingleStrategy keep only the newest call per tag, while the two showMessage
 * commands use OneExecutionStateStrategy and are dropped once delivered.
 */
package com.fenvevo.fenvevo2.ui.my_account

import com.fenvevo.fenvevo2.data_model.FenvevoUser
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `MyAccountView$$State`: MvpViewState<MyAccountView>(), MyAccountView{
    override fun initUser(fenvevoUser: FenvevoUser) {
        val command = InitUserCommand(fenvevoUser)
        // Recording happens before the view check, so a call made while detached still waits in
        // the queue for the next attach.
        viewCommands.beforeApply(command)
        // While detached, the command stays queued and afterApply is skipped.
        if(hasNotView())
            return

        views.forEach {
            it.initUser(fenvevoUser)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The tag initUser is what AddToEndSingleStrategy matches on. For example, calling initUser,
     * initUnauthorized and then initUser while detached leaves initUnauthorized followed by the
     * second initUser, and a reattached view replays them in that order.
     */
    inner class InitUserCommand(val fenvevoUser: FenvevoUser): ViewCommand<MyAccountView>("initUser", AddToEndSingleStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.initUser(fenvevoUser)
        }
    }

    override fun initUnauthorized() {
        val command = InitUnauthorizedCommand()
        viewCommands.beforeApply(command)
        if(hasNotView())
            return

        views.forEach {
            it.initUnauthorized()
        }
        viewCommands.afterApply(command)
    }

    inner class InitUnauthorizedCommand: ViewCommand<MyAccountView>("initUnauthorized", AddToEndSingleStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.initUnauthorized()
        }
    }

    override fun showUserAvatar(url: String) {
        val command = ShowUserAvatarCommand(url)
        viewCommands.beforeApply(command)
        if(hasNotView())
            return

        views.forEach {
            it.showUserAvatar(url)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowUserAvatarCommand(val url: String): ViewCommand<MyAccountView>("showUserAvatar", AddToEndSingleStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.showUserAvatar(url)
        }
    }

    /**
     * Even the Runnable is kept as state, so the latest action is run again on a reattached view.
     */
    override fun runOnUiThread(action: Runnable) {
        val command = RunOnUiThreadCommand(action)
        viewCommands.beforeApply(command)
        if(hasNotView())
            return

        views.forEach {
            it.runOnUiThread(action)
        }
        viewCommands.afterApply(command)
    }

    inner class RunOnUiThreadCommand(val action: Runnable): ViewCommand<MyAccountView>("runOnUiThread", AddToEndSingleStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.runOnUiThread(action)
        }
    }

    override fun closeKeyboard() {
        val command = CloseKeyboardCommand()
        viewCommands.beforeApply(command)
        if(hasNotView())
            return

        views.forEach {
            it.closeKeyboard()
        }
        viewCommands.afterApply(command)
    }

    inner class CloseKeyboardCommand: ViewCommand<MyAccountView>("closeKeyboard", AddToEndSingleStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.closeKeyboard()
        }
    }

    override fun showMessage(text: String?) {
        val command = ShowMessageCommand(text)
        viewCommands.beforeApply(command)
        if(hasNotView())
            return

        views.forEach {
            it.showMessage(text)
        }
        viewCommands.afterApply(command)
    }

    /**
     * OneExecutionStateStrategy removes the command in afterApply, so a message reaches the views
     * once. A message sent while detached waits and is shown only on the next attach.
     */
    inner class ShowMessageCommand(val text: String?): ViewCommand<MyAccountView>("showMessage", OneExecutionStateStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.showMessage(text)
        }
    }

    override fun showMessage(textId: Int) {
        val command = ShowMessage1Command(textId)
        viewCommands.beforeApply(command)
        if(hasNotView())
            return

        views.forEach {
            it.showMessage(textId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Shares the showMessage tag with the String overload; the 1 in the class name only keeps the
     * two command classes apart.
     */
    inner class ShowMessage1Command(val textId: Int): ViewCommand<MyAccountView>("showMessage", OneExecutionStateStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.showMessage(textId)
        }
    }

    override fun showProgressIndicator() {
        val command = ShowProgressIndicatorCommand()
        viewCommands.beforeApply(command)
        if(hasNotView())
            return

        views.forEach {
            it.showProgressIndicator()
        }
        viewCommands.afterApply(command)
    }

    /**
     * The show and hide progress commands use separate tags, so both are retained. For example,
     * show then hide replays as show, hide, and a further show reorders the queue to hide, show,
     * leaving the indicator visible.
     */
    inner class ShowProgressIndicatorCommand: ViewCommand<MyAccountView>("showProgressIndicator", AddToEndSingleStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.showProgressIndicator()
        }
    }

    override fun hideProgressIndicator() {
        val command = HideProgressIndicatorCommand()
        viewCommands.beforeApply(command)
        if(hasNotView())
            return

        views.forEach {
            it.hideProgressIndicator()
        }
        viewCommands.afterApply(command)
    }

    inner class HideProgressIndicatorCommand: ViewCommand<MyAccountView>("hideProgressIndicator", AddToEndSingleStrategy::class.java){
        override fun apply(view: MyAccountView){
            view.hideProgressIndicator()
        }
    }
}
