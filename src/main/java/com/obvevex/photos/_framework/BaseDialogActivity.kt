/*
 * Gives subclasses the dialog theme, optionally forced to day mode, before the base onCreate runs.
 */
package com.obvevex.photos._framework

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.obvevex.photos.R

/**
 * An activity shown as a dialog over the previous screen.
 */
abstract class BaseDialogActivity : BaseActivity() {
    /**
     * Read only in onCreate, so it applies only when set before this class's onCreate runs.
     */
    var forceLight: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(forceLight)
        super.onCreate(savedInstanceState)
    }

    private fun setTheme(forceLight: Boolean) {
        setTheme(R.style.LevionAppTheme_Dialog)
        if (forceLight) {
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        }
    }
}
