/*
 * Shows the media items of one data holder as swipeable full-screen pages, with an optional
 * horizontal photo stream strip kept in step with the pager. onCreate looks up the holder by the
 * id in the intent, closes the activity if there is nothing to show, then builds the pager and the
 * strip and registers with EventBus. Each page change moves the strip's highlight and scroll,
 * rebuilds the count title and posts a SwipedEvent. Static helpers set an item's GPS position in a
 * way that depends on the current provider and then notify the user. Results from the place picker
 * and the edit screen are written back, and onDestroy hands the data holder back to
 * DataHolderSingleton unless the activity is only being recreated.
 */
package com.obvevex.photos.details;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseAppActivity;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper2;
import com.obvevex.photos.data.loader.provider.ProviderUtils;
import com.obvevex.photos.data.loader.provider.cloud_google_photos.utils.LocationFromDescriptionHelper;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.FilesHelper;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.details_menu.MenuHandler;
import com.obvevex.photos.dialogs.OkMessageDialog;
import com.obvevex.photos.dialogs.procs_dialog.BackgroundProcSupervisorHelper;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.events.FullscreenToggleEvent;
import com.obvevex.photos.events.PhotoStreamItemSelectedEvent;
import com.obvevex.photos.events.RefreshFinishedEvent;
import com.obvevex.photos.events.SwipedEvent;
import com.obvevex.photos.exceptions.DoNotReportError;
import com.obvevex.photos.photo_stream.PhotoStreamHelper;
import com.obvevex.photos.photo_stream.PhotoStreamRecyclerViewAdapter;
import com.obvevex.photos.place_picker.SimplePlacePickerActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.CountHelper;
import com.obvevex.photos.utils.ExternalAppHelper;
import com.obvevex.photos.utils.IDoneListener;
import com.obvevex.photos.utils.UriHelper;
import com.obvevex.photos.utils.WindowHelper;
import com.obvevex.photos.utils.page_transformer.ParallaxDetailsPageTransformer;
import com.obvevex.photos.video.VideoPlayerAppActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailsAppActivity extends BaseAppActivity {
    /**
     * Public so other activities can start the picker through openPlacePicker; the result goes
     * back to whichever activity started it, and this activity handles its own in
     * onActivityResult.
     */
    public static final int REQUEST_PLACE_PICKER = 1;

    /**
     * Result code for the edit flow: the returned data URI names the edited file, which is copied
     * over mediaItemOnEdit's file.
     */
    private static final int REQUEST_EDIT_MODE = 3;

    /**
     * Points at the live instance; onDestroy clears it only if it still points at that instance,
     * so a newer instance created first keeps its reference.
     */
    public static DetailsAppActivity singletone;

    private DetailsPagerAdapter mDetailsPagerAdapter;
    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private RecyclerView mPhotoStreamRecyclerView;
    private PhotoStreamRecyclerViewAdapter mPhotoStreamAdapter;
    /**
     * Last selected page; onPageSelected subtracts it from the new page to get the offset that
     * moves the strip.
     */
    private int prevPage;
    private DataHolderSingleton.DataHolder mDataHolder;

    /**
     * Item being edited; read when a REQUEST_EDIT_MODE result arrives and set to null after it is
     * handled.
     */
    private MediaItem mediaItemOnEdit;

    /**
     * EXIF data to write back onto mediaItemOnEdit once the edited file has replaced it; cleared
     * together with mediaItemOnEdit.
     */
    private TiffOutputSet outputSetOnEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rotationMode = "full";
        forceDark = true;

        // Entry animation; finish pairs it with zoom_and_fade_out as the exit animation.
        overridePendingTransition(R.anim.zoom_and_fade_in, R.anim.fade_out);

        super.onCreate(savedInstanceState);

        singletone = this;

        WindowHelper.hideSystemBar(this);

        setContentView(R.layout.activity_details);

        // With no data loaded and no loader running, nothing will fill a data holder, so the
        // screen closes at once.
        if (!DataHolderSingleton.dataLoaded && !BackgroundProcSupervisorHelper.areMediaLoadersRunning()) { // very much uncommon condition
            finish();
            return;
        }

        this.mToolbar = findViewById(R.id.toolbar);
        this.mViewPager = findViewById(R.id.view_pager);
        this.mPhotoStreamRecyclerView = findViewById(R.id.photoStreamRecyclerView);

        setSupportActionBar(this.mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.mViewPager.setPageTransformer(true, new ParallaxDetailsPageTransformer());
        mViewPager.setOffscreenPageLimit(3);

        // A missing extra gives id 0; an unknown id gives null and closes the activity.
        this.mDataHolder = DataHolderSingleton.getDataHolderById(getIntent().getIntExtra("dataHolderId", 0));
        if (this.mDataHolder == null) {
            finish();
            return;
        }

        EventBus.getDefault().register(this);
        int initPosition = getIntent().getIntExtra("initPosition", 0);
        if (initPosition < 0) {
            finish();
            return;
        }

        // Every page lookup indexes into this list, so an empty list would fail at the first get
        // and the activity closes instead.
        if (this.mDataHolder == null || this.mDataHolder.getMediaDataArrayList().size() == 0) {
            finish();
            return;
        }

        // The strip needs at least two items, so a single photo never shows it even when the
        // preference allows it.
        boolean showPhotoStream = PhotoStreamHelper.shouldShowPhotoStream(this) && this.mDataHolder.getMediaDataArrayList().size() > 1;

        initViewPager(initPosition);

        refreshTitle(initPosition);

        if (showPhotoStream) {
            this.mPhotoStreamRecyclerView.setVisibility(View.VISIBLE);
            this.mPhotoStreamAdapter = new PhotoStreamRecyclerViewAdapter(this, this.mDataHolder, "DETAILS");
            this.mPhotoStreamRecyclerView.setHasFixedSize(true);
            this.mPhotoStreamRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // The adapter is attached 1500 ms later, and initPhotoStream reads the pager's current
            // item at that moment, so a swipe made during the delay is honoured.
            new Handler().postDelayed(() -> {
                mPhotoStreamRecyclerView.setAdapter(this.mPhotoStreamAdapter);
                initPhotoStream(mViewPager.getCurrentItem());
            }, 1500);
        }
        else {
            this.mPhotoStreamRecyclerView.setVisibility(View.GONE);
            this.mPhotoStreamAdapter = null;
        }

        // The posted event is marked as not user-triggered, so for a video page onEvent skips
        // starting the player and only image pages toggle their views.
        if ((boolean) UserPreferencesHandler.readValue(this, "pref_fullscreen_active")) // if fullscreen preference active -> set initial state invisible
            EventBus.getDefault().post(new FullscreenToggleEvent(new ArrayList<>(), false));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_and_fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Local and cloud providers get different menu resources.
        if (DataProviderSelectionDialogActivity.isLocalContentProvider)
            getMenuInflater().inflate(R.menu.menu_details_local, menu);
        else
            getMenuInflater().inflate(R.menu.menu_details_cloud, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDataHolder == null || this.mDataHolder.getMediaDataArrayList().size() == 0) {
            finish();
            return false;
        }
        // MenuHandler acts on the item of the current page and gets a callback that refreshes the
        // adapter, the strip and the title; a false return leaves the item (for example Up) to the
        // base class.
        if (!MenuHandler.onClick(this, item, this.mDataHolder, this.mDataHolder.getMediaDataArrayList().get(mViewPager.getCurrentItem()), () -> refreshInfo(mViewPager.getCurrentItem())))
            return super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * The picker opens at latLng; its result comes back under REQUEST_PLACE_PICKER to the given
     * activity. Any failure to start it is only shown as a toast.
     */
    public static void openPlacePicker(Activity activity, LatLng latLng) {
        try {
            activity.startActivityForResult(SimplePlacePickerActivity.getIntentForData(activity, latLng), REQUEST_PLACE_PICKER);
        }
        catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Three provider branches. The local provider needs EXIF support and writes the location into
     * the file. Google Photos changes only the in-memory item and copies text for the item's
     * description to the clipboard. Any other provider changes only the cached item. With
     * autoNotifyWhenDone false the caller must call handleSetPositionFinished itself, for example
     * once for a whole list. The event is posted and the success toast is shown in every branch.
     * It throws when a local item cannot store EXIF, before anything is changed.
     */
    public static void setPosition(Activity activity, LatLng latLng, MediaItem mediaItem, IDoneListener doneListener, Object event, boolean autoNotifyWhenDone) throws Exception {
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            if (!mediaItem.canStoreExif())
                throw new Exception("No EXIF Information supported by this item");

            MediaItemOperations.setLocation(activity, mediaItem, latLng);
            // Saving the cached list keeps the new position after the list is loaded from cache
            // again.
            MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();

            if (autoNotifyWhenDone)
                handleSetPositionFinished(activity, doneListener, new ArrayList<MediaItem>(){{add(mediaItem);}});
        }
        else if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos")) {
            mediaItem.setPosition(latLng); // only for cache

            MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();

            // The clipboard gets text built from the coordinates so the user can paste it into the
            // Google Photos description, which the dialog in handleSetPositionFinished asks for.
            String descriptionLocation = LocationFromDescriptionHelper.getStringToPut(latLng);

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("GPS Position for Google Photos Description", descriptionLocation);
            clipboard.setPrimaryClip(clip);

            if (autoNotifyWhenDone)
                handleSetPositionFinished(activity, doneListener, new ArrayList<MediaItem>(){{add(mediaItem);}});
        }
        else {
            mediaItem.setPosition(latLng);

            MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();

            if (autoNotifyWhenDone)
                handleSetPositionFinished(activity, doneListener, new ArrayList<MediaItem>(){{add(mediaItem);}});
        }
        if (event != null)
            EventBus.getDefault().post(event);

        MyApplication.toastSomething(activity.getString(R.string.changed), "success");
    }

    /**
     * The local provider calls doneListener at once. The other two providers show a dialog and
     * call doneListener only from its OK handler. For Google Photos, OK first opens the items in
     * the external app; if that throws, the error is shown and doneListener is not called.
     */
    public static void handleSetPositionFinished(Activity activity, IDoneListener doneListener, ArrayList<MediaItem> mediaItemArrayList)
    {
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            if (doneListener != null)
                doneListener.done();
        }
        else if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos"))
            OkMessageDialog.show(activity, activity.getString(R.string.changed), activity.getString(R.string.position_changed_put_app_description_google_photos), (dialog, which) -> {
                try {
                    ExternalAppHelper.openExternalApp(activity, null, mediaItemArrayList);
                    if (doneListener != null)
                        doneListener.done();
                }
                catch (Exception e) {
                    MyApplication.toastSomething(e);
                }
            });
        else
            OkMessageDialog.show(activity, activity.getString(R.string.changed), activity.getString(R.string.position_changed_cache_only), (dialog, which) -> {
                if (doneListener != null)
                    doneListener.done();
            });
    }

    /**
     * The overload reads the LatLng from the picker's result intent.
     */
    public static void placePickerResult(Activity activity, Intent data, MediaItem mediaItem, IDoneListener doneListener, Object event, boolean autoNotifyWhenDone) throws Exception {
        placePickerResult(activity, SimplePlacePickerActivity.getDataFromIntent(data), mediaItem, doneListener, event, autoNotifyWhenDone);
    }

    public static void placePickerResult(Activity activity, LatLng latLng, MediaItem mediaItem, IDoneListener doneListener, Object event, boolean autoNotifyWhenDone) throws Exception {
        // A null LatLng, meaning no place came back, makes the call do nothing: no event, no
        // toast, no listener.
        if (latLng != null) {
            Log.d("LEVLOG", "Place selected: " + latLng.toString());
            setPosition(activity, latLng, mediaItem, doneListener, event, autoNotifyWhenDone);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The position goes to the item on the current page and the change is posted as a
        // DataChangedEvent; refreshInfo then hands the list to the adapter again and updates the
        // title.
        if (requestCode == REQUEST_PLACE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Checked before get so an emptied list raises a readable error instead of an
                    // index exception.
                    if (mDataHolder.getMediaDataArrayList().size() == 0) {
                        throw new DoNotReportError("Unable to get source media item. Please retry");
                    }
                    placePickerResult(this, data, mDataHolder.getMediaDataArrayList().get(mViewPager.getCurrentItem()), null, new DataChangedEvent(true, false, true), true);
                    refreshInfo(mViewPager.getCurrentItem());
                }
                catch (Exception e) {
                    MyApplication.toastSomething(e);
                }
            }
        }
        else if (requestCode == REQUEST_EDIT_MODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Only handled while mediaItemOnEdit is set; otherwise the result is dropped
                    // and the fields are cleared.
                    Uri modifiedUri = data.getData();
                    if (mediaItemOnEdit != null) {
                        File fSource = UriHelper.getFileForUri(this, mediaItemOnEdit.getUri());
                        if (fSource == null)
                            throw new DoNotReportError(String.format("Unable to get file with URI %s", mediaItemOnEdit.getUri()));
                        File fDest = UriHelper.getFileForUri(this, modifiedUri);
                        if (fDest == null)
                            throw new DoNotReportError(String.format("Unable to get file with URI %s", modifiedUri));

                        // contains(".jp") matches .jpg and .jpeg paths. A PNG result for such a
                        // source only gives a warning and the source file is left untouched, so
                        // PNG data never lands in a file named as JPEG.
                        if (fSource.getAbsolutePath().toLowerCase().contains(".jp") && fDest.getAbsolutePath().toLowerCase().endsWith(".png"))
                            MyApplication.toastSomething("File type changed to png!", "warning");
                        else {
                            // The edited file's content replaces the source file, and the edited
                            // copy is then removed so only the original entry remains.
                            FilesHelper.copy(fDest, fSource);
                            MediaItemOperations.removeMediaItem(this, fDest, 1);

                            // The saved EXIF set is written onto the replaced item. A failure here
                            // is only logged, so the DataChangedEvent and refresh below still run.
                            if (outputSetOnEdit != null && mediaItemOnEdit.canStoreExif()) {
                                try
                                {
                                    MediaItemOperations.setExifInformation(this, mediaItemOnEdit, outputSetOnEdit);
                                } catch (Exception e)
                                {
                                    MyApplication.printStackTrace(e);
                                }
                            }
                            EventBus.getDefault().post(new DataChangedEvent(true, false, true));
                            refreshInfo(mViewPager.getCurrentItem());
                        }
                    }
                    // These are cleared after handling. An exception above jumps to the catch and
                    // skips this, leaving both fields set.
                    mediaItemOnEdit = null;
                    outputSetOnEdit = null;
                }
                catch (Exception e) {
                    MyApplication.toastSomething(e);
                }
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViewPager(int initPosition) {
        this.mDetailsPagerAdapter = new DetailsPagerAdapter(this, this.mDataHolder, false);
        this.mDetailsPagerAdapter.setMediaItemArrayList(this.mDataHolder.getMediaDataArrayList());
        this.mViewPager.setAdapter(this.mDetailsPagerAdapter);
        this.mViewPager.setCurrentItem(initPosition);
        // Seeding prevPage with the start page makes the first offset measured from where the user
        // entered.
        this.prevPage = initPosition;

        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 4 to 7 gives offset 3; with 9 strip items visible the
                // half is 4, and since 3 <= 4 the strip smooth-scrolls by 3 items. Larger offsets
                // leave the strip's scroll position unchanged here.
                int offset = position - prevPage;

                refreshPhotoStream(offset);

                if (Math.abs(offset) <= (getNumberOfPhotoStreamItemsVisible() / 2)) // scrolling within shown items => raw animated scrolling, otherwise => jump
                    scrollOverview(offset, true);

                prevPage = position;
                refreshTitle(position);

                // Subscribers get the item that is now shown.
                EventBus.getDefault().post(new SwipedEvent(mDataHolder.getMediaDataArrayList().get(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The count text uses a 1-based position: page 0 of 12 passes (1, 12).
     */
    private void refreshTitle(int position) {
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null)
            toolbar.setTitle(CountHelper.getCountText(position + 1, mDetailsPagerAdapter.getCount()));
    }

    private void refreshInfo(int position) {
        // Hands the holder's current list to the adapter again so that added or changed items show
        // up after a data change.
        mDetailsPagerAdapter.setMediaItemArrayList(mDataHolder.getMediaDataArrayList());

        if (mPhotoStreamAdapter != null)
            mPhotoStreamAdapter.notifyDataSetChanged();

        refreshTitle(position);
    }

    private int getNumberOfPhotoStreamItemsVisible() {
        // Integer division: a 1080 px wide screen with 120 px items gives 9. The side margins are
        // left out, unlike the step size in scrollOverview.
        return getResources().getDisplayMetrics().widthPixels / getResources().getDimensionPixelOffset(R.dimen.photo_stream_item_width);
    }

    /**
     * Scrolls to 0 first, then to the item half a strip width before the current page, so the
     * current item ends up near the middle. Example: page 10 with 9 visible gives startPos 10 - 4
     * = 6. refreshPhotoStream marks the current page as selected; with startPos passed as the
     * offset it also rebinds item 10 - 6 = 4.
     */
    private void initPhotoStream(int initPosition) {
        this.mPhotoStreamRecyclerView.scrollToPosition(0);
        int startPos = (initPosition - (getNumberOfPhotoStreamItemsVisible() / 2));
        refreshPhotoStream(startPos);
        mPhotoStreamRecyclerView.scrollToPosition(startPos);
    }

    public static void startVideoActivity(Activity activity, MediaItem mediaItem) {
        // Items with a playable URI open in the built-in player; a null URI string hands the item
        // to an external app.
        String uriString = ProviderUtils.getVideoUriString(mediaItem);

        if (uriString != null) {
            Intent mediaItemViewIntent = new Intent(activity, VideoPlayerAppActivity.class);
            mediaItemViewIntent.putExtra("uri", uriString);
            activity.startActivity(mediaItemViewIntent);
        }
        else {
            ExternalAppHelper.openExternalApp(activity, mediaItem);
        }
    }

    @Subscribe
    public void onEvent(FullscreenToggleEvent event) {
        // Uses the item on the current page. For a video, only a user-triggered toggle starts the
        // player. For an image, the strip joins the views to toggle if the preference hides it in
        // fullscreen, or shows it only in portrait while the device is portrait. The contains
        // check keeps it from being added twice to a reused list.
        MediaItem mediaItem = this.mDataHolder.getMediaDataArrayList().get(mViewPager.getCurrentItem());
        try
        {
            if (mediaItem.getMediaType().byteValue() == MediaItem.MediaType.VIDEO) {
                if (event.mUserInteractive) // initial event is triggered automatically a while later, skip
                    startVideoActivity(this, mediaItem);
            }
            else {
                if (event.mViewsToToggle == null)
                    event.mViewsToToggle = new ArrayList<>();

                String showPhotoStream = (String) UserPreferencesHandler.readValue(this, "pref_show_photo_stream");
                boolean portrait = WindowHelper.isPortrait(this);

                if (!event.mViewsToToggle.contains(mPhotoStreamRecyclerView) && (showPhotoStream.equals("hide_in_fullscreen_mode") || (showPhotoStream.equals("only_in_portrait") && portrait)))
                    event.mViewsToToggle.add(mPhotoStreamRecyclerView);

                FullscreenHelper fullscreenHelper = new FullscreenHelper(this, event.mViewsToToggle);
                fullscreenHelper.toggle();

                // setResetFull's result is the second condition, so when the preference is on it
                // runs on every image toggle. The snackbar shows only while the dismissed flag is
                // false, and the flag is written true right after showing, so the hint appears at
                // most once.
                if ((Boolean)UserPreferencesHandler.readValue(this, "higher_screen_brightness_in_fullscreen") &&
                        WindowHelper.setResetFull(this, FullscreenHelper.isFullscreen(this)) &&
                        !(Boolean)UserPreferencesHandler.readValue(this, "pref_fullscreen_brightness_snackbar_dismissed")) {
                    Snackbar snackbar = Snackbar.make(mViewPager, R.string.screen_brightness_adapted, 5000);
                    // Disable turns the preference off and resets brightness at once instead of
                    // waiting for the next toggle.
                    snackbar.setAction((getString(R.string.disable)), view -> {
                        snackbar.dismiss();
                        UserPreferencesHandler.writeValue(this, "higher_screen_brightness_in_fullscreen", false);
                        WindowHelper.setResetFull(this, false);
                    });
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {
                        }
                    });
                    // Replaces the 5000 ms duration passed to make, so the snackbar stays for 8000
                    // ms.
                    snackbar.setDuration(8000);
                    WindowHelper.displaySnackbarWithBottomMargin(this, snackbar);
                    UserPreferencesHandler.writeValue(this, "pref_fullscreen_brightness_snackbar_dismissed", true);
                }
            }
        }
        catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    @Subscribe
    public void onEvent(RefreshFinishedEvent event) {
        // Refresh events for other data holders are ignored.
        if (!event.isForMe(mDataHolder))
            return;

        this.refreshInfo(mViewPager.getCurrentItem());
    }

    /**
     * Example: the pager now on 7 after offset 3 rebinds item 4, the old page, and item 7 with
     * payload "current", so only their selection styling is updated rather than the whole row.
     */
    private void refreshPhotoStream(int offset) {
        if (this.mPhotoStreamAdapter == null)
            return;

        this.mPhotoStreamAdapter.selectedPosition = mViewPager.getCurrentItem();
        this.mPhotoStreamAdapter.notifyItemChanged(mViewPager.getCurrentItem() - offset, "current"); // by styles
        this.mPhotoStreamAdapter.notifyItemChanged(mViewPager.getCurrentItem(), "current"); // by styles
    }

    private void scrollOverview(int offset, boolean smoothScroll) {
        // One step is item width plus side margin, so with a 120 px item and an 8 px margin,
        // offset -2 scrolls 256 px to the left.
        int itemSize = getResources().getDimensionPixelOffset(R.dimen.photo_stream_item_width) + getResources().getDimensionPixelOffset(R.dimen.photo_stream_margin_side);

        if (smoothScroll)
            mPhotoStreamRecyclerView.smoothScrollBy(itemSize * offset, 0);
        else
            mPhotoStreamRecyclerView.post(() -> mPhotoStreamRecyclerView.scrollBy(itemSize * offset, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (singletone == this)
            singletone = null;

        // Turns brightness back to normal when leaving if the preference may have raised it.
        if ((Boolean)UserPreferencesHandler.readValue(this, "higher_screen_brightness_in_fullscreen"))
            WindowHelper.setResetFull(this, false);
        if (this.mDetailsPagerAdapter != null)
            this.mDetailsPagerAdapter.destroy();

        // During a configuration change the holder is kept so the recreated activity finds it by
        // the same intent id.
        if (this.mDataHolder != null && !isChangingConfigurations())
            DataHolderSingleton.popDataHolder(this.mDataHolder.getId());

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(PhotoStreamItemSelectedEvent event) {
        // Only clicks from the strip built here with source "DETAILS" count. setCurrentItem then
        // runs onPageSelected, which updates the strip, the title and prevPage.
        if (!event.mSource.equals("DETAILS"))
            return;

        this.mViewPager.setCurrentItem(event.position);
    }

    @Subscribe
    public void onEvent(DataChangedEvent event) {
        // Only events flagged as coming from the details view refresh it. The refresh runs on the
        // UI thread because the event may be posted from another thread.
        if (!event.fromDetailsView)
            return;

        runOnUiThread(() -> this.refreshInfo(mViewPager.getCurrentItem()));
    }
}
