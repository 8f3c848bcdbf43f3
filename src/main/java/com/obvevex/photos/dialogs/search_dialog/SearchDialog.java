/*
 * Shows a search prompt from the dialog_search layout, with sample filter text under the input,
 * and passes the trimmed entry to the listener when OK is pressed. The last confirmed text sits in
 * a static field shared by every instance, so the next dialog opens with it prefilled. Cancel
 * leaves that remembered text as it was.
 */
package com.obvevex.photos.dialogs.search_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;
import com.obvevex.photos.data.filter.MediaItemSearchHelper;

public class SearchDialog {

	/**
	 * Lives for the whole process and is shared by all instances; it starts empty and is
	 * overwritten only on OK.
	 */
	private static String lastSearchText = "";

	public SearchDialog(final Context context,  final ISearchListener listener) {
		AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_search, null);

		final EditText searchEditView = view.findViewById(R.id.searchEditView);
		searchEditView.setText(lastSearchText);

		final TextView searchTextViewSamples = view.findViewById(R.id.searchTextViewSamples);
		searchTextViewSamples.setText(MediaItemSearchHelper.getSampleFilters(context));

		builder.setTitle(R.string.action_search)
				.setView(view)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					String searchText = searchEditView.getText().toString().trim();
					// Stored even when empty, so confirming a blank field clears the remembered
					// search, and the listener still gets the empty string.
					lastSearchText = searchText;
					listener.onInputConfirmed(searchText);
				})
				.setNegativeButton(android.R.string.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

}
