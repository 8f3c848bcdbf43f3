/*
 * Shows a titled message whose only exit is OK, which runs the caller's listener. Any exception
 * while building or showing it is caught and reported through MyApplication.toastSomething instead
 * of reaching the caller.
 */
package com.obvevex.photos.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.MyApplication;

public class OkMessageDialog
{

    public static void show(Context context, String title, String message, DialogInterface.OnClickListener positiveListener)
    {
        try
        {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, positiveListener);
            // Without this, a back press would close the dialog and skip the listener.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception ex)
        {
            MyApplication.toastSomething(ex);
        }
    }

}
