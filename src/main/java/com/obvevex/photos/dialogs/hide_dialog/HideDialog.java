/*
 * Asks for confirmation before hiding, using the hide action's label plus a question mark as the
 * message. Only the yes button runs the caller's listener, and cancel just closes.
 */
package com.obvevex.photos.dialogs.hide_dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;

public class HideDialog {
    public HideDialog(Context context, DialogInterface.OnClickListener listener){
        new MaterialAlertDialogBuilder(context)
                .setMessage(context.getString(R.string.action_hide) + "?")
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
