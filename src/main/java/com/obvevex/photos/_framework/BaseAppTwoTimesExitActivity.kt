/*
 * Needs two back presses within two seconds to leave. The first press shows a toast and arms a
 * flag; the second moves the task to the background instead of finishing.
 */
package com.obvevex.photos._framework

import android.os.Handler
import com.obvevex.photos.MyApplication
import com.obvevex.photos.R

abstract class BaseAppTwoTimesExitActivity : BaseAppActivity() {
    private var doubleBackToExitPressedOnce: Boolean = false

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            moveTaskToBack(true)
        } else {
            doubleBackToExitPressedOnce = true
            MyApplication.toastSomethingShort(R.string.click_back_again, "info")
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }
}
