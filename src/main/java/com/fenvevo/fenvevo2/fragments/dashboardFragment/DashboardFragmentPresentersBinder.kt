/*
 * Supplies Moxy with the single presenter field of a DashboardFragment, tagged "presenter". When
 * Moxy asks, the field creates a new DashboardFragmentPresenter and then stores it in the
 * fragment's presenter property. The fragment argument of providePresenter is not used.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `DashboardFragment$$PresentersBinder` : moxy.PresenterBinder<DashboardFragment>() {
    override fun getPresenterFields(): List<PresenterField<in DashboardFragment>> {
        val presenterFields = ArrayList<PresenterField<in DashboardFragment>>(1)
        presenterFields.add(PresenterBinder())
        return presenterFields
    }

    inner class PresenterBinder : PresenterField<DashboardFragment>("presenter", null, DashboardFragmentPresenter::class.java) {

        override fun bind(delegated: DashboardFragment, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException for any other presenter type. providePresenter
            // below only ever creates DashboardFragmentPresenter.
            delegated.presenter = presenter as DashboardFragmentPresenter
        }

        override fun providePresenter(fragment: DashboardFragment): MvpPresenter<*> {
            return DashboardFragmentPresenter()
        }
    }
}
