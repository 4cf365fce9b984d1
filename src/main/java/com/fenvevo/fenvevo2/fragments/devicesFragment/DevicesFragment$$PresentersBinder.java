/*
 * Supplies DevicesFragment with its presenter under the Moxy framework. It lists one field binder,
 * which creates a DevicesFragmentPresenter on demand and writes the instance Moxy hands back into
 * the fragment's presenter field.
 */
package com.fenvevo.fenvevo2.fragments.devicesFragment;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.presenter.PresenterField;

public class DevicesFragment$$PresentersBinder extends moxy.PresenterBinder<DevicesFragment> {

    @Override
    public List<PresenterField<? super DevicesFragment>> getPresenterFields() {
        List<PresenterField<? super DevicesFragment>> presenters = new ArrayList<>(1);
        presenters.add(new PresenterBinder());
        return presenters;
    }


    public class PresenterBinder extends PresenterField<DevicesFragment> {
        public PresenterBinder() {
            super("presenter", null, DevicesFragmentPresenter.class);
        }

        @Override
        public void bind(DevicesFragment target, MvpPresenter presenter) {
            // The cast relies on Moxy passing an instance of the class registered in the
            // constructor.
            target.presenter = (DevicesFragmentPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(DevicesFragment target) {
            return new DevicesFragmentPresenter();
        }
    }
}
