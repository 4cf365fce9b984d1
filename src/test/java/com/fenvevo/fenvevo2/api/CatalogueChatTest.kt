package com.fenvevo.fenvevo2.api

import android.os.Looper
import com.fenvevo.fenvevo2.data_model.MessageBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The catalogue chat through ChatInteractor as ChatPresenter calls it, on the Realtime Database stand-in. */
@RunWith(RobolectricTestRunner::class)
class CatalogueChatTest {

    @Test
    fun messagesAreListedAndASentMessageIsStoredAndListed() {
        val interactor = ChatInteractor()
        val chat = interactor.observeCatalogueChat("Animals").test()
        shadowOf(Looper.getMainLooper()).idle()
        val before = chat.values().last().size

        for (text in listOf("Hello", "Nice cat")) {
            val message = MessageBuilder().text(text).authorName("Ann").authorUid("u1")
                    .createdAt(1_000L).chatIndex("Animals").build()
            interactor.pushComment(message).test().also { shadowOf(Looper.getMainLooper()).idle() }.assertComplete()
        }

        val listed = chat.values().last()
        assertEquals(before + 2, listed.size)
        val sent = listed.takeLast(2)
        assertEquals(listOf("Hello", "Nice cat"), sent.map { it.text })
        assertEquals(listOf(before.toString(), (before + 1).toString()), sent.map { it.id })
        assertEquals(listOf("Ann", "u1", 1_000L, "Animals"), sent[1].run { listOf(user.name, user.id, createdAt.time, chatIndex) })
    }
}
