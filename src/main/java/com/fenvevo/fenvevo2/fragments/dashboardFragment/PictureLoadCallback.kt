/*
 * Reports the progress and result of uploading one picture to the shared device, driving a
 * progress dialog on the dashboard's activity. Every UI change is posted through runOnUiThread, so
 * these methods can be called from a non-UI thread. On completion the dialog is dismissed. A
 * non-zero errCode then shows an error alert. Zero marks the picture as synchronized and current,
 * rereads the device settings, turns the screen on, and refreshes the dashboard with a toast.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.intefaces.PictureLoaderInterface
import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener
import com.fenvevo.fenvevo2.category.CategoryPicture
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment.Companion.device
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment.Companion.mActivity
import com.fenvevo.fenvevo2.utils.Logger
import kotlin.jvm.internal.Ref

/**
 * progressPictureID is a Ref.IntRef, so completion reads whatever value it holds at that moment,
 * not the value it held at construction. Either progress view may be null, which turns progress
 * reporting off.
 */
class PictureLoadCallback (val fragment: DashboardFragment,
                                    val progressBar : ProgressBar?,
                                    val progressText : TextView?,
                                    val progressPictureName : String,
                                    val progressDialog : AlertDialog,
                                    val progressPictureID : Ref.IntRef,
                                    val picture: CategoryPicture
)  : PictureLoaderInterface {

    override fun progressLoading(percent: Int) {
        if( progressBar != null && progressText != null ) {
            mActivity.runOnUiThread {
                // For a picture named Sunset at 42, the text becomes "Sunset", a newline, then
                // "loading : 42%".
                progressText.text = "$progressPictureName\nloading : $percent%"
                progressBar.progress = percent
            }
        }
    }

    override fun loadingCompleted(errCode: Int) {
        mActivity.runOnUiThread {
            // Dismissing is skipped once the activity is destroyed, so the dialog's window is not
            // touched after its activity is gone.
            if (! mActivity.isDestroyed) {
                progressDialog.dismiss()
            }
        }
        if(errCode != 0) {
            mActivity.runOnUiThread {
                val builder = AlertDialog.Builder(mActivity)
                builder.setTitle("Error").setMessage ("An error occured during of picture loading.")
                    .setCancelable(false)
                    .setPositiveButton("OK"
                    ) { dialog, _ -> device.rxReconnectDevice(); dialog.cancel() }
                val alert = builder.create()
                if (! mActivity.isDestroyed) {
                    alert.show()
                }
            }
        } else {
            // These device calls run on the calling thread, not the UI thread. Marking the picture
            // synchronized happens before it is made current.
            device.addToSynchronized(progressPictureID.element)
            device.setCurrentPicture(progressPictureID.element)
            fragment.presenter.readDeviceSettings()
            device.turnRxScreenOn(object : TurnOffOnListener {
                override fun endTurn() {
                }
            })

            mActivity.runOnUiThread {
                fragment.updateData()
                App.viewToast(mActivity, "\"${picture.getName()}\" ${mActivity.getString(R.string.uploaded)}")
            }
            // Logs whether the synchronized set really contains the ID after the update, as a
            // check on addToSynchronized.
            Logger.w("Loading completed ${progressPictureID.element} is sync:${device.getSynchronizedPictures().isInSynchronized(progressPictureID.element) }" )
        }
    }
}
