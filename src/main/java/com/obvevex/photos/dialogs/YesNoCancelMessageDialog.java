/*
 * Shows a titled question with Yes, No and Cancel buttons, each calling its own listener. Cancel
 * takes the neutral slot because Yes and No fill the positive and negative ones. A button given a
 * null listener just closes the dialog.
 */
package com.obvevex.photos.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;

public class YesNoCancelMessageDialog
{

    public static void show(Context context, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, positiveListener);
        builder.setNegativeButton(R.string.no, negativeListener);
        builder.setNeutralButton(android.R.string.cancel, neutralListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
