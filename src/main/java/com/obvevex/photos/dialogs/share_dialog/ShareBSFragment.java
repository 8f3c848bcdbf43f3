/*
 * Lets the user choose which overlays (date, location, keywords or what3words text) are drawn on
 * shared photos, in which corner and at what size, with a live preview of the first item. Every
 * control change calls refreshPreview, which renders on a worker thread and saves the current
 * choices to user preferences so the next sheet restores them. Accepting calls doShare, which
 * either shares the originals unchanged or renders each item with the overlay, saves it for
 * providing and shares the resulting URIs.
 */
package com.obvevex.photos.dialogs.share_dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseBottomSheetDialogFragment;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.share.FileProviderHelper;
import com.obvevex.photos.share.ShareHelper;
import com.obvevex.photos.share.ShareViaProviderHelper;
import com.obvevex.photos.utils.bitmap.BitmapHelper;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor;
import com.what3words.androidwrapper.What3WordsV3;
import com.what3words.javawrapper.request.Coordinates;
import com.what3words.javawrapper.response.ConvertTo3WA;

import java.util.ArrayList;

/**
 * Bottomsheet dialog where the different share options can be viewed and altered.
 */
public class ShareBSFragment extends BaseBottomSheetDialogFragment {

	/**
	 * Set only through newInstance and not kept in the fragment arguments, so a fragment recreated
	 * by the system has null here and onCreateView dismisses it.
	 */
	public ArrayList<MediaItem> mMediaItemArrayList;

	public static ShareBSFragment newInstance(ArrayList<MediaItem> mediaItems){
		ShareBSFragment sd =  new ShareBSFragment();
		sd.mMediaItemArrayList = mediaItems;
		return sd;
	}

