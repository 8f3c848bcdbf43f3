/*
 * Shows a single-choice list of five star rows and reports the picked rating to the listener. It
 * closes as soon as a row is tapped, and Cancel closes it without any callback.
 */
package com.obvevex.photos.dialogs.change_rating_dialog;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;

import java.util.ArrayList;

public class ChangeRatingDialog
{

    public ChangeRatingDialog(final Context context, final IRatingConfirmedListener inputListener)
    {
        ArrayList<CharSequence> instalmentsList = new ArrayList<>();
        instalmentsList.add("\u2605\u2606\u2606\u2606\u2606");
        instalmentsList.add("\u2605\u2605\u2606\u2606\u2606");
        instalmentsList.add("\u2605\u2605\u2605\u2606\u2606");
        instalmentsList.add("\u2605\u2605\u2605\u2605\u2606");
        instalmentsList.add("\u2605\u2605\u2605\u2605\u2605");

        CharSequence[] instalments = instalmentsList.toArray(new CharSequence[instalmentsList.size()]);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // No row starts checked (-1). The index is zero-based, so adding 1 turns it into the
        // rating: the third row, index 2, gives 3.
        builder.setSingleChoiceItems(instalments, -1, (dialog, item) ->
        {
            inputListener.onInputConfirmed((short) (item + 1));
            dialog.dismiss();
        });
        builder.setTitle(R.string.action_change_rating);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

}
