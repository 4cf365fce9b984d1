/*
 * Shows one chat list page of the chats screen: the fragment inflates the chats layout, acts as
 * its own ChatListView and gets a Moxy-managed ChatListPresenter. newInstance stores a group-chat
 * flag in the fragment arguments.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.messenger

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.fragments.chats.pages.BaseChatPageFragment
import moxy.ktx.moxyPresenter

class ChatListFragment : BaseChatPageFragment<ChatListPresenter, ChatListView>(),
    ChatListView {

    override val layoutRes: Int = R.layout.fragment_chats_page

    override val presenter: ChatListPresenter by moxyPresenter {
        ChatListPresenter()
    }

    override val mvpView: ChatListView = this

    /**
     * Reads the flag from the arguments and gives false when the arguments are absent or lack the
     * key.
     */
    private val isGroupChats: Boolean
        get(): Boolean {
            return arguments?.getBoolean(IS_GROUP, false) ?: false
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {

        private const val IS_GROUP = "ChatListFragment.IS_GROUP"

        /**
         * newInstance(true) puts true under IS_GROUP, so isGroupChats then reads true. The
         * fragment keeps its arguments when it is recreated.
         */
        fun newInstance(
            isGroupChats: Boolean = false
        ): ChatListFragment {

            return ChatListFragment().apply {
                arguments = bundleOf(
                    IS_GROUP to isGroupChats
                )
            }
        }
    }

}
