/*
 * Shows the items of a data holder, looked up by an id from the launching intent, in a swipeable
 * pager with a position counter. onCreate reads the extras and, when sorting is wanted, remembers
 * the item at the start index. A background thread then sorts, finds that item's new index, builds
 * the adapter and attaches it on the UI thread. Event bus subscribers record swipes and data
 * changes, and onResume applies them to the pager. On destroy the holder is popped from the
 * singleton, unless the activity is only being recreated for a configuration change.
 */
package com.obvevex.photos.details.details_preview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseSubActivity;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.details.DetailsPagerAdapter;
import com.obvevex.photos.dialogs.procs_dialog.BackgroundProcSupervisorHelper;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.events.ShowOnMapEvent;
import com.obvevex.photos.events.SwipedEvent;
import com.obvevex.photos.exceptions.DoNotReportError;
import com.obvevex.photos.utils.CountHelper;
import com.obvevex.photos.utils.page_transformer.ParallaxDetailsPreviewPageTransformer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailsPreviewAppActivity extends BaseSubActivity {

    private ViewPager mViewPager;
    private DataHolderSingleton.DataHolder mDataHolder;
    private DetailsPagerAdapter mDetailsPagerAdapter;
    private boolean mSkipSort;

    /**
     * Set by DataChangedEvent and cleared in onResume once the adapter has been notified, so
     * several changes while paused cause one refresh.
     */
    private Boolean backgroundDataChanged = false;
    private int mInitPosition = 0;
    /**
     * Item at the intent's start index, kept so its index can be found again after sorting. It is
     * null when sorting is skipped, no index was given, or restored state supplies the page.
     */
    private MediaItem mInitPositionMediaItem = null;
    private SwipedEvent mRecievedSwipeEvent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        doCreate(savedInstanceState, R.layout.activity_details_preview);

        try {
            // The no-limits flag lets the window draw under the system bars; on API 26+ the
            // navigation bar also gets its light style. Any failure here is only logged.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } catch (Exception exc) {
            MyApplication.printStackTrace(exc);
        }

        // Defaults are holder id 0 and start index -1, which means no start index was given.
        int dataHolderId = getIntent().getIntExtra("dataHolderId", 0);
        mInitPosition = getIntent().getIntExtra("initPosition", -1);
        mSkipSort = getIntent().getBooleanExtra("skipSort", false);
        mDataHolder = DataHolderSingleton.getDataHolderById(dataHolderId);


        if (mDataHolder == null) {
            finish();
            return;
        }

        // A negative start index falls back to the first page. Otherwise, when sorting will run,
        // the item at that index is captured now, because sorting can move it.
        if (mInitPosition < 0) {
            mInitPosition = 0;
        } else{
            if (!mSkipSort) {
                mInitPositionMediaItem = mDataHolder.getMediaDataArrayList().get(mInitPosition);
            }
        }
        // A recreated activity starts from the page saved before, which already refers to the
        // sorted order.
        if (savedInstanceState != null && savedInstanceState.containsKey("position")) {
            mInitPosition = savedInstanceState.getInt("position");
            mInitPositionMediaItem = null;
        }


        boolean allowCompactViewMode = getIntent().getBooleanExtra("allowCompactViewMode", false);

        View dismissClickView = findViewById(R.id.dismiss_click_view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        View loadingProgressBar = findViewById(R.id.loadingProgressBar);
        TextView totalNumberOfPhotosTextView = findViewById(R.id.totalNumberOfPhotosTextView);

        this.mViewPager.setPageTransformer(true, new ParallaxDetailsPreviewPageTransformer());
        // Keeps three pages on each side of the current one alive.
        this.mViewPager.setOffscreenPageLimit(3);
        EventBus.getDefault().register(this);

        // The preview only opens while data is already loaded or the media loaders are still
        // running.
        if (!(DataHolderSingleton.dataLoaded || BackgroundProcSupervisorHelper.areMediaLoadersRunning())) {
            finish();
            return;
        }

        dismissClickView.setOnClickListener(v -> finish());

        loadingProgressBar.setVisibility(View.VISIBLE);
        // Sorting and adapter construction run off the UI thread; every view change is posted back
        // with runOnUiThread.
        new Thread(() -> {
            Thread.currentThread().setName("Fill section (details preview)");
            if (!mSkipSort){
                mDataHolder.sortMediaDataArrayList(this);
            }

            // Example: the item at index 5 moves to index 2 after sorting, so the pager opens on
            // page 2 and the counter shows 3. If the item is gone, indexOf gives -1 and the post
            // below fails and is only logged.
            if (mInitPositionMediaItem != null){
                mInitPosition = mDataHolder.getMediaDataArrayList().indexOf(mInitPositionMediaItem);
                runOnUiThread(() -> refreshTitle(totalNumberOfPhotosTextView, mInitPosition));
            }

            try {
                // Announces the starting item as a swipe, which this activity's own subscriber
                // also records. An empty list or a bad index is only logged.
                EventBus.getDefault().post(new SwipedEvent(mDataHolder.getMediaDataArrayList().get(mInitPosition)));
            } catch (IndexOutOfBoundsException e){
                MyApplication.printStackTrace(e);
            }

            mDetailsPagerAdapter = new DetailsPagerAdapter(this, mDataHolder, true);
            mDetailsPagerAdapter.setMediaItemArrayList(mDataHolder.getMediaDataArrayList());

            runOnUiThread(() -> {
                mViewPager.setAdapter(mDetailsPagerAdapter);
                mViewPager.setCurrentItem(mInitPosition);
                loadingProgressBar.setVisibility(View.INVISIBLE);

                // The listener is added after setCurrentItem, so opening on the start page does
                // not fire onPageSelected; the start item was already announced above.
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        refreshTitle(totalNumberOfPhotosTextView, position);
                        EventBus.getDefault().post(new SwipedEvent(mDataHolder.getMediaDataArrayList().get(position)));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            });

        }).start();
        // Runs at once on the UI thread with the pre-sort index; the background thread corrects
        // the counter if the item moved.
        refreshTitle(totalNumberOfPhotosTextView, mInitPosition);
    }

    @Override
    public void finish() {
        doFinish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager may be null, so failures are only logged. No page is saved before the
        // adapter is attached.
        try {
            if (mViewPager.getAdapter() != null) {
                outState.putInt("position", mViewPager.getCurrentItem());
            }
        } catch (Exception ex) {
            MyApplication.printStackTrace(ex);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // onCreate already starts from the saved page; this only applies it again if the
            // adapter is attached.
            if (savedInstanceState.containsKey("position")) {
                mInitPosition = savedInstanceState.getInt("position");
                mViewPager.setCurrentItem(mInitPosition);
            }
        } catch (Exception ex) {
            MyApplication.printStackTrace(ex);
        }
    }

    private void refreshTitle(TextView totalNumberOfPhotosTextView, int position) {
        // The counter is 1-based: page index 0 of 12 items passes 1 and 12 to CountHelper.
        totalNumberOfPhotosTextView.setText(CountHelper.getCountText(position+1, mDataHolder.getMediaDataArrayList().size()));
    }

    /**
     * Hands the holder's current list to the adapter again after an edit.
     */
    private void refreshInfo() {
        mDetailsPagerAdapter.setMediaItemArrayList(mDataHolder.getMediaDataArrayList());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing or emptied holder closes the preview when it returns to the front.
        if (mDataHolder == null || mDataHolder.getMediaDataArrayList().size() == 0) {
            finish();
            return;
        }

        if (backgroundDataChanged) {
            if (mDetailsPagerAdapter != null) {
                this.mDetailsPagerAdapter.notifyDataSetChanged();
            }
            backgroundDataChanged = false;
        }

        // Jumps to the last item reported by a SwipedEvent, found in the current list with
        // indexOf. The event is then cleared, so it is applied only once.
        if (mDetailsPagerAdapter != null && mRecievedSwipeEvent != null) {
            try {
                mViewPager.setCurrentItem(mDataHolder.getMediaDataArrayList().indexOf(mRecievedSwipeEvent.mediaItem));
            } catch (Exception ex) {
                MyApplication.printStackTrace(ex);
            }
        }
        mRecievedSwipeEvent = null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (mDetailsPagerAdapter != null) {
            mDetailsPagerAdapter.destroy();
        }

        // During a configuration change the activity is recreated with the same holder id, so the
        // holder must stay registered.
        if (mDataHolder != null && !isChangingConfigurations()) {
            DataHolderSingleton.popDataHolder(mDataHolder.getId());
        }
        super.onDestroy();
    }

    /**
     * Priority 2 delivers these events before lower-priority subscribers. Any map request closes
     * the preview.
     */
    @Subscribe(priority = 2)
    public void onEvent(ShowOnMapEvent event) {
        finish();
    }

    // Remember the last swiped item so the pager can jump to it on resume
    @Subscribe(priority = 2)
    public void onEvent(SwipedEvent event) {
        mRecievedSwipeEvent = event;
    }

    @Subscribe(priority = 2)
    public void onEvent(DataChangedEvent event) {
        backgroundDataChanged = true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 applies a picker result to the item on the current page and then
        // refreshes the adapter's list. An empty list becomes an error with a user-facing message,
        // and every failure is toasted.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) return;
            try {
                if (mDataHolder.getMediaDataArrayList().size() == 0) {
                    throw new DoNotReportError("Unable to get source media item. Please retry");
                }
                DetailsAppActivity.placePickerResult(this, data, mDataHolder.getMediaDataArrayList().get(mViewPager.getCurrentItem()), null, new DataChangedEvent(true, false, true), true);
                refreshInfo();
            } catch (Exception exc) {
                MyApplication.toastSomething(exc);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

}
