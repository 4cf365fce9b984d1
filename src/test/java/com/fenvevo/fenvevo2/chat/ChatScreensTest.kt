/*
 * Runs the chat screens under Robolectric against Firebase Realtime Database. The first test seeds
 * messages under the messages node, opens ChatActivity through ActivityViewNavigator, sends a
 * message, and checks both the list and the stored entry. The second hosts ChatsContainerFragment
 * in FragmentWrapperActivity and follows the empty and not-found texts of each page as the search
 * query changes, including on a page created after the query was typed. Screens.freshStart runs
 * before each test.
 */
package com.fenvevo.fenvevo2.chat

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.AppStart.next
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.account.Screens
import com.fenvevo.fenvevo2.data_model.FirebaseMessageEntity
import com.fenvevo.fenvevo2.data_model.MessageBuilder
import com.fenvevo.fenvevo2.profile.Session
import com.fenvevo.fenvevo2.ui.chat.ChatActivity
import com.fenvevo.fenvevo2.ui.fragment_wrapper.FragmentWrapperActivity
import com.fenvevo.fenvevo2.ui.fragments.chats.ChatsContainerFragment
import com.fenvevo.fenvevo2.ui.fragments.chats.pages.BaseChatPageFragment
import com.fenvevo.fenvevo2.ui.navigation.ActivityViewNavigator
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/**
 * The catalogue chat and the chat tabs. Nothing in the app opens either: ChatActivity starts at the navigator's
 * showChatActivity, the tabs (ChatsContainerFragment) in the app's FragmentWrapperActivity, whose screen keys name none.
 */
@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {

    @Before
    fun freshStart() = Screens.freshStart()

    @Test
    fun catalogueChatListsMessagesAndSendsOne() {
        val messages = FirebaseDatabase.getInstance().reference.child("messages")
        // stored reads the list once: the listener fills read, idle lets its callback run, and
        // read!! throws if the callback never came.
        val stored = {
            var read: List<FirebaseMessageEntity?>? = null
            messages.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Firebase returns integer keys as a list and fills missing keys with null,
                    // hence the nullable entries. orEmpty gives an empty list when the node is
                    // absent.
                    read = snapshot.getValue(object : GenericTypeIndicator<List<FirebaseMessageEntity?>>() {}).orEmpty()
                }

                override fun onCancelled(error: DatabaseError) = Unit
            })
            idle()
            read!!
        }
        // the database keeps the messages of earlier tests: these texts are this test's own
        val hi = "Hi from Bob " + UUID.randomUUID()
        val mine = "Nice cat " + UUID.randomUUID()
        val elsewhere = "Fast car " + UUID.randomUUID()
        val bob = MessageBuilder().text(hi).authorName("Bob").authorUid("bob").createdAt(System.currentTimeMillis()).chatIndex("Animals").build()
        val ann = MessageBuilder().text(elsewhere).authorName("Ann").authorUid("ann").createdAt(System.currentTimeMillis()).chatIndex("Cars").build()
        // Ann's message in another chat comes first, so that this chat's keys are not 0..n; a key is left free before Bob's
        messages.updateChildren(mapOf(stored().size.toString() to ann))
        messages.updateChildren(mapOf((stored().size + 1).toString() to bob))
        val main = Session.signedUpProfile()
        ActivityViewNavigator(main).showChatActivity("Animals")
        val chat = next<ChatActivity>()
        val list = chat.findViewById<RecyclerView>(R.id.messagesList)
        // Collects the text of each message row currently laid out, skipping rows that have no
        // messageText view.
        val shown = { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.messageText)?.text?.toString() } }
        Screens.waitFor { hi in shown() }
        // Ann's message belongs to the Cars chat, so the Animals chat must not show it.
        assertEquals(false, elsewhere in shown())

        chat.findViewById<EditText>(android.R.id.edit).setText(mine)
        chat.findViewById<View>(android.R.id.button1).performClick()
        Screens.waitFor { mine in shown() }
        // single also fails if the text was stored more than once.
        val sent = stored().single { it?.messageText == mine }!!
        val me = Screens.storedUser()!!
        // The stored message carries this chat's index and the signed-in user's account id as its
        // author uid.
        assertEquals(listOf("Animals", me.accountId), listOf(sent.chatIndex, sent.author.authorUid))
        // the own message takes the outgoing row, Bob's the incoming one (the only one with an avatar)
        val avatars = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.messageText) != null }
                .associate { it.findViewById<TextView>(R.id.messageText).text.toString() to (it.findViewById<View>(R.id.messageUserAvatar) != null) }
        assertEquals(true, avatars[hi])
        assertEquals(false, avatars[mine])
    }

    @Test
    fun chatTabsShowEmptyAndNotFoundAsTheSearchChanges() {
        val main = AppStart.mainScreen()
        // Builds the wrapper activity directly, with an intent from the main screen, and puts the
        // tabs fragment into its container synchronously with commitNow.
        val wrapper = Robolectric.buildActivity(FragmentWrapperActivity::class.java, Intent(main, FragmentWrapperActivity::class.java)).setup().get()
        val chats = ChatsContainerFragment()
        wrapper.supportFragmentManager.beginTransaction().replace(R.id.container, chats).commitNow()
        idle(1000)
        val tabs = wrapper.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Messenger", "Groups", "Contacts"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Only the pages the child fragment manager holds right now. The ViewPager creates them as
        // needed, so two exist at first and three after the third tab opens.
        val pages = { chats.childFragmentManager.fragments.filterIsInstance<BaseChatPageFragment<*, *>>() }
        val texts = { pages().map { it.requireView().findViewById<TextView>(R.id.emptyListTextView).text.toString() } }
        assertEquals(listOf("The list is empty", "The list is empty"), texts())

        wrapper.findViewById<View>(R.id.searchButton).performClick()
        // The search button flips the top bar to its second child.
        assertEquals(1, wrapper.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        val search = wrapper.findViewById<SearchView>(R.id.searchView)
        search.setQuery("bob", false)
        idle()
        // Each existing page shows the not-found text, with the query in quotes.
        assertEquals(List(2) { "Nothing found for \"bob\"" }, texts())

        // a page made later gets the search typed before it
        tabs.getTabAt(2)!!.view.performClick()
        idle(1000)
        assertEquals(2, wrapper.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(View.INVISIBLE, wrapper.findViewById<ImageView>(R.id.avatarImageView).visibility)
        assertEquals(List(3) { "Nothing found for \"bob\"" }, texts())
        // The late page's own flipper is on its second child as well.
        assertEquals(1, pages().last().requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)

        // Clicking the search view flips the bar back and clears the search, so every page returns
        // to the empty text.
        search.performClick()
        idle()
        assertEquals(0, wrapper.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        assertEquals(List(3) { "The list is empty" }, texts())
    }
}
