/*
 * Shows a titled message with one OK button that runs the caller's listener. Unlike
 * OkMessageDialog, it stays cancelable, so a back press closes it without calling the listener.
 */
package com.obvevex.photos.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class OkFeedbackMessageDialog
{

    public static void show(Context context, String title, String message, DialogInterface.OnClickListener positiveListener)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, positiveListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
