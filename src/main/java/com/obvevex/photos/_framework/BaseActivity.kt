/*
 * Base activity that tracks whether it is paused and, on every resume, sets the screen orientation
 * from rotationMode. For "main" and "full" it reads a stored boolean preference to pick sensor
 * rotation or the unspecified default. The toolbar home button is sent to onBackPressed.
 */
package com.obvevex.photos._framework

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.obvevex.photos.preferences.handling.UserPreferencesHandler

abstract class BaseActivity : AppCompatActivity() {
    // rotation
    @JvmField
    var rotationMode = "default"

    @JvmField
    var isPaused: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    override fun onResume() {
        isPaused = false
        // This runs on each resume, so a changed rotation preference takes effect on return.
        // Subclasses must set rotationMode before this point.
        handleScreenRotation()
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun handleScreenRotation() {
        // Any other rotationMode value leaves requestedOrientation as it was.
        when (rotationMode) {
            "default" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            "main" -> requestedOrientation = if (UserPreferencesHandler.readValue(this, "pref_override_screen_rotation_main") as Boolean) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            "full" -> requestedOrientation = if (UserPreferencesHandler.readValue(this, "pref_override_screen_rotation_full") as Boolean) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
