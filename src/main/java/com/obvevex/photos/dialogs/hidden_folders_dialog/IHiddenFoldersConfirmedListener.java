/*
 * Callback that receives the hidden folder names when the folder dialog's OK is pressed.
 */
package com.obvevex.photos.dialogs.hidden_folders_dialog;

import java.util.ArrayList;

public interface IHiddenFoldersConfirmedListener {
    void onInputConfirmed(ArrayList<String> hiddenFolders);
}
