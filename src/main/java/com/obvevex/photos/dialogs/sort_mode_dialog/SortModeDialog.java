/*
 * Builds and immediately shows a single-choice dialog of sort options, preselects the entry that
 * matches the current mode and saved direction, and reports the tapped entry to a listener. The
 * list always has four entries: date ascending, date descending, country and location. Five more
 * (folder and rating in both directions, then keywords) are added only when the local content
 * provider is active. The list position is the only link between the labels and the click handler,
 * so both must keep the same order.
 */
package com.obvevex.photos.dialogs.sort_mode_dialog;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import java.util.ArrayList;

public class SortModeDialog {

    /**
     * Constructing the object is enough to show the dialog; sortMode is a mode name such as "DATE"
     * and may be null.
     */
    public SortModeDialog(Context context, String sortMode, ISortModeSelectedListener listener) {
        //items
        ArrayList<CharSequence> items = new ArrayList<>();
        items.add(context.getString(R.string.date) + " \u25B2 " + context.getString(R.string.pref_value_sort_ascending));
        items.add(context.getString(R.string.date) + " \u25BC " + context.getString(R.string.pref_value_sort_descending));
        items.add(context.getString(R.string.country));
        items.add(context.getString(R.string.location));
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            items.add(context.getString(R.string.folder) + " \u25B2 " + context.getString(R.string.pref_value_sort_ascending));
            items.add(context.getString(R.string.folder) + " \u25BC " + context.getString(R.string.pref_value_sort_descending));
            items.add(context.getString(R.string.rating) + " \u25B2 " + context.getString(R.string.pref_value_sort_ascending));
            items.add(context.getString(R.string.rating) + " \u25BC " + context.getString(R.string.pref_value_sort_descending));
            items.add(context.getString(R.string.keywords));
        }
        CharSequence[] finalItems = items.toArray(new CharSequence[items.size()]);
        // -1 leaves no entry checked, and it stays -1 for a null or unrecognised sortMode.
        int checkedItem = -1;
        if (sortMode != null) {
            switch (sortMode) {
                case "DATE":
                    // Date, folder and rating each have two entries, so the stored direction
                    // preference picks which one is checked. For example, "DATE" with a stored
                    // value of "asc" gives 0, and any other value gives 1.
                    checkedItem = UserPreferencesHandler.readValue(context, "pref_date_sort_order").equals("asc") ? 0 : 1;
                    break;
                case "COUNTRY":
                    checkedItem = 2;
                    break;
                case "LOCATION":
                    checkedItem = 3;
                    break;
                // TITLE maps to the folder entries at positions 4 and 5, so "TITLE" with a stored
                // value other than "asc" gives 5.
                case "TITLE":
                    checkedItem = UserPreferencesHandler.readValue(context, "pref_folder_sort_order").equals("asc") ? 4 : 5;
                    break;
                case "RATING":
                    checkedItem = UserPreferencesHandler.readValue(context, "pref_rating_sort_order").equals("asc") ? 6 : 7;
                    break;
                case "KEYWORDS":
                    checkedItem = 8;
                    break;
            }
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // A tap reports the choice at once, with no confirm step; which is the tapped position,
        // and the switch maps it back to a mode and direction.
        builder.setSingleChoiceItems(finalItems, checkedItem,
                (dialog1, which) -> {
                    switch (which) {
                        case 0:
                            listener.onInputConfirmed(MediaItemSorter.SortMode.DATE, "asc");
                            break;
                        case 1:
                            listener.onInputConfirmed(MediaItemSorter.SortMode.DATE, "desc");
                            break;
                        case 2:
                            // Country, location and keywords have no direction, so null is passed.
                            listener.onInputConfirmed(MediaItemSorter.SortMode.COUNTRY, null);
                            break;
                        case 3:
                            listener.onInputConfirmed(MediaItemSorter.SortMode.LOCATION, null);
                            break;
                        case 4:
                            listener.onInputConfirmed(MediaItemSorter.SortMode.TITLE, "asc");
                            break;
                        case 5:
                            listener.onInputConfirmed(MediaItemSorter.SortMode.TITLE, "desc");
                            break;
                        case 6:
                            listener.onInputConfirmed(MediaItemSorter.SortMode.RATING, "asc");
                            break;
                        case 7:
                            listener.onInputConfirmed(MediaItemSorter.SortMode.RATING, "desc");
                            break;
                        case 8:
                            listener.onInputConfirmed(MediaItemSorter.SortMode.KEYWORDS, null);
                            break;
                    }
                    // The dialog closes after any tap, including a position that matches no case.
                    dialog1.dismiss();
                }
        );
        builder.setTitle(R.string.pref_item_sort_mode);
        // Cancel has no listener, so it only closes the dialog and the selection listener is not
        // called.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
