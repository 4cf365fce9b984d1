/*
 * Runnable singleton that replaces the shared DevicesFragment.alertDialog with a new
 * non-cancelable "Connection" dialog built on DashboardFragment.mActivity, then keeps calling show
 * until the dialog reports itself showing.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.app.AlertDialog
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragment

internal object DashboardFragmentAttachAlert : Runnable {

    override fun run() {
        // The old dialog is dismissed only if it is showing and the activity is not destroyed, and
        // this happens before the field is overwritten.
        if (DevicesFragment.alertDialog != null && DevicesFragment.alertDialog!!.isShowing && !DashboardFragment.mActivity.isDestroyed) {
            DevicesFragment.alertDialog!!.dismiss()
        }

        val builder = AlertDialog.Builder(DashboardFragment.mActivity)
        builder.setTitle("Connection")
                .setMessage("Connection,  please wait...")
                .setCancelable(false)
        DevicesFragment.alertDialog = builder.create()
        DevicesFragment.alertDialog!!.show()

        // Keep requesting the dialog until it is actually displayed
        while (!DevicesFragment.alertDialog!!.isShowing) {
            DevicesFragment.alertDialog!!.show()
        }
    }
}
