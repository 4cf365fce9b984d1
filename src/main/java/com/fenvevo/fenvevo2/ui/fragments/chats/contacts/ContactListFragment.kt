/*
 * Shows the contacts page of the chats screen: the fragment inflates the contacts layout, acts as
 * its own ContactListView and gets a Moxy-managed ContactListPresenter.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.contacts

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.fragments.chats.pages.BaseChatPageFragment
import moxy.ktx.moxyPresenter

class ContactListFragment : BaseChatPageFragment<ContactListPresenter, ContactListView>(),
    ContactListView {

    override val layoutRes: Int = R.layout.fragment_contacts_page

    override val presenter: ContactListPresenter by moxyPresenter {
        ContactListPresenter()
    }

    override val mvpView: ContactListView = this
}
