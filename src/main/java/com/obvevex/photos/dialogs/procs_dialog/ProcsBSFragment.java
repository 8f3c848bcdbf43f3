/*
 * Shows a bottom sheet that reports on and controls three background jobs: loading the media item
 * list, loading metadata (from local files or Dropbox), and geo resolving. onCreateView binds the
 * views and primes every status row by calling this fragment's own event handlers with synthetic
 * events, chosen from the static status strings on the task classes. It then wires the start,
 * cancel and clear buttons and registers with EventBus, so that progress and finished events
 * posted by the tasks keep updating the rows until onDestroy unregisters. The clear actions change
 * the shared DataHolderSingleton.mediaDataArrayList, save it with MediaItemListCacheHelper2 and,
 * in most cases, post a DataChangedEvent.
 */
package com.obvevex.photos.dialogs.procs_dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseBottomSheetDialogFragment;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.common_sub.GeoResolverLoadingTask;
import com.obvevex.photos.data.loader.common_sub.GeoResolverLoadingWorker;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper2;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.sub.DropboxMetadataLoadingTask;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.sub.DropboxMetadataLoadingWorker;
import com.obvevex.photos.data.loader.provider.local_storage.sub.FileMetadataLoadingTask;
import com.obvevex.photos.data.loader.provider.local_storage.sub.FileMetadataLoadingWorker;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.dialogs.sure_dialog.SureDialog;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.events.DropboxMetadataLoadingTaskFinishedEvent;
import com.obvevex.photos.events.DropboxMetadataLoadingTaskProgressUpdateEvent;
import com.obvevex.photos.events.FileMetadataLoadingTaskFinishedEvent;
import com.obvevex.photos.events.FileMetadataLoadingTaskProgressUpdateEvent;
import com.obvevex.photos.events.GeoResolverFinishedEvent;
import com.obvevex.photos.events.GeoResolverProgressUpdateEvent;
import com.obvevex.photos.events.UpdateLoadingIndicatorEvent;
import com.obvevex.photos.geocoder.GeocoderHelper;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.UriHelper;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * All view fields are assigned in onCreateView before any handler runs, and every event handler
 * writes to them, so nothing here may be used before the view is created.
 */
