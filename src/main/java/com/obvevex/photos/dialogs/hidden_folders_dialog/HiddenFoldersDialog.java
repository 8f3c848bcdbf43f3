/*
 * Shows a multi-choice dialog for picking which folders to hide. Its rows are the union of the
 * folder names saved under pref_hidden_folders and the title-sort header keys of all loaded media
 * items, sorted alphabetically, with the saved ones pre-checked. Each tick or untick edits the
 * list read from preferences directly, and the neutral All button ticks every row. OK hands that
 * edited list to the listener, while Cancel closes without calling it.
 */
package com.obvevex.photos.dialogs.hidden_folders_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiddenFoldersDialog {
    /**
     * Unboxes into a parallel boolean array. A null element would throw, but the list built below
     * holds only results of contains().
     */
    private boolean[] toPrimitiveArray(final ArrayList<Boolean> arrayList) {
        boolean[] primitives = new boolean[arrayList.size()];
        int i = 0;
        for (Boolean object : arrayList) {
            primitives[i] = object;
            ++i;
        }
        return primitives;
    }

    public HiddenFoldersDialog(Context context, final IHiddenFoldersConfirmedListener iHiddenFoldersConfirmedListener) {
        // The cast assumes the stored value is an ArrayList of String. This same list is edited by
        // the row listeners and passed to the listener on OK.
        ArrayList<String> hiddenFolders = (ArrayList<String>)UserPreferencesHandler.readValue(context, "pref_hidden_folders");
        ArrayList<String> folderItems = new ArrayList<>();
        // A separate list, so appending header keys below does not add them to hiddenFolders.
        folderItems.addAll(hiddenFolders);
        // Works on a copy, so the shared list in DataHolderSingleton is not the one handed to the
        // sorter.
        ArrayList<MediaItem> items = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
        MediaItemSorter.genericSort(context, MediaItemSorter.SortMode.TITLE, items);
        List<String> keyHeaders = new ArrayList<>(MediaItemSorter.getHeaderKeyList(context, MediaItemSorter.SortMode.TITLE, items));
        for (String header : keyHeaders) {
            // Skips keys already present, so a saved folder that is also a header appears once.
            // Saved folders with no matching header still get a row and can be unhidden.
            if (!folderItems.contains(header)) {
                folderItems.add(header);
            }
        }
        ArrayList<String> folders = new ArrayList<>(folderItems);
        // The row index in the dialog equals the index in folders, which the click handlers rely
        // on. For example, saved [B] plus headers [A, B] gives rows A and B, with only B checked.
        Collections.sort(folders);
        ArrayList<Boolean> selection = new ArrayList<>();
        for (String category : folders)
        {
            selection.add(hiddenFolders.contains(category));
        }
        CharSequence[] dialogList = folders.toArray(new CharSequence[folders.size()]);
        boolean[] checkedItems = toPrimitiveArray(selection);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        builder.setMultiChoiceItems(dialogList, checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        String folderString = folders.get(which);
                        if (isChecked) {
                            hiddenFolders.add(folderString);
                        } else if (hiddenFolders.contains(folderString)) {
                            // remove(Object) drops only the first equal entry.
                            hiddenFolders.remove(folderString);
                        }
                    }
                });
        builder.setTitle(R.string.hidden_folders);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        iHiddenFoldersConfirmedListener.onInputConfirmed(hiddenFolders);
                        dialog.dismiss();
                    }
                });
        builder.setNeutralButton(R.string.all,null);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The neutral listener is attached after show(), because getButton returns the button only
        // once the dialog has been created. A listener set on the builder would also dismiss the
        // dialog on click.
        final AlertDialog dialog = builder.show();
        // "All" checks every entry without closing the dialog
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListView lw = dialog.getListView();
                // Ticking rows through the ListView bypasses the multi-choice listener, so the
                // names are added to hiddenFolders here, skipping any already present.
                for (int i = 0; i < lw.getCount(); i++) {
                    lw.setItemChecked(i, true);
                    String folderString = folders.get(i);
                    if (!hiddenFolders.contains(folderString)) {
                        hiddenFolders.add(folderString);
                    }
                }
            }});
    }
}
