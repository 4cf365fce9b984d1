/*
 * Base fragment that wraps each screen's layout in a FrameLayout topped by a hidden,
 * touch-blocking overlay holding a centered progress bar. Subclasses supply layoutRes and get a
 * lazy navigator, optional back-press handling that can pop it, and keyboard hiding when the view
 * is destroyed. layoutProgressBar and progressBar are assigned only in onCreateView, so reading
 * them earlier throws.
 */
package com.fenvevo.fenvevo2.ui.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ext.ui.hideKeyboard
import com.fenvevo.fenvevo2.ui.navigation.FragmentViewNavigator

/**
 * Base class for screens
 */
abstract class BaseFragment : Fragment() {

    companion object {
        const val VIEW_FLIPPER_LIST: Int = 0
        const val VIEW_FLIPPER_EMPTY_LIST: Int = 1
    }

    /**
     * Created on first access and bound to this fragment.
     */
    val navigator: FragmentViewNavigator by lazy {
        FragmentViewNavigator(this)
    }

    @get:LayoutRes
    abstract val layoutRes: Int

    protected lateinit var layoutProgressBar: FrameLayout

    protected lateinit var progressBar: ProgressBar

    /**
     * No-op hooks that subclasses may override to react to GPS state changes.
     */
    protected open fun onGpsTurnedOn() {
        // Do nothing
    }

    protected open fun onGpsTurnedOff() {
        // Do nothing
    }

    /**
     * Set once back has been pressed, for double back to exit
     */
    var doubleBackToExitPressedOnce: Boolean = false

    /**
     * Holds the last registered callback so removeBackpressedDispatcher can disable it. A second
     * setBackpressedDispatcher call replaces this reference while the earlier callback stays
     * registered.
     */
    private var onBackPressedCallback: OnBackPressedCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Opts every subclass in to options menu callbacks.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        state: Bundle?
    ): View {

        return createContentView(inflater)
    }

    /**
     * Registers a back press callback that runs [run] and, if [withPop], pops the navigator
     */
    fun setBackpressedDispatcher(withPop: Boolean = true, run: () -> Unit) {
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                run()
                // run executes before the pop.
                if (withPop) navigator.pop()
            }
        }
        // With this fragment as lifecycle owner, the callback is active only while the fragment is
        // started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher
            .addCallback(this, onBackPressedCallback!!)
    }

    fun removeBackpressedDispatcher() {
        // Disabling instead of removing keeps the callback registered but lets back presses reach
        // other callbacks or the default handling.
        onBackPressedCallback?.isEnabled = false
    }

    private fun createContentView(inflater: LayoutInflater): FrameLayout {

        val contentLayout =
            FrameLayout(inflater.context).apply { layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT) }

        // A layoutRes of 0 yields an empty container that still gets the progress overlay.
        if (layoutRes != 0) {
            inflater.inflate(layoutRes, contentLayout)
        }

        // Create layout for progress bar
        layoutProgressBar = FrameLayout(requireContext()).apply {
            // Clickable, so once the overlay is visible it consumes taps meant for the content
            // beneath it.
            isClickable = true
            visibility = View.GONE
        }
        // Added after the content so it draws on top, and it reuses the container's MATCH_PARENT
        // params to cover it fully.
        contentLayout.addView(layoutProgressBar, contentLayout.layoutParams)
        // Create progress bar
        this.progressBar = addProgressBar(layoutProgressBar)

        return contentLayout
    }

    /**
     * Adds [ProgressBar] to the target container [FrameLayout]
     *
     * @param container where the progress bar must be added
     * @return [ProgressBar] created
     */
    private fun addProgressBar(container: FrameLayout): ProgressBar {
        val progressBar = ProgressBar(container.context).apply {
            // The bar starts invisible inside an overlay that is itself GONE, so both must be made
            // visible to show it.
            visibility = View.INVISIBLE
        }

        // Square size comes from the progress_bar_size dimension, truncated to whole pixels, with
        // the bar centered in the overlay.
        progressBar.resources.getDimension(R.dimen.progress_bar_size).toInt()
            .also { size ->
                LayoutParams(size, size).also { layoutParams ->
                    layoutParams.gravity = Gravity.CENTER
                    container.addView(progressBar, layoutParams)
                }
            }
        return progressBar
    }

    override fun onDestroyView() {
        // Hides the keyboard before the view is torn down; when activity is null, nothing is
        // hidden.
        activity?.hideKeyboard()

        super.onDestroyView()
    }
}
