/*
 * Moxy presenter for the chats container; its view is the Moxy viewState, which queues commands
 * and replays them to attached views.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats

import android.app.Activity
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import moxy.InjectViewState

@InjectViewState
class ChatsContainerPresenter : BasePresenterImpl<ChatsContainerView>() {
    private var activity: Activity? = null
    private var verificationId: String? = null
    override val view: ChatsContainerView = viewState
}
