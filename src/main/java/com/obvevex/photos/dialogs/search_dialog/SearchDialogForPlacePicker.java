/*
 * Same flow as the general search dialog but with the picker's own sample filters: it inflates the
 * same layout and hands the trimmed text to the listener on OK. Its remembered text is a separate
 * static field, so a search typed here does not prefill the general search dialog, and the
 * reverse.
 */
package com.obvevex.photos.dialogs.search_dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;
import com.obvevex.photos.data.filter.MediaItemSearchHelper;

public class SearchDialogForPlacePicker {

	/**
	 * Kept apart from SearchDialog's own remembered text; shared by every instance of this class
	 * for the life of the process.
	 */
	private static String lastSearchText = "";

	public SearchDialogForPlacePicker(AppCompatActivity activity, final ISearchListener listener) {
		AlertDialog.Builder builder = new MaterialAlertDialogBuilder(activity);

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search, null);

		final EditText searchEditView = view.findViewById(R.id.searchEditView);
		searchEditView.setText(lastSearchText);

		final TextView searchTextViewSamples = view.findViewById(R.id.searchTextViewSamples);
		searchTextViewSamples.setText(MediaItemSearchHelper.getSamplePickerFilters(activity));

		builder.setTitle(R.string.action_search)
				.setView(view)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					String searchText = searchEditView.getText().toString().trim();
					// Written before the listener runs, so a dialog the listener opens again
					// already shows the new text; an empty entry replaces the remembered one too.
					lastSearchText = searchText;
					listener.onInputConfirmed(searchText);
				})
				.setNegativeButton(android.R.string.cancel, null);

		final AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

}
