/*
 * Runs the delete listener at once when the confirm-delete preference is off. Otherwise it asks
 * first, and only the confirming button runs the listener.
 */
package com.obvevex.photos.dialogs.delete_dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

public class DeleteDialog
{

    /**
     * Calls "listener" directly when delete confirmation is turned off, otherwise only after the user confirms.
     */
    public DeleteDialog(final Context context, final DialogInterface.OnClickListener listener)
    {
        if (!(Boolean) UserPreferencesHandler.readValue(context, "pref_confirm_delete"))
        {
            // No dialog exists here, so the listener gets null and 0 instead of a dialog and the
            // positive button id, and must not depend on either argument.
            listener.onClick(null, 0);
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setMessage(R.string.delete);
        builder.setPositiveButton(android.R.string.yes, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

}
