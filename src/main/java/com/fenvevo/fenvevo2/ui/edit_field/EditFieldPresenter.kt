/*
 * Edits one profile field picked by the ProfilePoint given at construction, and loads the country,
 * state or city choices for address fields. Choices come from a bundled JSON resource, parsed on
 * an IO thread and handled on the main thread. There the same ProfilePoint picks which list to
 * show, using the country and state ids of the stored user. View calls go through Moxy's view
 * state, so they are not lost while no view is attached.
 */
package com.fenvevo.fenvevo2.ui.edit_field

import com.google.gson.reflect.TypeToken
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.Address
import com.fenvevo.fenvevo2.data_model.Country
import com.fenvevo.fenvevo2.data_model.IdNameEntity
import com.fenvevo.fenvevo2.data_model.ProfilePoint
import com.fenvevo.fenvevo2.ext.data.mapper
import com.fenvevo.fenvevo2.ui.base.BasePresenterImpl
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import moxy.InjectViewState

@InjectViewState
class EditFieldPresenter(private val profilePoint: ProfilePoint?) : BasePresenterImpl<EditFieldView>() {

    /**
     * Bound to viewState so every view call is recorded by the Moxy state object rather than sent
     * to one view instance.
     */
    override val view: EditFieldView = viewState

    private fun getCountryId(): Long? = preferences.fenvevoUser?.address?.country?.id

    private fun getStateId(): Long? = preferences.fenvevoUser?.address?.state?.id

    /**
     * Does nothing when no user is stored in preferences or the profile point has no branch here.
     * Text fields use editableField; address fields use addressIdName, whose id and name may both
     * be null.
     */
    fun editField(editableField: String? = null, addressIdName: IdNameEntity? = null) = preferences.fenvevoUser?.let {
        when (profilePoint) {
            ProfilePoint.FULL_NAME -> updateMyProfileField("name", editableField)
            ProfilePoint.VEHICLE_NUMBER -> updateMyProfileField("vehicleNumber", editableField)

            // Builds a fresh Address holding only a country, so any earlier state and city are
            // dropped.
            ProfilePoint.COUNTRY -> updateMyProfileField("address", Address(
                    country = IdNameEntity(
                            id = addressIdName?.id,
                            name = addressIdName?.name
                    )
            ))

            // A new state clears the previously chosen city
            ProfilePoint.STATE -> updateMyProfileField("address", it.address?.copy(
                    city = null,
                    state = IdNameEntity(
                            id = addressIdName?.id,
                            name = addressIdName?.name
                    )
            ))

            // If the user has no address, copy yields null, and null is what gets passed on.
            ProfilePoint.CITY -> updateMyProfileField("address", it.address?.copy(
                    city = IdNameEntity(
                            id = addressIdName?.id,
                            name = addressIdName?.name
                    )
            ))

            else -> Unit
        }
    } ?: Unit

    fun selectedAddress(): Disposable =
            Single.fromCallable {
                // The TypeToken keeps the List<Country> element type past erasure so the mapper
                // can build Country objects.
                val type = object : TypeToken<List<Country>>() {}.type
                context.resources.openRawResource(R.raw.countries).bufferedReader().use { it.readText() }
                        .let { mapper.fromJson<List<Country>>(it, type) }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    this::onCountriesDataReceived,
                    this::onLoadError
            )

    private fun onCountriesDataReceived(countries: List<Country>) {
        when (profilePoint) {
            ProfilePoint.COUNTRY -> view.initRecyclerItems(countries)
            ProfilePoint.STATE -> findState(countries)
            ProfilePoint.CITY -> findCity(countries)
            else -> Unit
        }
        // Runs for every profile point, including those that show no list.
        view.hideProgressIndicator()
    }

    private fun findState(countries: List<Country>) {
        countries.find { it.id == getCountryId() }?.states?.let { view.initRecyclerItems(it) }
    }

    private fun findCity(countries: List<Country>) {
        countries.find { it.id == getCountryId() }?.let { country ->
            country.states?.let { states ->
                val state = states.find { it.id == getStateId() }
                // If either the user's country or state id finds no match, the list is left
                // unchanged.
                state?.cities?.let { view.initRecyclerItems(it) }
            }
        }
    }

    /**
     * Hides the progress indicator here as well, so a failed load does not leave it showing.
     */
    private fun onLoadError(throwable: Throwable) = with(view) {
        hideProgressIndicator()
        showMessage(R.string.error_synchronization_title)
    }
}
