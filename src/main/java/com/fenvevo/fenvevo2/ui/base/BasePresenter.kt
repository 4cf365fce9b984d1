/*
 * Presenter contract; the base activity and fragment assign its navigator during view setup.
 */
package com.fenvevo.fenvevo2.ui.base

import com.fenvevo.fenvevo2.ui.navigation.ViewNavigator

interface BasePresenter<V : BaseView> {

    val view: V?

    var navigator: ViewNavigator

}
