/*
 * Tells Moxy which view state backs the presenter: each getViewState call returns a new
 * DevicesFragmentView$$State.
 */
package com.fenvevo.fenvevo2.fragments.devicesFragment;

import moxy.MvpView;
import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class DevicesFragmentPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new DevicesFragmentView$$State();
    }
}
