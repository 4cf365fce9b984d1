/*
 * Renders the account screen in one of two modes chosen by a ViewFlipper: a guest mode with login,
 * registration and social sign-in buttons, or a signed-in mode with the user's name, account id,
 * vehicle number and lists of devices and contributions. The Moxy presenter drives it through the
 * MyAccountView methods initUnauthorized, initUser and showUserAvatar, and clicks go back either
 * to the presenter or to the navigator. onViewCreated attaches both list adapters, gives the
 * presenter a reference to this fragment, and registers an app bar offset listener and a clipboard
 * listener; onDestroyView removes the clipboard listener. As the app bar collapses, the top bar
 * shrinks, and the header views swap at the fully expanded and fully collapsed positions.
 */
package com.fenvevo.fenvevo2.ui.my_account

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.adapter.ContributionIdAdapter
import com.fenvevo.fenvevo2.adapter.DeviceIdAdapter
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.ext.ui.load
import com.fenvevo.fenvevo2.ext.ui.toast
import com.fenvevo.fenvevo2.ui.base.BaseMvpFragment
import moxy.ktx.moxyPresenter

class MyAccountFragment : BaseMvpFragment<MyAccountPresenter, MyAccountView>(), MyAccountView {

    override val layoutRes = R.layout.fragment_my_account

    /**
     * The Moxy delegate creates and supplies the presenter, so it is not built in onViewCreated.
     */
    override val presenter by moxyPresenter { MyAccountPresenter() }
    override val mvpView = this

    /**
     * Delete clicks in both lists are passed to the presenter as function references, so the
     * adapters only report which item was tapped.
     */
    private val devicesAdapter: DeviceIdAdapter by lazy { DeviceIdAdapter(presenter::onDeleteDeviceClick) }
    private val contributionIdAdapter: ContributionIdAdapter by lazy { ContributionIdAdapter(presenter::onDeleteContributionClick) }

    /**
     * Lazy because requireActivity throws before the fragment is attached; the first use happens
     * in onViewCreated.
     */
    internal val clipboard: ClipboardManager by lazy { requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }

