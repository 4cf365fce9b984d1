/*
 * onCreate sets layoutRes as the content view, and attachBaseContext wraps the context with
 * LocaleChanger so resources follow its chosen locale. navigator is built on first use, bound to
 * this activity.
 */
package com.fenvevo.fenvevo2.ui.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.franmontiel.localechanger.LocaleChanger
import com.fenvevo.fenvevo2.ui.navigation.ActivityViewNavigator

/**
 * Activity without a presenter that shows layoutRes; fragment screens go into its R.id.container.
 */
abstract class BaseActivity : AppCompatActivity() {
    val navigator: ActivityViewNavigator by lazy { ActivityViewNavigator(this) }
    abstract val layoutRes: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase))
    }
}
