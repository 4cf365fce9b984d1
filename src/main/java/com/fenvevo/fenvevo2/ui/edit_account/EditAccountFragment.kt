/*
 * Account-settings screen that lists every ProfilePoint in a RecyclerView, lets the user pick a
 * new avatar after a camera and storage permission check, and shows confirmation dialogs for
 * deleting the account or logging in again. User actions are forwarded to EditAccountPresenter,
 * which calls back through the EditAccountView methods to redraw the avatar, refresh the list or
 * open a dialog. The presenter receives the fragment and activity references only at the end of
 * onViewCreated, and activity results are offered to it first.
 */
package com.fenvevo.fenvevo2.ui.edit_account

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.adapter.SettingsAccountAdapter
import com.fenvevo.fenvevo2.data_model.ProfilePoint
import com.fenvevo.fenvevo2.ext.ui.load
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import gun0912.tedbottompicker.TedBottomPicker
import moxy.ktx.moxyPresenter

class EditAccountFragment : BaseMvpFragment<EditAccountPresenter, EditAccountView>(), EditAccountView {

    override val layoutRes = R.layout.fragment_edit_account

    private lateinit var adapter: SettingsAccountAdapter

    override val mvpView = this

    override val presenter: EditAccountPresenter by moxyPresenter { EditAccountPresenter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each ProfilePoint value becomes one row, and row clicks go straight to
        // presenter.onItemClick.
        adapter = SettingsAccountAdapter(ProfilePoint.values().toList(), presenter::onItemClick)
        view.findViewById<RecyclerView>(R.id.rvSettings).adapter = adapter

        val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
        ivAvatar.setOnClickListener {
            pick(ivAvatar)
        }

        // The presenter gets these references only here, so any presenter code that uses them
        // depends on onViewCreated having run.
        presenter.fragment = this
        presenter.activity = requireActivity()
    }

    /**
     * The bottom picker opens only after both permissions are granted, and the chosen uri is
     * handed to presenter.changeAvatar.
     */
    private fun pick(image: ImageView) {
        TedPermission.with(requireActivity())
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    TedBottomPicker.with(requireActivity())
                        .show { uri ->
                            presenter.changeAvatar(uri)
                        }
                }

                override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                }
            })
            .setPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .check()
    }

    /**
     * The image is loaded circle-cropped into the avatar view, with the placeholder drawable shown
     * until it arrives.
     */
    override fun showUserAvatar(image: Any) {
        requireView().findViewById<ImageView>(R.id.ivAvatar).load(image, placeholder = R.drawable.ic_device_smile_background_circle_black, requestOptions = RequestOptions.circleCropTransform())
    }

    override fun showDeleteAccountDialog(@StringRes descriptionRes: Int) {
        // With a non-null root, inflate attaches the layout to this new ConstraintLayout and
        // returns that wrapper, which becomes the dialog's view.
        val view = layoutInflater.inflate(R.layout.dialog_delete_account, ConstraintLayout(activity))
        val dialog = AlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setView(view)
            .create()

        view.findViewById<TextView>(R.id.tvDescription)?.setText(descriptionRes)

        // OK starts full account removal and then closes the dialog; Cancel, or back since the
        // dialog is cancelable, only closes it.
        view.findViewById<Button>(R.id.btnOk)?.setOnClickListener {
            presenter.fullRemoveAccount()
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Reuses the delete-account layout with a fixed login-again message, and OK asks the presenter
     * to start re-authentication.
     */
    override fun showReAuthenticate() {
        val view = layoutInflater.inflate(R.layout.dialog_delete_account, ConstraintLayout(activity))
        val dialog = AlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setView(view)
            .create()

        view.findViewById<TextView>(R.id.tvDescription)?.setText(R.string.please_login_again)

        view.findViewById<Button>(R.id.btnOk)?.setOnClickListener {
            presenter.showReAuthenticate()
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun updateUI() {
        // Rebinds every row from the same ProfilePoint list.
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter gets the result first, and only results it does not handle reach the
        // default fragment handling.
        if (!presenter.isSocialActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
