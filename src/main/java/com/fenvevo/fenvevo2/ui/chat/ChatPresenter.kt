/*
 * Drives the chat screen. On first view attach it shows progress and subscribes to the chat stream
 * for chatIndex; each emitted list hides progress and is shown in full. comment turns typed text
 * and the stored user into a message and pushes it. Errors from either stream go to onError.
 */
package com.fenvevo.fenvevo2.ui.chat

import com.fenvevo.fenvevo2.api.ChatInteractor
import com.fenvevo.fenvevo2.data_model.MessageBuilder
import com.fenvevo.fenvevo2.ext.rx.applySchedulersCompletable
import com.fenvevo.fenvevo2.ext.rx.applySchedulersObservable
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import moxy.InjectViewState

@InjectViewState
class ChatPresenter(private val chatIndex: String) : BasePresenterImpl<ChatView>() {

    override val view: ChatView = viewState

    /**
     * Created on first use, which is the subscription made in onFirstViewAttach.
     */
    private val chatInteractor: ChatInteractor by lazy { ChatInteractor() }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        startListeningThisChat()
    }

    private fun startListeningThisChat() {
        view.showProgressIndicator()

        // The subscription is handed to connect rather than kept in a field here.
        connect(chatInteractor.observeCatalogueChat(chatIndex)
            .applySchedulersObservable()
            .subscribe({
                view.hideProgressIndicator()
                view.showChat(messages = it)
            }, this::onError))
    }

    /**
     * A null input is sent as the text "null", because calling toString on a null CharSequence
     * returns that string.
     */
    fun comment(input: CharSequence?) {
        view.showProgressIndicator()

        // With no stored user, nothing is sent and the progress indicator is hidden again.
        preferences.fenvevoUser?.apply {
            MessageBuilder()
                .text(input.toString())
                .authorName(this.name)
                .authorAvatarUrl(this.photoUrl)
                .authorUid(this.accountId)
                .createdAt(System.currentTimeMillis())
                .chatIndex(chatIndex)
                .build().let {
                    chatInteractor.pushComment(it)
                        .applySchedulersCompletable()
                        .subscribe({

                        }, this@ChatPresenter::onError)
                }
        } ?: view.hideProgressIndicator()
    }
}
