/*
 * Turns the add-contribution form into a ContributionEntity when the save button is tapped and
 * passes it to the presenter. The fragment does no checking itself: the presenter decides whether
 * the input is enough and what happens next. Moxy creates the presenter through the moxyPresenter
 * delegate.
 */
package com.fenvevo.fenvevo2.ui.add_contribution_id

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.ContributionEntity
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment

import moxy.ktx.moxyPresenter

class AddContributionIdFragment : BaseMvpFragment<AddContributionIdPresenter, AddContributionIdView>(),
    AddContributionIdView {

    override val layoutRes: Int = R.layout.fragment_add_contribution

    override val presenter: AddContributionIdPresenter by moxyPresenter { AddContributionIdPresenter() }

    override val mvpView: AddContributionIdFragment
        get() = this

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btSaveContribution).setOnClickListener {

            // The four fields are read only at click time and are not trimmed. An empty field
            // gives an empty string, which the presenter treats as missing.
            val contributionId = requireView().findViewById<EditText>(R.id.etNumberContributionId).text.toString()
            val name = requireView().findViewById<EditText>(R.id.etShippingName).text.toString()
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
            val phoneNumber = requireView().findViewById<EditText>(R.id.etPhone).text.toString()

            val contribution = ContributionEntity(contributionId, name, email, phoneNumber)

            presenter.onClickAdd(contribution)
        }
    }

}
