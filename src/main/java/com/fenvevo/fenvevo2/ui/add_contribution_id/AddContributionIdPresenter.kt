/*
 * Checks a contribution before looking it up. With no contribution ID, name, email and phone are
 * all required. With an ID, any one of them is enough, so ID "42" plus only an email passes. Input
 * that passes goes to findContributionModel. Success closes the screen, and failure shows the
 * error's message.
 */
package com.fenvevo.fenvevo2.ui.add_contribution_id

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.ContributionEntity
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl

import moxy.InjectViewState

@InjectViewState
class AddContributionIdPresenter : BasePresenterImpl<AddContributionIdView>()
{
	/**
	 * Messages go through Moxy's viewState rather than a fragment directly, so a message sent
	 * while no view is attached is queued, not lost.
	 */
	override val view: AddContributionIdView? = viewState


	fun onClickAdd(contributionEntity: ContributionEntity)
	{
		if (contributionEntity.contributionId.isNullOrEmpty()) {
			if (contributionEntity.name.isNullOrEmpty() || contributionEntity.email.isNullOrEmpty()  || contributionEntity.phoneNumber.isNullOrEmpty()) {
				view?.showMessage(R.string.fill_out_all_fields);return
			}
		}else{
			if (contributionEntity.name.isNullOrEmpty() && contributionEntity.email.isNullOrEmpty()  && contributionEntity.phoneNumber.isNullOrEmpty()) {
				view?.showMessage(R.string.fill_any_one_field);return
			}
		}

		firestoreManager.findContributionModel(contributionEntity, {
			navigator.closeView()
		}, {
			view?.showMessage(it.message)
		})
	}
}
