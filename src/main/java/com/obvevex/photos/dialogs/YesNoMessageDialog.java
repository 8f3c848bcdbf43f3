/*
 * Shows an untitled yes/no question, each button calling its own listener. The labels come from
 * the app's own yes and no strings rather than the platform ones DeleteDialog uses. A back press
 * closes it without calling either listener.
 */
package com.obvevex.photos.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;

public class YesNoMessageDialog
{

    public static void show(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, positiveListener);
        builder.setNegativeButton(R.string.no, negativeListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
