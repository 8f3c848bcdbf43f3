/*
 * Callback that receives the trimmed, non-empty text entered in the keywords dialog.
 */
package com.obvevex.photos.dialogs.keywords_dialog;

public interface IKeywordsListener {
    void onInputConfirmed(String keyword);
}
