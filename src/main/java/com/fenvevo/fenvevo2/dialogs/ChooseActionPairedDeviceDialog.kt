/*
 * Shows a title-less dialog anchored to the bottom of the screen with actions for a paired device,
 * and passes each choice to the listener given at construction. onCreateDialog builds only the
 * window shell, with an empty wrap-content layout. onCreateView then inflates the buttons.
 * isConnect decides whether the settings button shows and whether the second button disconnects or
 * connects. Every action button dismisses the dialog before it calls the listener.
 */
package com.fenvevo.fenvevo2.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App

class ChooseActionPairedDeviceDialog(
    private val listener: ChooseActionDeviceListener,
    private val isConnect: Boolean
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is built.
        val dialog = Dialog(activity!!, R.style.MyDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // SOFT_INPUT_ADJUST_NOTHING stops the window from being resized or moved when a keyboard
        // opens.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        dialog.window!!.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

        val relativeLayout = RelativeLayout(activity)
        val rlp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        relativeLayout.layoutParams = rlp
        dialog.setContentView(relativeLayout)

        // Set after setContentView so the window is sized to its content rather than the theme's
        // default width.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_choose_action_paired_device, container, false)

        if (isConnect) {
            view.findViewById<Button>(R.id.settingsBtn).setOnClickListener {
                dismiss()
                listener.onSettingsClick()
            }
            view.findViewById<Button>(R.id.disconnectBtn).setOnClickListener {
                dismiss()
                listener.onDisconnectClick()
            }
        } else {
            view.findViewById<Button>(R.id.settingsBtn).visibility = View.GONE
            view.findViewById<Button>(R.id.disconnectBtn).text = App.context.getString(R.string.connect_to_device)
            view.findViewById<Button>(R.id.disconnectBtn).setOnClickListener {
                dismiss()
                listener.onConnectClick()
            }
        }

        // Forget is offered in both states.
        view.findViewById<Button>(R.id.forgetBtn).setOnClickListener {
            dismiss()
            listener.onForgetClick()
        }


        // Cancel only dismisses and never notifies the listener.
        view.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }


        return view
    }






    /**
     * onConnectClick is reached only when isConnect is false, and onSettingsClick and
     * onDisconnectClick only when it is true.
     */
    interface ChooseActionDeviceListener {
        fun onConnectClick()
        fun onSettingsClick()
        fun onDisconnectClick()
        fun onForgetClick()
    }
}
