/*
 * Shows a confirmation dialog with yes and no buttons as soon as the object is built, passing each
 * button's click to the listener given; no reference to the dialog is kept.
 */
package com.obvevex.photos.dialogs.sure_dialog

import android.content.Context
import android.content.DialogInterface

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obvevex.photos.R

class SureDialog(
    context: Context,
    message: String?,
    yesClickedListener: DialogInterface.OnClickListener?,
    noClickedListener: DialogInterface.OnClickListener? = null
) {
    init {
        var messageText = message
        // A null message falls back to the app's generic R.string.sure text.
        if (messageText == null) {
            messageText = context.getString(R.string.sure)
        }
        MaterialAlertDialogBuilder(context)
            .setMessage(messageText)
            .setPositiveButton(android.R.string.yes, yesClickedListener)
            .setNegativeButton(android.R.string.no, noClickedListener)
            .show()
    }
}
