/*
 * Base activity for MVP screens. In onCreate it gives the presenter the activity's navigator, then
 * builds a FrameLayout root that holds the inflated layoutRes and a hidden, centred ProgressBar on
 * top of it, and wires an optional back button. showProgressIndicator and hideProgressIndicator
 * toggle that bar. Messages appear as a custom toast pinned to the top of the screen. The base
 * context and the AppCompat delegate are wrapped by LocaleChanger so resources follow the selected
 * locale. The presenter must already exist when onCreate runs, and progressBar exists only after
 * onCreate.
 */
package com.fenvevo.fenvevo2.ui.base

import android.content.Context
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
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.LocaleChangerAppCompatDelegate
import com.franmontiel.localechanger.LocaleChanger
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.preferences.Preferences
import com.fenvevo.fenvevo2.di.PreferencesProvider
import com.fenvevo.fenvevo2.ext.ui.hideKeyboard
import com.fenvevo.fenvevo2.ui.navigation.ActivityViewNavigator
import moxy.MvpAppCompatActivity

/**
 * Базовая активити с готовым контентом для хранения MvpView (фрагментов)
 * Инициалищурует основной Navigator
 */
abstract class BaseMvpActivity<P : BasePresenter<V>, V : BaseView> : MvpAppCompatActivity(), BaseView {
    /**
     * Assigned in createContentView during onCreate, so showing or hiding progress before that
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var progressBar: ProgressBar
    /**
     * Lazy, so it is first created in onCreate when it is handed to the presenter.
     */
    val navigator: ActivityViewNavigator by lazy { ActivityViewNavigator(this) }
    protected abstract val presenter: P
    protected abstract val mvpView: V
    /**
     * Zero skips inflation, which leaves the root holding only the progress bar.
     */
    abstract val layoutRes: Int

    val preferences: Preferences by PreferencesProvider()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is read here, so a subclass must be able to supply it as soon as
        // super.onCreate returns.
        presenter.navigator = navigator
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val inflater = LayoutInflater.from(this)
        setContentView(createContentView(inflater))
        // The safe call means layouts without ivBackBtn simply get no click handler.
        findViewById<ImageView>(R.id.ivBackBtn)?.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super has handled the press. For example, if one fragment entry was just
        // popped, the count drops to 0 and the activity finishes instead of staying empty.
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Zero for both resources turns off the exit transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onStart() {
        // Turns off the enter transition before the activity becomes visible.
        overridePendingTransition(0, 0)
        super.onStart()
    }

    override fun closeKeyboard() {
        hideKeyboard()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase))
    }

    override fun getDelegate(): AppCompatDelegate {
        // Each call wraps the superclass delegate in a new LocaleChangerAppCompatDelegate.
        return LocaleChangerAppCompatDelegate(super.getDelegate())
    }

    private fun createContentView(inflater: LayoutInflater): FrameLayout {
        val layout = FrameLayout(inflater.context)
        layout.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        if (layoutRes != 0) {
            // Passing the layout as root attaches the inflated views directly to it.
            inflater.inflate(layoutRes, layout)
        }

        // It is added after the content, so it is drawn on top of it.
        progressBar = addProgressBar(layout)

        return layout
    }

    private fun addProgressBar(layout: FrameLayout): ProgressBar {
        val progressBar = ProgressBar(layout.context)
        progressBar.visibility = View.INVISIBLE

        // The dimension is truncated to whole pixels and used for both width and height.
        val size = progressBar.resources.getDimension(R.dimen.progress_bar_size).toInt()

        val lp = FrameLayout.LayoutParams(size, size)
        lp.gravity = Gravity.CENTER
        layout.addView(progressBar, lp)

        return progressBar
    }

    override fun showMessage(text: String?) {
        // A null text becomes an empty toast.
        this.viewCustomToast(text ?: "")
    }

    override fun showMessage(textId: Int) {
        this.viewCustomToast(textId)
    }

    override fun showProgressIndicator() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressIndicator() {
        progressBar.visibility = View.GONE
    }

    fun viewCustomToast(toastMessage: Int) {
        viewCustomToast(getString(toastMessage))
    }

    fun viewCustomToast(toastMessage: String) {

        // If no custom_toast_container exists in the current layout, findViewById returns null and
        // the toast view is inflated without a parent.
        val v: View = layoutInflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container))
        val text: TextView = v.findViewById(R.id.text)
        text.text = toastMessage

        val toast = Toast(this)
        toast.setGravity(Gravity.TOP or Gravity.START or Gravity.END, 0, 0)
        // The message length picks the duration. For example, 31 characters gives LENGTH_LONG,
        // while 30 gives LENGTH_SHORT.
        toast.duration = if (toastMessage.length > 30) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        toast.view = v
        toast.show()
    }
}
