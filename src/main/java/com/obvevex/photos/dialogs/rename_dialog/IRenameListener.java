package com.obvevex.photos.dialogs.rename_dialog;

/**
 * Receives a rename only when the trimmed name is non-empty and differs from the old one.
 */
public interface IRenameListener {

	/**
	 * Called to notify successful completing of input
	 *
	 * @param oldName old file name
	 * @param newName new file name
	 */
	void onInputConfirmed(String oldName, String newName);
}
