package com.obvevex.photos.dialogs.search_dialog;

/**
 * Text arrives trimmed and may be empty; the dialogs pass it on unchecked.
 */
public interface ISearchListener {

	/**
	 * Called to notify successful completing of input
	 *
	 * @param text to be filtered on
	 */
	void onInputConfirmed(String text);

}