public class ProcsBSFragment extends BaseBottomSheetDialogFragment {
    /**
     * Takes no arguments and sets none, so the fragment needs no saved arguments to rebuild its
     * state.
     */
    public static ProcsBSFragment newInstance() {
        return new ProcsBSFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup has to run before the priming onEvent calls below, because those
        // handlers touch these fields.
        View view = inflater.inflate(R.layout.bs_dialog_procs, container, false);
        this.mMediaItemsProgressBar = view.findViewById(R.id.mediaItemsProgressBar);
        this.mMediaItemsStatusTextView = view.findViewById(R.id.mediaItemsStatusTextView);
        this.mCancelMediaItemsTaskButton = view.findViewById(R.id.cancelMediaItemsTaskButton);
        this.mClearMediaItemsCacheButton = view.findViewById(R.id.clearMediaItemsCacheButton);
        this.mMetadataView = view.findViewById(R.id.metadataView);
        this.mMetadataProgressBar = view.findViewById(R.id.metadataProgressBar);
        this.mMetadataStatus = view.findViewById(R.id.metadataStatusTextView);
        this.mStartMetadataTaskButton = view.findViewById(R.id.startMetadataTaskButton);
        this.mCancelMetadataTaskButton = view.findViewById(R.id.cancelMetadataTaskButton);
        this.mClearMetadataCacheButton = view.findViewById(R.id.clearMetadataCacheButton);
        this.mGeoProgressBar = view.findViewById(R.id.geoProgressBar);
        this.mGeoStatus = view.findViewById(R.id.geoStatusTextView);
        this.mStartGeoTaskButton = view.findViewById(R.id.startGeoTaskButton);
        this.mCancelGeoTaskButton = view.findViewById(R.id.cancelGeoTaskButton);
        this.mClearGeoCacheButton = view.findViewById(R.id.clearGeoCacheButton);
        this.mClearDeletedItemsButton = view.findViewById(R.id.clearDeletedItemsButton);
        this.mSpecialLocalStorageView = view.findViewById(R.id.specialLocalStorageView);
        // Primes the media items row from the current loader state, using the same path that later
        // DataChangedEvents take.
        onEvent(new DataChangedEvent());
        // The finished handlers never read this flag, so its value has no effect on what is shown.
        Boolean isDone = true;
        // The local provider is checked before Dropbox. With any other provider, the metadata
        // section is hidden and its buttons stay wired but cannot be seen.
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            // Only the statuses "Finished" and "Canceled" show the idle state (bar at 100, start
            // button visible). Any other status, including one set before a task has ever run,
            // shows the running state with the bar at this event's percentage and the cancel
            // button visible.
            if (FileMetadataLoadingTask.mStatus.equals("Finished") || FileMetadataLoadingTask.mStatus.equals("Canceled")) {
                onEvent(new FileMetadataLoadingTaskFinishedEvent(isDone));
            } else {
                onEvent(new FileMetadataLoadingTaskProgressUpdateEvent(0, 100, 0));
            }
        } else if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Dropbox")) {
            // Same choice as the local branch, made from the Dropbox task's own static status.
            if (DropboxMetadataLoadingTask.mStatus.equals("Finished") || DropboxMetadataLoadingTask.mStatus.equals("Canceled")) {
                onEvent(new DropboxMetadataLoadingTaskFinishedEvent(isDone));
            } else {
                onEvent(new DropboxMetadataLoadingTaskProgressUpdateEvent(0, 100, 0));
            }
        } else {
            this.mMetadataView.setVisibility(View.GONE);
        }
        // The geo row is primed whatever the provider is, because geo resolving does not depend on
        // where the items come from.
        if (GeoResolverLoadingTask.mStatus.equals("Finished") || GeoResolverLoadingTask.mStatus.equals("Canceled")) {
            onEvent(new GeoResolverFinishedEvent(isDone));
        } else {
            onEvent(new GeoResolverProgressUpdateEvent(0, 100, 0));
        }
        // Starts a one-time WorkManager job. The local worker gets no input, and the Dropbox
        // worker gets the stored access token under the key "accessToken".
        this.mStartMetadataTaskButton.setOnClickListener(view1 -> {
            String accessToken;
            try {
                if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    MyApplication.toastSomethingShort("Starting File Metadata process...", "info");
                    WorkManager.getInstance(MyApplication.get()).enqueue(new OneTimeWorkRequest.Builder(FileMetadataLoadingWorker.class).build());
                } else if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Dropbox")) {
                    accessToken = (String) UserPreferencesHandler.readValue(mActivity, "pref_key_dropbox_access_token");
                    // A null or empty token means no job is queued and nothing is reported to the
                    // user.
                    if (accessToken != null && accessToken.length() > 0) {
                        MyApplication.toastSomethingShort("Starting Dropbox Metadata process...", "info");
                        WorkManager.getInstance(MyApplication.get()).enqueue((new OneTimeWorkRequest.Builder(DropboxMetadataLoadingWorker.class))
                                .setInputData((new Data.Builder()).putString("accessToken", accessToken).build())
                                .build());
                    }
                }
            } catch (Exception exception) {
                MyApplication.toastSomething(exception);
            }
        });
        // Queues the geo worker only after GeocoderHelper.test() returns true, and always passes
        // forceReload=true.
        this.mStartGeoTaskButton.setOnClickListener(view12 -> {
            try {
                MyApplication.toastSomethingShort("Running Geo Coder Test...", "info");
                if (GeocoderHelper.test()) {
                    MyApplication.toastSomethingShort("Starting Geo Coder process...", "info");
                    WorkManager.getInstance(MyApplication.get()).enqueue((new OneTimeWorkRequest.Builder(GeoResolverLoadingWorker.class))
                            .setInputData((new Data.Builder()).putBoolean("forceReload", true).build())
                            .build());
                } else {
                    // Thrown only so the catch below reports the failure as a toast, which keeps
                    // one error path for both the test and the enqueue call.
                    throw new Exception("The on device Geo Coder doesn't seem to work as expected");
                }
            } catch (Exception exception) {
                MyApplication.toastSomething(exception);
            }
        });
        // Cancelling the media loader goes through the main activity instance; if none exists, the
        // tap does nothing.
        this.mCancelMediaItemsTaskButton.setOnClickListener(view13 -> {
            try {
                if (MainAppActivity.singletone != null)
                    MainAppActivity.singletone.stopMediaLoadingTaskIfRunning();
            } catch (Exception exception) {
                MyApplication.toastSomething(exception);
            }
        });
        // Both metadata tasks are stopped whatever the current provider is, but only while
        // MainAppActivity.singletone is non-null.
        this.mCancelMetadataTaskButton.setOnClickListener(view14 -> {
            try {
                if (MainAppActivity.singletone != null) {
                    FileMetadataLoadingTask.stopIfRunning();
                    DropboxMetadataLoadingTask.stopIfRunning();
                }
            } catch (Exception exception) {
                MyApplication.toastSomething(exception);
            }
        });
        // Unlike the other cancel buttons, this does not depend on the main activity instance.
        this.mCancelGeoTaskButton.setOnClickListener(view15 -> {
            try {
                GeoResolverLoadingTask.stopIfRunning();
            } catch (Exception exception) {
                MyApplication.toastSomething(exception);
            }
        });
        // Runs after the SureDialog confirms. It stops the media loader, clears the cached list
        // for the provider stored under "pref_data_provider", cancels any refresh, empties the
        // in-memory list, and then posts DataChangedEvent so this sheet and other subscribers
        // redraw.
        this.mClearMediaItemsCacheButton.setOnClickListener(v -> new SureDialog(mActivity, getString(R.string.sure_clear_cache), (dialog, which) -> {
            try {
                if (MainAppActivity.singletone != null)
                    MainAppActivity.singletone.stopMediaLoadingTaskIfRunning();
                MediaItemListCacheHelper.clearCachedMediaItemArrayList((String) UserPreferencesHandler.readValue(mActivity, "pref_data_provider"));
                if (MainAppActivity.singletone != null)
                    MainAppActivity.singletone.cancelRefreshIfRunning();
                DataHolderSingleton.resetMainList();
                EventBus.getDefault().post(new DataChangedEvent());
                MyApplication.toastSomething(R.string.done, "success");
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        }, null));
        // Clears only the metadata fields (date taken, position, rating, keywords) on each item in
        // memory, then saves the whole list asynchronously.
        this.mClearMetadataCacheButton.setOnClickListener(view4 -> new SureDialog(mActivity, null, (dialog, which) -> {
            try {
                if (MainAppActivity.singletone != null) {
                    FileMetadataLoadingTask.stopIfRunning();
                    DropboxMetadataLoadingTask.stopIfRunning();
                }
                // Loops over a snapshot, so if another thread adds or removes items in the shared
                // list, this loop does not fail with ConcurrentModificationException.
                for (MediaItem mediaItem : new ArrayList<>(DataHolderSingleton.mediaDataArrayList)) {
                    mediaItem.setDateTaken(null);
                    mediaItem.setPosition(null);
                    mediaItem.setRating(null);
                    mediaItem.setKeywords(null);
                }
                MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                EventBus.getDefault().post(new DataChangedEvent());
                MyApplication.toastSomething(R.string.done, "success");
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        }, null));
        // Empties the countries store and every item's resolved location name, then saves. No
        // DataChangedEvent is posted here, so other views are not asked to redraw.
        this.mClearGeoCacheButton.setOnClickListener(v -> new SureDialog(mActivity, null, (dialog, which) -> {
            try {
                GeoResolverLoadingTask.stopIfRunning();
                CountriesORM.clear();
                for (MediaItem mediaItem : new ArrayList<>(DataHolderSingleton.mediaDataArrayList)) {
                    mediaItem.setResolvedLocationName(null);
                }
                MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                MyApplication.toastSomething(R.string.done, "success");
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        }, null));
        // Removing deleted items only makes sense for files on the device, so for other providers
        // the whole section is hidden.
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            this.mClearDeletedItemsButton.setOnClickListener(v -> {
                // The sheet closes first, and the work then runs under a progress dialog whose
                // maximum is the list size when the tap happens.
                dismiss();
                (new GenericProgressDialogAsyncTask(mActivity, R.string.loading, getString(R.string.clear_deleted_items), DataHolderSingleton.mediaDataArrayList.size(), true, new ProgressExecutor() {
                    public void execute(GenericProgressDialogAsyncTask genericProgressDialogAsyncTask) {
                        // Remove items whose backing file no longer exists on the device
                        ArrayList<MediaItem> copiedList = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
                        // Loops over a copy because removeMediaItem changes the shared list during
                        // the loop. A cancel is checked once per item, so work stops at the next
                        // item boundary.
                        for (MediaItem mediaItem : copiedList) {
                            if (genericProgressDialogAsyncTask.canceled)
                                break;
                            try {
                                // An item counts as deleted when its URI resolves to no file or to
                                // a file that no longer exists. For example, 3 missing files out
                                // of 120 leave counter2 at 3 after the loop.
                                File file = UriHelper.getFileForUri(mActivity, mediaItem.getUri());
                                if (file == null || !file.exists()) {
                                    DataHolderSingleton.removeMediaItem(mediaItem);
                                    genericProgressDialogAsyncTask.increaseCounter2();
                                }
                                // The counter is not raised when the lookup above throws. That
                                // item's error is shown as a toast and the loop goes on with the
                                // next item.
                                genericProgressDialogAsyncTask.increaseCounter();
                                // The title changes only after at least one removal. It formats
                                // removed_count_of with getMCounter2() and getMCount(), and is
                                // posted to the UI thread because the title is a view.
                                if (genericProgressDialogAsyncTask.getMCounter2() > 0)
                                    mActivity.runOnUiThread(() -> {
                                        try {
                                            genericProgressDialogAsyncTask.setTitle(String.format(mActivity.getString(R.string.removed_count_of), new Object[] {genericProgressDialogAsyncTask.getMCounter2(), genericProgressDialogAsyncTask.getMCount()}));
                                        } catch (Exception exception) {}
                                    });
                            } catch (Exception ex) {
                                MyApplication.toastSomething(ex);
                            }
                        }
                    }

                    public void postExecuteUIThread(GenericProgressDialogAsyncTask genericProgressDialogAsyncTask) {
                        // With zero removals, the user gets only an info toast: nothing is saved
                        // and no event is posted. Otherwise the trimmed list is saved, a success
                        // toast is shown and a DataChangedEvent is posted.
                        if (genericProgressDialogAsyncTask.getMCounter2() <= 0) {
                            MyApplication.toastSomething(String.format(mActivity.getString(R.string.removed_count_of), new Object[] {genericProgressDialogAsyncTask.getMCounter2(), genericProgressDialogAsyncTask.getMCount()}), "info");
                        } else {
                            MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                            MyApplication.toastSomething(String.format(mActivity.getString(R.string.removed_count_of), new Object[] {genericProgressDialogAsyncTask.getMCounter2(), genericProgressDialogAsyncTask.getMCount()}), "success");
                            EventBus.getDefault().post(new DataChangedEvent(false, false, true));
                        }
                    }
                })).start();
            });
        } else {
            this.mSpecialLocalStorageView.setVisibility(View.GONE);
        }
        // Registers only after priming and wiring, so events posted by the tasks start updating
        // rows that are already filled in.
        EventBus.getDefault().register(this);
        return view;
    }
    @Override
    public void onDestroy() {
        // Matches the register call in onCreateView, so the bus holds no reference to this
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe
    public void onEvent(DataChangedEvent event) {
        // EventBus's default @Subscribe mode delivers on the thread that posted, which can be a
        // worker, so every view update is moved to the UI thread.
        this.mActivity.runOnUiThread(() -> {
            // When the loaders are done, the bar becomes determinate, the row shows "Finished" and
            // the cancel button is hidden. Otherwise the bar spins, the text is cleared and cancel
            // is shown.
            if (BackgroundProcSupervisorHelper.areMediaLoadersDone()) {
                this.mMediaItemsProgressBar.setIndeterminate(false);
                this.mMediaItemsStatusTextView.setText("Finished");
                this.mCancelMediaItemsTaskButton.setVisibility(View.GONE);
            } else {
                this.mMediaItemsProgressBar.setIndeterminate(true);
                this.mMediaItemsStatusTextView.setText("");
                this.mCancelMediaItemsTaskButton.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * A change to the loading indicator only needs the media row redrawn, so it reuses the
     * DataChangedEvent handler.
     */
    @Subscribe
    public void onEvent(UpdateLoadingIndicatorEvent event) {
        onEvent(new DataChangedEvent());
    }
    @Subscribe
    public void onEvent(FileMetadataLoadingTaskProgressUpdateEvent event) {
        // Takes the bar value from the event, but the text from the task's static status, so the
        // label always shows the latest status even when events come late.
        this.mActivity.runOnUiThread(() -> {
            try {
                this.mMetadataProgressBar.setProgress(event.percentage);
                this.mMetadataStatus.setText(FileMetadataLoadingTask.mStatus);
                this.mCancelMetadataTaskButton.setVisibility(View.VISIBLE);
                this.mStartMetadataTaskButton.setVisibility(View.GONE);
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        });
    }
    @Subscribe
    public void onEvent(FileMetadataLoadingTaskFinishedEvent event) {
        Log.d("LocalProcsBSFragment", " FileFinishedEvent");
        // Forces the bar to 100 whatever the last progress value was, and swaps the cancel button
        // back to start.
        this.mActivity.runOnUiThread(() -> {
            try {
                this.mMetadataProgressBar.setProgress(100);
                this.mMetadataStatus.setText(FileMetadataLoadingTask.mStatus);
                this.mCancelMetadataTaskButton.setVisibility(View.GONE);
                this.mStartMetadataTaskButton.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        });
    }
    /**
     * Mirrors the local file progress handler. Both write to the same metadata views, and priming
     * only ever triggers the one for the active provider.
     */
    @Subscribe
    public void onEvent(DropboxMetadataLoadingTaskProgressUpdateEvent event) {
        this.mActivity.runOnUiThread(() -> {
            try {
                this.mMetadataProgressBar.setProgress(event.percentage);
                this.mMetadataStatus.setText(DropboxMetadataLoadingTask.mStatus);
                this.mCancelMetadataTaskButton.setVisibility(View.VISIBLE);
                this.mStartMetadataTaskButton.setVisibility(View.GONE);
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        });
    }
    /**
     * Mirrors the local file finished handler, but reads the Dropbox task's status.
     */
    @Subscribe
    public void onEvent(DropboxMetadataLoadingTaskFinishedEvent event) {
        Log.d("LocalProcsBSFragment", " DropboxFinishedEvent");
        this.mActivity.runOnUiThread(() -> {
            try {
                this.mMetadataProgressBar.setProgress(100);
                this.mMetadataStatus.setText(DropboxMetadataLoadingTask.mStatus);
                this.mCancelMetadataTaskButton.setVisibility(View.GONE);
                this.mStartMetadataTaskButton.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        });
    }
    /**
     * Same pattern for the geo row: progress from the event, text from
     * GeoResolverLoadingTask.mStatus, and cancel shown while the task runs.
     */
    @Subscribe
    public void onEvent(GeoResolverProgressUpdateEvent event) {
        this.mActivity.runOnUiThread(() -> {
            try {
                this.mGeoProgressBar.setProgress(event.percentage);
                this.mGeoStatus.setText(GeoResolverLoadingTask.mStatus);
                this.mCancelGeoTaskButton.setVisibility(View.VISIBLE);
                this.mStartGeoTaskButton.setVisibility(View.GONE);
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        });
    }
    /**
     * Resets the geo row to its idle state with the bar at 100 and the start button visible.
     */
    @Subscribe
    public void onEvent(GeoResolverFinishedEvent event) {
        Log.d("LocalProcsBSFragment", " GeoResolverFinishedEvent");
        this.mActivity.runOnUiThread(() -> {
            try {
                this.mGeoProgressBar.setProgress(100);
                this.mGeoStatus.setText(GeoResolverLoadingTask.mStatus);
                this.mCancelGeoTaskButton.setVisibility(View.GONE);
                this.mStartGeoTaskButton.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        });
    }
    /**
     * The view fields below are bound once in onCreateView. mMetadataView and
     * mSpecialLocalStorageView are only shown or hidden to fit the active provider.
     */
    private Button mCancelGeoTaskButton;
    private Button mCancelMediaItemsTaskButton;
    private Button mCancelMetadataTaskButton;
    private Button mClearDeletedItemsButton;
    private Button mClearGeoCacheButton;
    private Button mClearMediaItemsCacheButton;
    private Button mClearMetadataCacheButton;
    private ProgressBar mGeoProgressBar;
    private TextView mGeoStatus;
    private ProgressBar mMediaItemsProgressBar;
    private TextView mMediaItemsStatusTextView;
    private ProgressBar mMetadataProgressBar;
    private TextView mMetadataStatus;
    private View mMetadataView;
    private View mSpecialLocalStorageView;
    private Button mStartGeoTaskButton;
    private Button mStartMetadataTaskButton;
}
