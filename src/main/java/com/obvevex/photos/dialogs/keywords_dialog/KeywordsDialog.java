/*
 * Shows a dialog with one text field under the caller's title and passes the trimmed text to the
 * listener on OK, ignoring blank input.
 */
package com.obvevex.photos.dialogs.keywords_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class KeywordsDialog {
    public KeywordsDialog(Context context, final IKeywordsListener iKeywordsListener, int titleResId) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        final EditText keywordEditText = new EditText(context);
        keywordEditText.setMaxLines(1);
        builder.setTitle(titleResId).setView(keywordEditText).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String keyword = keywordEditText.getText().toString().trim();
                // Whitespace-only input, such as three spaces, trims to an empty string and
                // produces no callback. The dialog closes either way.
                if(keyword.length() > 0)
                    iKeywordsListener.onInputConfirmed(keyword);
            }
        }).setNegativeButton(android.R.string.cancel, null);
        // Created before showing so its window exists and can ask for the soft keyboard to appear
        // along with the dialog.
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
