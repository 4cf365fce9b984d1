/*
 * Shows the stored device serial numbers in a list and lets the user add new ones. onViewCreated
 * attaches the adapter and asks the presenter to fill the list, and the add button passes
 * non-blank input to the presenter. The presenter answers through updateListId, which replaces the
 * adapter contents and scrolls to the last row. The presenter is created through MoxyKtxDelegate
 * under a fixed tag, so the same instance is reused when the fragment is re-created.
 */
package com.fenvevo.fenvevo2.ui.add_devise_id

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.adapter.DeviceIdAdapter
import com.fenvevo.fenvevo2.data_model.Device
import com.fenvevo.fenvevo2.ext.ui.hideKeyboard
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import moxy.ktx.MoxyKtxDelegate

class AddDeviceIdFragment :
    BaseMvpFragment<AddDeviceIdPresenter, AddDeviceIdView>(),
    AddDeviceIdView {

    override val presenter: AddDeviceIdPresenter by
        MoxyKtxDelegate(
            mvpDelegate,
            AddDeviceIdPresenter::class.java.name + ".presenter"
        ) { AddDeviceIdPresenter() }
    private val adapter: DeviceIdAdapter = DeviceIdAdapter()

    @get:LayoutRes
    override val layoutRes: Int
        get() = R.layout.fragment_add_devise

    override val mvpView: AddDeviceIdFragment
        get() = this

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rvListId).adapter = adapter
        presenter.initRvListId()
        view.findViewById<Button>(R.id.btnAdd).setOnClickListener {
            // Input that is empty or only whitespace is ignored; otherwise the text is passed on
            // as typed, without trimming, and only then is the field cleared and the keyboard
            // hidden.
            if (view.findViewById<EditText>(R.id.etId).text.toString().isNotBlank()) {
                presenter.onClickAdd(view.findViewById<EditText>(R.id.etId).text.toString())
                view.findViewById<EditText>(R.id.etId).text.clear()
                hideKeyboard()
            }
        }
    }

    override fun updateListId(listId: List<Device>) {
        adapter.updateId(listId.toMutableList())
        // The check avoids scrolling to position -1 on an empty list; with three devices it
        // scrolls to index 2, the row that onClickAdd appended.
        if (adapter.itemCount > 0) requireView().findViewById<RecyclerView>(R.id.rvListId)
            .smoothScrollToPosition(
                adapter.itemCount - 1
            )
    }

    override fun onSuccessAdd() {
    }
}
