/*
 * Shows a text prompt prefilled with a media item's current name and reports a changed, non-empty
 * name back through the listener. All work happens in the constructor: it builds the dialog, wires
 * OK to compare the old and new names, and shows it at once.
 */
package com.obvevex.photos.dialogs.rename_dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;

public class RenameDialog {
	public RenameDialog(final Context context, MediaItem mediaItem, final IRenameListener listener) {
		AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);

		final EditText inputView = new EditText(context);

		final String oldName = mediaItem.getName();

		inputView.setText(oldName);
		// Posted so the caret move runs after the current UI pass; it puts the cursor after the
		// last character, e.g. index 8 for "IMG1.jpg".
		inputView.post(() -> inputView.setSelection(inputView.getText().length()));
		builder.setTitle(R.string.action_rename)
				.setView(inputView)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					String newName = inputView.getText().toString().trim();
					// The entry is trimmed first, so " photo.jpg " against "photo.jpg" counts as
					// unchanged and the listener is not called; an all-blank entry is dropped too.
					if (!oldName.equals(newName) && newName.length() > 0) {
						listener.onInputConfirmed(oldName, newName);
					}
				})
				.setNegativeButton(android.R.string.cancel, null);

		AlertDialog dialog = builder.create();
		// Asks for the keyboard to open with the dialog, so typing can start at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}


}
