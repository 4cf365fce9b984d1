/*
 * Moxy view-state for MainActivityView; with no view commands, it has nothing to queue or replay.
 */
package com.fenvevo.fenvevo2.ui.mainActivity

import moxy.viewstate.MvpViewState

class `MainActivityView$$State` : MvpViewState<MainActivityView>(), MainActivityView