    /**
     * Kept in a field so that onDestroyView removes the same instance that onViewCreated added.
     */
    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        toast(R.string.copied_to_clipboard)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvAccountFields).adapter = devicesAdapter
        requireView().findViewById<RecyclerView>(R.id.rvContributionFields).adapter = contributionIdAdapter
        // Besides the Moxy view binding, the presenter also gets a direct reference to this
        // fragment here.
        presenter.fragment = this
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                onOffsetChangeCalculate(verticalOffset)
            }
        )

        // Added for every new view and paired with the removal in onDestroyView, so a recreated
        // view never ends up with two listeners.
        clipboard.addPrimaryClipChangedListener(clipChangedListener)
    }

    override fun onDestroyView() {
        // Removed before super so the listener cannot fire a toast after the view is gone.
        clipboard.removePrimaryClipChangedListener(clipChangedListener)
        super.onDestroyView()
    }

    // Shrinks the top bar while the app bar collapses and swaps the header views at both ends
    private fun onOffsetChangeCalculate(verticalOffset: Int) {
        // AppBarLayout reports 0 when fully expanded and negative values as it collapses, so the
        // absolute value is the distance collapsed in pixels.
        val range = Math.abs(verticalOffset)
        val topBarHeight = resources.getDimension(R.dimen.top_bar_height).toInt()
        val topBarHeightMin = resources.getDimension(R.dimen.top_bar_height_min).toInt()
        when {
            range == 0 -> {
                requireView().findViewById<TextView>(R.id.tvWelcome).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvWelcomeSecond).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTitleToolbar).visibility = View.VISIBLE

                setTopBarHeight(topBarHeight)
            }
            // The bar counts as fully collapsed when the distance equals the header height; if
            // that view is absent, the safe call yields null and the check fails.
            range == requireView().findViewById<ConstraintLayout>(R.id.clAppBarLayoutTOp)?.height -> {
                requireView().findViewById<TextView>(R.id.tvWelcome).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvWelcomeSecond).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tvTitleToolbar).visibility = View.INVISIBLE

                setTopBarHeight(topBarHeightMin)
            }
            // Reached only for partial offsets because 0 is handled above. For example, with a top
            // bar height of 120 and a range of 40, the new height is 80.
            range != 0 -> {
                setTopBarHeight(topBarHeight - range)
            }
        }
    }

    // Only a new height is set: new layout params lay the app bar out again, and each layout
    // reports the offset again.
    private fun setTopBarHeight(height: Int) {
        val vTop = requireView().findViewById<View>(R.id.vTop)
        if (vTop.layoutParams.height != height) vTop.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, height)
    }

    /**
     * Called from both init methods; setOnClickListener replaces any earlier listener, so repeated
     * calls do not stack handlers.
     */
    private fun initTopControllers() {
        requireView().findViewById<ImageView>(R.id.ivEditSettings).setOnClickListener {
            navigator.showEditAccountFragment()
        }

        requireView().findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            presenter.logout()
        }
    }

    override fun initUnauthorized() {
        // The flipper child index must match the order of children in the layout; see the
        // constants below.
        requireView().findViewById<ViewFlipper>(R.id.flipper).displayedChild = UNAUTHORIZED
        requireView().findViewById<TextView>(R.id.tvWelcome).setText(R.string.welcome)
        requireView().findViewById<TextView>(R.id.tvWelcomeSecond).setText(R.string.welcome)

        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            navigator.showChooseLoginType(true, true)
        }

        requireView().findViewById<Button>(R.id.btnRegistration).setOnClickListener {
            navigator.showChooseLoginType(false, true)
        }

        requireView().findViewById<Button>(R.id.ivFacebook).setOnClickListener {
            presenter.facebookClick()
        }

        initTopControllers()

        // The edit icon gets a click listener above but is hidden for guests, along with the
        // actions row.
        requireView().findViewById<ImageView>(R.id.ivEditSettings).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llActions).visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.ivDeviceSmile).load(
            "",
            requestOptions = RequestOptions.circleCropTransform(),
            placeholder = R.drawable.ic_device_smile_background_circle_black
        )

        // Expanding the app bar fires the offset listener with 0, which restores the full header
        // views and height.
        resetScroll()
    }

    override fun initUser(fenvevoUser: FenvevoUser) {
        requireView().findViewById<ViewFlipper>(R.id.flipper).displayedChild = AUTHORIZED

        // The avatar loads 100 ms later on the current thread's looper; a null photoUrl leaves the
        // current image in place.
        Handler().postDelayed({
            fenvevoUser.photoUrl?.let {
                showUserAvatar(it)
            }
        }, 100)

        // The expanded header shows the name or login, and the collapsed header shows the name;
        // null values become empty text.
        requireView().findViewById<TextView>(R.id.tvWelcome).text = fenvevoUser.nameOrLogin ?: ""
        requireView().findViewById<TextView>(R.id.tvWelcomeSecond).text = fenvevoUser.name ?: ""
        requireView().findViewById<TextView>(R.id.tvName).text =
            getString(R.string.full_name_with_param, fenvevoUser.name ?: "")
        requireView().findViewById<TextView>(R.id.tvAccountId).text =
            getString(R.string.account_id, fenvevoUser.login ?: "")

        // Copies the login under the label "accountId" only when accountId has a value. The
        // clipboard listener then shows the copied toast.
        requireView().findViewById<TextView>(R.id.tvAccountId).setOnClickListener {
            if (fenvevoUser.accountId.isNullOrEmpty()) return@setOnClickListener
            val clip: ClipData = ClipData.newPlainText("accountId", fenvevoUser.login)
            clipboard.setPrimaryClip(clip)
        }
        requireView().findViewById<TextView>(R.id.tvNumber).text =
            getString(R.string.vehicle_number_with_param, fenvevoUser.vehicleNumber ?: "")

        // Both lists are refreshed from the user object each time the presenter calls initUser.
        devicesAdapter.updateId(fenvevoUser.devices)
        contributionIdAdapter.updateId(fenvevoUser.contributions)

        requireView().findViewById<TextView>(R.id.tvSerialNumber).setOnClickListener {
            presenter.onSerialNumberClick()
        }

        requireView().findViewById<TextView>(R.id.tvContributionID).setOnClickListener {
            presenter.onAddContributionIdClick()
        }

        // Runs after the flipper switch, so the edit and logout controls are rebound for the
        // signed-in mode.
        initTopControllers()

        requireView().findViewById<ImageView>(R.id.ivEditSettings).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llActions).visibility = View.VISIBLE
    }

    override fun showUserAvatar(url: String) {
        // Uses view?. instead of requireView because the delayed call from initUser may arrive
        // after the view is destroyed, and this way it does nothing instead of throwing.
        view?.findViewById<ImageView>(R.id.ivDeviceSmile)?.load(
            url,
            requestOptions = RequestOptions.circleCropTransform(),
            placeholder = R.drawable.ic_device_smile_background_circle_black
        )
    }

    private fun resetScroll() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter sees each result first; if it claims the result as a social sign-in
        // result, super is skipped.
        if (presenter.isSocialActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * These are ViewFlipper child indexes: 0 is the guest layout and 1 is the signed-in layout.
     */
    companion object {
        val UNAUTHORIZED = 0
        val AUTHORIZED = 1
    }
}
