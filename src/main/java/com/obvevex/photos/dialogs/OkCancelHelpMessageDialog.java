/*
 * Builds and shows an untitled message dialog with OK, Cancel and Help buttons. OK and Help call
 * the caller's listeners. Cancel has no listener, so it only closes the dialog, as a back press
 * does, without calling either listener.
 */
package com.obvevex.photos.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class OkCancelHelpMessageDialog
{

    public static void show(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener neutralListener)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, positiveListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setNeutralButton("Help", neutralListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
