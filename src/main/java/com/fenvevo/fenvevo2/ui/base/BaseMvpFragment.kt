/*
 * Base fragment for MVP screens, the fragment counterpart of the activity base. onCreateView gives
 * the presenter this fragment's navigator and builds a root holding the layoutRes content plus a
 * full-size, clickable overlay with a centred ProgressBar. showProgressIndicator and
 * hideProgressIndicator switch the overlay and the bar together, so touches are blocked while
 * loading. The back button is wired in onViewCreated, and the keyboard is hidden when the view is
 * destroyed. Toasts are built through the host activity, so they need the fragment to be attached.
 */
package com.fenvevo.fenvevo2.ui.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ext.ui.hideKeyboard
import com.fenvevo.fenvevo2.ui.navigation.FragmentViewNavigator
import moxy.MvpAppCompatFragment

abstract class BaseMvpFragment<P : BasePresenter<V>, V : BaseView> : MvpAppCompatFragment(), BaseView {

    /**
     * Both progress views are assigned in onCreateView, so progress calls before the view exists
     * throw.
     */
    protected lateinit var progressBar: ProgressBar
    protected lateinit var layoutProgressBar: FrameLayout

    override fun closeKeyboard() {
        hideKeyboard()
    }

    override fun showMessage(text: String?) {
        this.viewCustomToast(text ?: "")
    }

    override fun showMessage(textId: Int) {
        this.viewCustomToast(textId)
    }

    protected abstract val presenter: P
    protected abstract val mvpView: V
    abstract val layoutRes: Int

    /**
     * Lazy, so one navigator is kept for the fragment's lifetime and reused each time its view is
     * recreated.
     */
    val navigator: FragmentViewNavigator by lazy { FragmentViewNavigator(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View {
        // Reassigned on every view creation, which is harmless because the lazy navigator is
        // always the same instance.
        presenter.navigator = navigator
        return createContentView(inflater)
    }

    private fun createContentView(inflater: LayoutInflater): FrameLayout {
        val layout = FrameLayout(inflater.context)
        layout.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        if (layoutRes != 0) {
            inflater.inflate(layoutRes, layout)
        }

        //Добавить контейнер для прогрессбара
        layoutProgressBar = FrameLayout(requireContext())
        // A clickable overlay consumes touches, so the content underneath cannot be tapped while
        // progress is shown.
        layoutProgressBar.isClickable = true
        layoutProgressBar.visibility = View.GONE
        // Reusing the root's MATCH_PARENT params makes the overlay cover the whole root, and
        // adding it last puts it above the content.
        layout.addView(layoutProgressBar, layout.layoutParams)

        progressBar = addProgressBar(layoutProgressBar)

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The click is routed to the activity's onBackPressed, so it follows the same back-stack
        // handling as the system back key.
        super.onViewCreated(view, savedInstanceState)
        //Добавить обработчик кнопки в тулбаре
        view.findViewById<ImageView>(R.id.ivBackBtn)?.setOnClickListener { requireActivity().onBackPressed() }
    }

    private fun addProgressBar(layout: FrameLayout): ProgressBar {
        val progressBar = ProgressBar(layout.context)
        progressBar.visibility = View.INVISIBLE

        val size = progressBar.resources.getDimension(R.dimen.progress_bar_size).toInt()

        val lp = FrameLayout.LayoutParams(size, size)
        lp.gravity = Gravity.CENTER
        layout.addView(progressBar, lp)

        return progressBar
    }

    override fun onDestroyView() {
        // The keyboard is hidden through the activity while the view still exists. This is skipped
        // if the fragment is already detached.
        activity?.let { it.hideKeyboard() }
        super.onDestroyView()
    }

    override fun showProgressIndicator() {
        // The overlay and the bar are shown together, and hideProgressIndicator reverses both.
        layoutProgressBar.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressIndicator() {
        progressBar.visibility = View.GONE
        layoutProgressBar.visibility = View.GONE
    }

    override fun runOnUiThread(action: Runnable) {
        // Does nothing when the fragment has no activity.
        activity?.runOnUiThread(action)
    }

    fun viewCustomToast(toastMessage: Int) {
        viewCustomToast(getString(toastMessage))
    }

    fun viewCustomToast(toastMessage: String) {

        // The container is looked up in the activity's layout, not in the fragment's view.
        val v: View = layoutInflater.inflate(R.layout.custom_toast, requireActivity().findViewById(R.id.custom_toast_container))
        val text: TextView = v.findViewById(R.id.text)
        text.text = toastMessage

        // requireActivity throws if the fragment is detached.
        val toast = Toast(requireActivity())
        toast.setGravity(Gravity.TOP or Gravity.START or Gravity.END, 0, 0)
        toast.duration = if (toastMessage.length > 30) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        toast.view = v
        toast.show()
    }
}
