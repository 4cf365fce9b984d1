/*
 * Lets the user edit one profile field, chosen by a ProfilePoint passed as JSON in the fragment
 * arguments and also handed to EditFieldPresenter. Country, state and city switch to a list page
 * and call presenter.selectedAddress(), and a clicked list row goes back as an IdNameEntity. Full
 * name and vehicle number show a text box prefilled from the stored user and send the typed text
 * on save.
 */
package com.fenvevo.fenvevo2.ui.edit_field

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.BaseModels
import com.fenvevo.fenvevo2.data_model.IdNameEntity
import com.fenvevo.fenvevo2.data_model.ProfilePoint
import com.fenvevo.fenvevo2.data_model.ProfilePoint.Companion.getUserFieldValue
import com.fenvevo.fenvevo2.data_model.preferences.Preferences
import com.fenvevo.fenvevo2.di.PreferencesProvider
import com.fenvevo.fenvevo2.ext.data.mapper
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import com.fenvevo.fenvevo2.ui.base.EditFieldAdapter

import moxy.ktx.moxyPresenter

class EditFieldFragment : BaseMvpFragment<EditFieldPresenter, EditFieldView>(), EditFieldView {

    override val mvpView: EditFieldView = this
    override val layoutRes = R.layout.fragment_edit_field

    private val preferences: Preferences by PreferencesProvider()

    /**
     * moxyPresenter creates the presenter on first use and keeps it across configuration changes,
     * so the ProfilePoint is read for it only at that creation.
     */
    protected override val presenter: EditFieldPresenter by moxyPresenter {
        EditFieldPresenter(profilePoint)
    }

    private val editFieldAdapter = EditFieldAdapter()

    /**
     * The value is parsed again from the argument JSON on every access; when arguments are
     * missing, an empty string is passed to the mapper.
     */
    private val profilePoint: ProfilePoint?
        get() = mapper.fromJson(arguments?.getString(ITEM_NAME) ?: "", object : TypeToken<ProfilePoint>() {}.type)

    companion object {

        // These are child indices of viewFlipper; EDIT_FIELD_IN_LIST (1) is the list page used for
        // address fields.
        val EDIT_FIELD = 0
        val EDIT_FIELD_IN_LIST = 1
        val EDIT_CONTRIBUTION = 2

        private const val ITEM_NAME = "EditFieldFragment.ITEM_NAME"

        // onViewCreated handles only COUNTRY, STATE, CITY, FULL_NAME and VEHICLE_NUMBER, and
        // throws for any other point passed here.
        fun newInstance(item: ProfilePoint): EditFieldFragment = EditFieldFragment().apply {
            arguments = bundleOf(
                    ITEM_NAME to mapper.toJson(item)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument does not parse to a ProfilePoint, nothing is set up.
        profilePoint?.let { profilePoint ->
            requireView().findViewById<TextView>(R.id.tvTitle).setText(profilePoint.titleResId)
            when (profilePoint) {
                ProfilePoint.COUNTRY, ProfilePoint.STATE, ProfilePoint.CITY -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = EDIT_FIELD_IN_LIST
                    presenter.selectedAddress()
                }
                ProfilePoint.FULL_NAME, ProfilePoint.VEHICLE_NUMBER -> {
                    requireView().findViewById<TextView>(R.id.tvHintName).setText(profilePoint.pointInListResId)
                    requireView().findViewById<EditText>(R.id.etName).setText(profilePoint
                            .getUserFieldValue(preferences.fenvevoUser))
                    requireView().findViewById<View>(R.id.btSave).setOnClickListener {
                        presenter.editField(requireView().findViewById<EditText>(R.id.etName).text.toString())
                    }
                    // This forces plain text input, overriding whatever the layout declares.
                    requireView().findViewById<EditText>(R.id.etName).inputType = InputType.TYPE_CLASS_TEXT
                }
                else -> throw IllegalStateException("Unexpected value: $profilePoint")
            }
        }
    }

    override fun initRecyclerItems(items: List<BaseModels>) {
        editFieldAdapter.apply {
            requireView().findViewById<View>(R.id.cardView).visibility = View.VISIBLE
            setItems(items)
            // A row click passes null for the text plus the row's id and name, so the presenter
            // receives the choice as an IdNameEntity.
            setOnItemClickListener { model, _, _ ->
                presenter.editField(null, IdNameEntity(model.id, model.name))
            }
        }.also {
            // The adapter is attached and the list shown only after the items and click listener
            // are set; repeated calls reuse the same adapter instance.
            requireView().findViewById<RecyclerView>(R.id.rvField).apply {
                adapter = editFieldAdapter
                visibility = View.VISIBLE
            }
        }
    }
}