	private CheckBox dateCheckBox;
	private CheckBox locationCheckBox;
	private CheckBox additionalInfoCheckBox;
	private Spinner additionalInfoSelection;
	private RadioButton topLeft;
	private RadioButton topRight;
	private RadioButton bottomLeft;
	private RadioButton bottomRight;
	private SeekBar sizeBar;
	private ImageView previewImageView;
	private View otherPhotosView;
	private TextView otherPhotosCountTextView;
	private ProgressBar loadingProgressBar;
	private View acceptButton;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_dialog_share, container, false);

		// A sheet without items closes at once; the inflated view is still returned while the
		// dismissal takes effect.
		if(mMediaItemArrayList == null){
			dismiss();
			return view;
		}

		dateCheckBox = view.findViewById(R.id.dateCheckBox);
		locationCheckBox = view.findViewById(R.id.locationCheckBox);
		additionalInfoCheckBox = view.findViewById(R.id.additionalInfoCheckBox);
		additionalInfoSelection = view.findViewById(R.id.additionalInfoSelection);
		topLeft = view.findViewById(R.id.topLeft);
		topRight = view.findViewById(R.id.topRight);
		bottomLeft = view.findViewById(R.id.bottomLeft);
		bottomRight = view.findViewById(R.id.bottomRight);
		sizeBar = view.findViewById(R.id.sizeBar);
		previewImageView = view.findViewById(R.id.previewImageView);
		otherPhotosView = view.findViewById(R.id.otherPhotosView);
		otherPhotosCountTextView = view.findViewById(R.id.otherPhotosCountTextView);
		loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
		acceptButton = view.findViewById(R.id.acceptButton);

		// With three items the count reads 2, the photos beyond the one shown in the preview.
		if(mMediaItemArrayList.size() > 1){
			otherPhotosView.setVisibility(View.VISIBLE);
			otherPhotosCountTextView.setText(String.valueOf(mMediaItemArrayList.size() - 1));
		}else {
			otherPhotosView.setVisibility(View.GONE);
		}

		// Restored before any listener is attached, so setting the saved states triggers no render
		// or preference write; one render follows once everything is wired.
		restoreLastLayoutSettings(mActivity);

		// Corner and size controls need at least one overlay, so each toggle re-evaluates enabled
		// states before re-rendering.
		dateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			refreshEnabledStates(false);
			refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
		});

		locationCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			refreshEnabledStates(false);
			refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
		});

		additionalInfoCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			refreshEnabledStates(false);
			refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
		});

		// Order matters: getAdditionalInfo reads keywords for position 0 and fetches what3words
		// text for position 1.
		String[] infoEntries = new String[]{
				getString(R.string.keyword),
				getString(R.string.what3words)
		};
		ArrayAdapter<String> infoAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, infoEntries);
		additionalInfoSelection.setAdapter(infoAdapter);
		additionalInfoSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshEnabledStates(false);
				refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				refreshEnabledStates(false);
				refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
			}
		});

		// The other corners are unchecked by hand to keep a single selection; their listeners get
		// false and skip rendering, so one tap renders once.
		topLeft.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked){
				topRight.setChecked(false);
				bottomLeft.setChecked(false);
				bottomRight.setChecked(false);
				refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
			}
		});

		topRight.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked){
				topLeft.setChecked(false);
				bottomLeft.setChecked(false);
				bottomRight.setChecked(false);
				refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
			}
		});

		bottomLeft.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked){
				topLeft.setChecked(false);
				topRight.setChecked(false);
				bottomRight.setChecked(false);
				refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
			}
		});

		bottomRight.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked){
				topLeft.setChecked(false);
				topRight.setChecked(false);
				bottomLeft.setChecked(false);
				refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
			}
		});

		// Renders only when the drag ends, not on each progress step, so dragging does not start a
		// thread per tick.
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));
			}
		});

		refreshPreview(mActivity, previewImageView, mMediaItemArrayList.get(0));

		// The sheet closes only if doShare returns without throwing; otherwise the exception goes
		// to toastSomething and the sheet stays open.
		acceptButton.setOnClickListener(v -> {
			try {
				doShare(mActivity, mMediaItemArrayList);
				dismiss();
			}catch (Exception e){
				MyApplication.toastSomething(e);
			}
		});

		return view;
	}

	/**
	 * The casts expect a Boolean or Integer for each key. A saved position outside 0..3 checks no
	 * corner, which getPositionNumber then reads as 3.
	 */
	private void restoreLastLayoutSettings(Activity activity){
		boolean showDate = (boolean) UserPreferencesHandler.readValue(activity, "pref_share_layout_show_date");
		dateCheckBox.setChecked(showDate);
		boolean showLocation = (boolean) UserPreferencesHandler.readValue(activity, "pref_share_layout_show_location");
		locationCheckBox.setChecked(showLocation);
		boolean showAdditionalInfo = (boolean) UserPreferencesHandler.readValue(activity, "pref_share_layout_show_additional_info");
		additionalInfoCheckBox.setChecked(showAdditionalInfo);
		int position = (int) UserPreferencesHandler.readValue(activity, "pref_share_layout_position2");
		switch(position){
			case 0:topLeft.setChecked(true);break;
			case 1:topRight.setChecked(true);break;
			case 2:bottomLeft.setChecked(true);break;
			case 3:bottomRight.setChecked(true);break;
		}
		int size = (int) UserPreferencesHandler.readValue(activity, "pref_share_layout_size");
		sizeBar.setProgress(size);
	}

	/**
	 * Writes the keys restoreLastLayoutSettings reads; called after each preview refresh, so the
	 * stored layout follows every change.
	 */
	private void saveLastLayoutSettings(Activity activity){
		UserPreferencesHandler.writeValue(activity, "pref_share_layout_show_date", dateCheckBox.isChecked());
		UserPreferencesHandler.writeValue(activity, "pref_share_layout_show_location", locationCheckBox.isChecked());
		UserPreferencesHandler.writeValue(activity, "pref_share_layout_show_additional_info", additionalInfoCheckBox.isChecked());
		UserPreferencesHandler.writeValue(activity, "pref_share_layout_position2", getPositionNumber());
		UserPreferencesHandler.writeValue(activity, "pref_share_layout_size", sizeBar.getProgress());
	}

	/**
	 * True disables all controls while a render runs; false enables the overlay boxes, and the
	 * corners and size bar only when an overlay is checked, e.g. all three boxes unchecked greys
	 * out the corners.
	 */
	private void refreshEnabledStates(boolean forceLoadingState){
		dateCheckBox.setEnabled(!forceLoadingState);
		locationCheckBox.setEnabled(!forceLoadingState);
		additionalInfoCheckBox.setEnabled(!forceLoadingState);
		boolean atLeastSomethingEnabled = atLeastSomethingEnabled();
		topLeft.setEnabled(!forceLoadingState && atLeastSomethingEnabled);
		topRight.setEnabled(!forceLoadingState && atLeastSomethingEnabled);
		bottomLeft.setEnabled(!forceLoadingState && atLeastSomethingEnabled);
		bottomRight.setEnabled(!forceLoadingState && atLeastSomethingEnabled);
		sizeBar.setEnabled(!forceLoadingState && atLeastSomethingEnabled);
	}

	private boolean atLeastSomethingEnabled(){
		return dateCheckBox.isChecked() || locationCheckBox.isChecked() || additionalInfoCheckBox.isChecked();
	}

	/**
	 * Paired with stopLoading, which the render thread posts back to the UI thread once its bitmap
	 * is ready.
	 */
	private void startLoading(){
		loadingProgressBar.setVisibility(View.VISIBLE);
		refreshEnabledStates(true);
	}

	private void stopLoading(){
		loadingProgressBar.setVisibility(View.GONE);
		refreshEnabledStates(false);
	}

	/**
	 * Index 0 top left, 1 top right, 2 bottom left, 3 bottom right; with none checked it falls
	 * back to 3.
	 */
	private int getPositionNumber(){
		int position;
		if(topLeft.isChecked()){
			position = 0;
		}else if(topRight.isChecked()){
			position = 1;
		}else if(bottomLeft.isChecked()){
			position = 2;
		}else if(bottomRight.isChecked()){
			position = 3;
		}else {
			position = 3;
		}
		return position;
	}

	/**
	 * Null when the extra-info box is off or the spinner holds no known position; the what3words
	 * branch waits on a request, so refreshPreview calls this from its worker thread.
	 */
	private String getAdditionalInfo(MediaItem mediaItem){
		if(additionalInfoCheckBox.isChecked()) {
			if(additionalInfoSelection.getSelectedItemPosition() == 0){
				return mediaItem.getKeywords();
			}else if(additionalInfoSelection.getSelectedItemPosition() == 1){
				return getwhat3wordsText(mediaItem);
			}
		}
		return null;
	}

	/**
	 * Items without a position get no text. A successful conversion is prefixed with three
	 * slashes, e.g. words a.b.c become ///a.b.c; a failed one gives null.
	 */
	private String getwhat3wordsText(MediaItem mediaItem){
		LatLng latLng = mediaItem.getPosition();
		if(latLng == null)
			return null;

		What3WordsV3 api = new What3WordsV3(getString(R.string.what3WordsAPIKey), mActivity);

		ConvertTo3WA details = api.convertTo3wa(new Coordinates(latLng.latitude, latLng.longitude)).execute();

		if(details.isSuccessful())
			return "///" + details.getWords();
		else
			return null;
	}

	/**
	 * updates and shows a Preview of the photo with the choosen layout options
	 *
	 * @param imageView imageView to show the preview in
	 * @param mediaItem mediaItem to make a preview from
	 */
	private void refreshPreview(final Activity activity, final ImageView imageView, final MediaItem mediaItem){
		// Corner, overlay flags and size are read here on the UI thread and captured, so the
		// worker renders with the values from the moment of the call.
		final int position = getPositionNumber();
		final boolean showDate = dateCheckBox.isChecked();
		final boolean showLocation = locationCheckBox.isChecked();
		final int desiredPercentagePercentageValue = sizeBar.getProgress();

		startLoading();

		// A failed text lookup is toasted and rendering goes on without extra text.
		Thread t = new Thread(() -> {
			String additionalInfo = null;
			try {
				additionalInfo = getAdditionalInfo(mediaItem);
			}catch (Exception e){
				MyApplication.toastSomething(e);
			}
			final Bitmap bitmap = BitmapHelper.getBitmapWithInfo(activity, mediaItem, position, showDate, showLocation, additionalInfo, desiredPercentagePercentageValue);

			activity.runOnUiThread(() -> {
				imageView.setImageBitmap(bitmap);
				stopLoading();
			});
		});
		t.start();

		// Runs right after the thread starts, without waiting for the render, so preferences hold
		// the chosen layout even if rendering fails.
		saveLastLayoutSettings(activity);
	}

	/**
	 * write the shown bitmap into a File and saves its uri.
	 * Then the file can be providen for sharing to other apps
	 *
	 * @param activity to have access to the resolver
	 * @param items to do photo editing
	 */
	private void doShare(final Activity activity, final ArrayList<MediaItem> items){
		// Only a local content provider with no overlay shares the originals unrendered; in every
		// other case each item is redrawn with the current layout, even with no overlay checked.
		if(DataProviderSelectionDialogActivity.isLocalContentProvider && !atLeastSomethingEnabled()){
			ShareHelper.onMultipleShareAction(activity, items);
			return;
		}

		final int position = getPositionNumber();
		final boolean showDate = dateCheckBox.isChecked();
		final boolean showLocation = locationCheckBox.isChecked();
		final int desiredPercentagePercentageValue = sizeBar.getProgress();

		// items.size() is passed along, matching one increaseCounter call per item; execute fills
		// result with content URIs that postExecuteUIThread reads back.
		new GenericProgressDialogAsyncTask(activity, R.string.loading, null, items.size(), true, new ProgressExecutor() {

			@Override
			public void execute(GenericProgressDialogAsyncTask progressDialog) {

				progressDialog.result = new ArrayList<Uri>();

				try {
					// Checked before each item, so cancelling stops after the current one and
					// keeps the URIs gathered so far.
					for(MediaItem m:items){
						if(progressDialog.canceled)
							return;

						String additionalInfo = null;
						try {
							additionalInfo = getAdditionalInfo(m);
						}catch (Exception e){
							MyApplication.toastSomething(e);
						}
						final Bitmap bitmap = BitmapHelper.getBitmapWithInfo(activity, m, position, showDate, showLocation, additionalInfo, desiredPercentagePercentageValue);

						// A failed save loses only that item's URI while the counter still
						// advances, so the counter can exceed the number of URIs.
						try {
							Uri contentUri = FileProviderHelper.saveBitmapForProviding(activity, bitmap, m.getName(), m);
							((ArrayList<Uri>) progressDialog.result).add(contentUri);
						}catch (Exception e){
							MyApplication.toastSomething(e);
						}

						progressDialog.increaseCounter();
					}
				} catch (Exception e) {
					MyApplication.toastSomething(e);

				}
			}

			@Override
			public void postExecuteUIThread(GenericProgressDialogAsyncTask progressDialog) {
				try {
					// Nothing is shared when no item was counted, e.g. cancelled before the first;
					// otherwise the collected URIs go to ShareViaProviderHelper.
					if (progressDialog.getMCounter() <= 0)
						return;

					ShareViaProviderHelper.onShareAction(activity, (ArrayList<Uri>) progressDialog.result);

				} catch (Exception e) {
					MyApplication.toastSomething(e);
				}
			}
		}).start();
	}
}
