/*
 * Applies the app theme before the activity is created and, when forceDark is set, forces night
 * mode for this activity only.
 */
package com.obvevex.photos._framework

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.obvevex.photos.R

abstract class BaseAppActivity : BaseActivity() {
    @JvmField
    var forceDark: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so forceDark must already be set by then.
        setTheme(forceDark)
        super.onCreate(savedInstanceState)
    }

    private fun setTheme(forceDark: Boolean) {
        setTheme(R.style.LevionAppTheme)
        if (forceDark) {
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
        }
    }
}
