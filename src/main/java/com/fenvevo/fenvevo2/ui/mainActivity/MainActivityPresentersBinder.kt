/*
 * Binds Moxy's presenter injection to MainActivity. The binder lists one presenter field named
 * presenter, creates a new MainActivityPresenter when Moxy asks for one, and writes it into
 * MainActivity.presenter by casting.
 */
package com.fenvevo.fenvevo2.ui.mainActivity

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `MainActivity$$PresentersBinder` : moxy.PresenterBinder<MainActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in MainActivity>> =
        mutableListOf(PresenterBinder())

    inner class PresenterBinder :
        PresenterField<MainActivity>("presenter", null, MainActivityPresenter::class.java) {

        override fun bind(activity: MainActivity, presenter: MvpPresenter<*>?) {
            // The cast throws ClassCastException if Moxy passes any other presenter type.
            activity.presenter = presenter as MainActivityPresenter
        }

        override fun providePresenter(activity: MainActivity): MvpPresenter<*> {
            return MainActivityPresenter()
        }

    }
}
