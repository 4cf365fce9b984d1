/*
 * Base presenter for chat pages; its search hook ignores the query unless a subclass overrides it.
 */
package com.fenvevo.fenvevo2.ui.fragments.chats.pages

import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl

abstract class BaseChaPagePresenter<V : BaseChatPageView> : BasePresenterImpl<V>() {

    open fun onQueryTextChange(newText: String?) = Unit
}
