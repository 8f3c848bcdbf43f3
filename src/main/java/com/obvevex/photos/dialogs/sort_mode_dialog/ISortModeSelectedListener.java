/*
 * Callback that receives the sort mode and direction picked in the sort dialog.
 */
package com.obvevex.photos.dialogs.sort_mode_dialog;

import com.obvevex.photos.data.sort.MediaItemSorter;

public interface ISortModeSelectedListener {
    void onInputConfirmed(MediaItemSorter.SortMode sortMode, String direction);
}
