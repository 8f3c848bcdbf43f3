package com.obvevex.photos.dialogs.share_dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.obvevex.photos.data.model.MediaItem;

import java.util.ArrayList;

public class ShareDialog {

	/**
	 * Shows the share bottom sheet for the given media items.
	 *
	 * @param activity the activity is only used to create the dialog in
	 * @param items the media items to share
	 */
	public ShareDialog(AppCompatActivity activity, ArrayList<MediaItem> items){
		// Items go only through newInstance, not fragment arguments; the tag names the sheet in
		// the fragment manager.
		ShareBSFragment.newInstance(items).show(activity.getSupportFragmentManager(), "ShareBSFragment");
	}
}
