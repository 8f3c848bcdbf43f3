/*
 * Turns a data holder's sorted media list into a flat list of line items for a RecyclerView:
 * main-header lines, header lines, media tiles and, in compact mode, "show more" tiles that gather
 * the overflow of a section. fillSection builds the list on a worker thread through
 * populateNewItems, then swaps it in on the UI thread, either wholesale or through a DiffUtil
 * pass. Binding, view types, the fast-scroll section names, the sticky header and the index dialog
 * all read the same mItems list. Taps open details or subset screens, and long presses drive
 * selection through ActionModeHandler. Scroll positions are posted on the EventBus for splitscreen
 * sync, and the constructor's EventBus registration is undone only by destroy().
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseActivity;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.details.details_preview.DetailsPreviewHelper;
import com.obvevex.photos.dialogs.sort_mode_dialog.SortModeDialog;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.events.RefreshFinishedEvent;
import com.obvevex.photos.events.ScrolledInSplitscreenEvent;
import com.obvevex.photos.events.SetLocationEventForSelectorHelper;
import com.obvevex.photos.exceptions.WriteAccessAsked;
import com.obvevex.photos.place_picker.SimplePlacePickerActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewHelper;
import com.obvevex.photos.utils.GridAutofitLayoutManager;
import com.obvevex.photos.utils.TitleHelper;
import com.obvevex.photos.utils.WindowHelper;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RVAllAdapter extends RecyclerView.Adapter<RVViewHolderBaseClass>
        implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Reference dates are taken once, at construction, so "yesterday" and "last week" headers stay
     * tied to that moment for the adapter's whole life.
     */
    private final Calendar now = Calendar.getInstance();
    private final Calendar yesterday = (Calendar) now.clone();
    private final Calendar lastWeek = (Calendar) now.clone();
    protected final BaseActivity mActivity;
    protected final @Nullable
    String mBaseFixedTitle;
    protected final boolean mIsPreview;
    protected final boolean mAllowCompactViewMode;
    protected final RecyclerView mRecyclerView;
    protected static final int VIEW_TYPE_CONTENT = 0;
    protected static final int VIEW_TYPE_HEADER = 1;
    protected static final int VIEW_TYPE_SHOW_MORE = 2;
    protected static final int VIEW_TYPE_MAIN_HEADER = 3;
    private @Nullable
    String forcedGroupString;
    protected final ProgressBar mRvLoadingProgressBar;
    protected final Boolean mMainView;
    protected final RVStickyHeaderViewHolder mStickyHeaderViewHolder;
    /**
     * Set to true by code that opens the place picker, so that onEvent acts only on picker results
     * that this adapter asked for.
     */
    Boolean locationChangeRequestSentByMe = false;
    protected DataHolderSingleton.DataHolder mDataHolder;
    ArrayList<LineItem> mItems = new ArrayList<>();
    /**
     * Maps a media item's hashCode to its header key, for getSectionName; populateNewItems builds
     * a new map off the UI thread and replaces this reference whole.
     */
    volatile SparseArray<String> mMediaItemsHeaderKeyCache = new SparseArray<>();
    /**
     * The view-mode caches are filled at the start of each fillSection run and read by
     * onCreateViewHolder to choose the grid or linear layouts.
     */
    private String cachedViewMode = null;
    private Boolean cachedViewModeIsGrid = true;
    private Integer cachedViewModeGridShowMoreResId = null;
    private Integer cachedViewModeGridResId = null;
    private boolean mIsSplitscreen;
    /**
     * Middle position last reported by submitScrolledEvent; -1 means nothing has been reported
     * yet.
     */
    private int lastMiddleVisiblePosition = -1;
    private RequestManager mGlideResourceManager;
    private GlideFallbackErrorListener mGlideFallbackErrorListener;

    public RVAllAdapter(final BaseActivity activity,
                        final boolean isPreview,
                        final boolean isSplitscreen,
                        @Nullable final String baseFixedTitle,
                        final ProgressBar rvLoadingProgressBar,
                        final boolean allowCompactViewMode,
                        final RecyclerView recyclerView,
                        final DataHolderSingleton.DataHolder dataHolder,
                        @Nullable final String forcedGroupString,
                        final Boolean mainView,
                        final RVStickyHeaderViewHolder stickyHeaderViewHolder) {
        // The clones share now's instant, so after these shifts yesterday is exactly one day back
        // and lastWeek exactly one week back from construction time.
        yesterday.add(Calendar.DATE, -1);
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1);

        this.mActivity = activity;
        this.mIsPreview = isPreview;
        this.mBaseFixedTitle = baseFixedTitle;
        this.mRvLoadingProgressBar = rvLoadingProgressBar;
        this.mAllowCompactViewMode = allowCompactViewMode;
        this.mRecyclerView = recyclerView;
        this.forcedGroupString = forcedGroupString;
        this.mDataHolder = dataHolder;
        this.mMainView = mainView;
        this.mIsSplitscreen = isSplitscreen;
        this.mStickyHeaderViewHolder = stickyHeaderViewHolder;

        mGlideResourceManager = GlideApp.with(this.mActivity);
        mGlideFallbackErrorListener = new GlideFallbackErrorListener(
                this.mActivity,
                mGlideResourceManager,
                false,
                600
        );

        // Hidden until updateStickyHeader finds a plain header above the first visible row.
        stickyHeaderViewHolder.mView.setVisibility(View.INVISIBLE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling goes idle both conditions hold, so the update runs twice; the
                // second submitScrolledEvent posts nothing because lastMiddleVisiblePosition
                // already holds the same middle position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // update-handler
                    updateStickyHeader();
                    submitScrolledEvent(false);
                }

                // Covers dragging as well as idle, so the sticky header follows the finger but is
                // not recomputed during a fling.
                if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    // update-handler
                    updateStickyHeader();
                    submitScrolledEvent(false);
                }
            }
        });

        // The first load runs with refresh on, so the data holder is sorted before the first list
        // is built.
        fillSection(true, false);

        // Assigned after fillSection starts its worker thread; onBindViewHolder and the click
        // listener depend on it.
        mActionHandler = new ActionModeHandler(mActivity, this);
        EventBus.getDefault().register(this);
    }

    public void rearrange(Boolean refresh) {
        try {
            // The layout manager is replaced before fillSection runs, because fillSection reads
            // its span count to size compact sections and the header span lookup must match the
            // new view mode.
            mRecyclerView.setLayoutManager(getLayoutManager());
            mRecyclerView.setAdapter(this);

            // forceAll skips the diff and replaces the whole list, since the layout manager has
            // just changed.
            fillSection(refresh, true);
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    @Subscribe
    public void onEvent(SetLocationEventForSelectorHelper e) {
        // The flag is cleared before the null check, so a cancelled pick (null data) still resets
        // it.
        if (!locationChangeRequestSentByMe) return;
        locationChangeRequestSentByMe = false;

        if (e.data == null) return;

        // The selection is captured before the task starts, so the same items are both changed and
        // reported to handleSetPositionFinished.
        ArrayList<MediaItem> selectedMediaItems = mActionHandler.getSelectedItems();
        LatLng latLng = SimplePlacePickerActivity.getDataFromIntent(e.data);

        new GenericProgressDialogAsyncTask(
                mActivity,
                R.string.action_changing,
                null,
                selectedMediaItems.size(),
                true,
                new ProgressExecutor() {
                    @Override
                    public void execute(GenericProgressDialogAsyncTask task) {
                        for (MediaItem mediaItem : selectedMediaItems) {
                            // Cancelling stops between items; items that were already changed stay
                            // changed.
                            if (task.canceled) break;

                            try {
                                DetailsAppActivity.placePickerResult(mActivity, latLng, mediaItem, null, new DataChangedEvent(false, true, true), false);
                                task.increaseCounter();
                            } catch (WriteAccessAsked ex) {
                                MyApplication.toastSomething(MyApplication.getLocalizedMessage(ex), "info");
                                break;
                            } catch (Exception ex) {
                                MyApplication.toastSomething(ex);
                            }
                        }
                    }

                    @Override
                    public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                        // Nothing changed, so selection, toast and refresh event are all skipped.
                        if (task.getMCounter() <= 0) return;

                        // Selection is kept after a cancel, so the remaining items can be handled
                        // again.
                        if (!task.canceled) {
                            ActionModeHandler.stop();
                        }

                        MyApplication.toastSomething(
                                String.format(
                                        mActivity.getString(R.string.changed_count_of),
                                        task.getMCounter(),
                                        task.getMCount()
                                ),
                                "success"
                        );

                        // The data-changed event goes out last, after the success toast, so
                        // listeners reload with the new locations in place.
                        DetailsAppActivity.handleSetPositionFinished(mActivity, null, selectedMediaItems);

                        EventBus.getDefault().post(new DataChangedEvent(false, true, true));
                    }
                }
        ).start();
    }

    /**
     * Rebuilds the line list on a new thread and applies it on the UI thread. With refresh on, the
     * data holder is sorted again first. With forceAll on, or when the list is empty, the new list
     * replaces the old one and notifyDataSetChanged runs; otherwise DiffUtil works out the
     * inserts, removals and moves.
     */
    public void fillSection(Boolean refresh, boolean forceAll) {
        // add loading progress-bar
        mRvLoadingProgressBar.setVisibility(View.VISIBLE);

        new Thread(() -> {
            Thread.currentThread().setName("Fill section");
            // With no data holder the thread ends here and the progress bar shown above stays
            // visible.
            if (mDataHolder == null) return;

            // prepare viewMode
            cachedViewMode = mDataHolder.getViewMode(mActivity);
            cachedViewModeIsGrid = cachedViewMode.equals("grid");
            cachedViewModeGridShowMoreResId = cachedViewModeIsGrid ? R.layout.grid_show_more : R.layout.grid_linear_show_more;
            cachedViewModeGridResId = cachedViewModeIsGrid ? R.layout.grid_item : R.layout.grid_linear_item;

            // detect compact view mode
            Boolean compactViewMode = false;
            if (mAllowCompactViewMode) {
                // Only these three sort modes have a compact preference; any other mode keeps
                // compactViewMode false.
                switch (mDataHolder.getSortMode()) {
                    case TITLE:
                        compactViewMode = (Boolean) UserPreferencesHandler.readValue(mActivity, "pref_folder_compact_view_mode");
                        break;
                    case DATE:
                        compactViewMode = (Boolean) UserPreferencesHandler.readValue(mActivity, "pref_date_compact_view_mode");
                        break;
                    case RATING:
                        compactViewMode = (Boolean) UserPreferencesHandler.readValue(mActivity, "pref_rating_compact_view_mode");
                        break;
                }
            }

            // calculate items per header
            int itemsPerHeader = -1;
            if (compactViewMode) {
                if (cachedViewModeIsGrid) {
                    try {
                        // In compact grid mode a section shows two rows: with 4 spans the limit is
                        // 7, so 8 tiles fit (7 items plus one show-more tile). If the layout
                        // manager is not a grid, the cast fails and the limit falls back to 1.
                        itemsPerHeader = (((GridLayoutManager) mRecyclerView.getLayoutManager()).getSpanCount() * 2) - 1;
                    } catch (Exception e) {
                        itemsPerHeader = 1;
                    }
                } else {
                    // In list mode a compact section keeps one row for a plain item, and the next
                    // row becomes the show-more row.
                    itemsPerHeader = 1;
                }
            }

            if (refresh) mDataHolder.sortMediaDataArrayList(mActivity);

            Log.d("LEVLOG", String.format("fillSection %s (%s) --> doInBackground", mDataHolder.getSortMode(), mDataHolder.getMediaDataArrayList().size()));
            ArrayList<LineItem> newItems = populateNewItems(itemsPerHeader);
            // A null or empty list has nothing to diff against, so the first load always goes
            // through the plain replacement path.
            if (mItems == null || mItems.size() == 0 || forceAll) {
                mActivity.runOnUiThread(() -> {
                    // first we populate the items :-)
                    mItems = newItems;
                    notifyDataSetChanged();
                });
            } else {
                // we check for changes and do the new way with the diff-utils
                mActivity.runOnUiThread(() -> {
                    // Snapshots are taken because the diff callback must see stable old and new
                    // lists while mItems is cleared and refilled in place just below.
                    final ArrayList<LineItem> itemsCopy = new ArrayList<>(mItems);
                    final ArrayList<LineItem> newItemsCopy = new ArrayList<>(newItems);

                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return itemsCopy.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return newItemsCopy.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            LineItem oldItem = itemsCopy.get(oldItemPosition);
                            LineItem newItem = newItemsCopy.get(newItemPosition);
                            // Identity is LineItem.equals, so lines judged equal by it are moved
                            // or kept rather than rebound.
                            return oldItem.equals(newItem);
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            return true; // contents are always assumed to be the same
                        }
                    });

                    // The list object is kept and refilled rather than replaced, so other code
                    // holding mItems sees the new contents.
                    mItems.clear();
                    mItems.addAll(newItems);

                    // Updates are dispatched only after mItems holds the new contents, so the
                    // adapter's counts match the diff's new list.
                    diffResult.dispatchUpdatesTo(this);

                    // mark visible headers as changed after 1s, because they probably changed their text and view content won't be updated correctly ;-)
                    new Handler().postDelayed(() -> {
                        int first_visible = getFirstVisiblePosition();
                        int last_visible = getLastVisiblePosition();
                        // -1 means no layout manager or no visible rows, so no header is
                        // refreshed.
                        if (first_visible >= 0) {
                            for (int i = first_visible; i <= last_visible; i++) {
                                try {
                                    // Indexes past the end of a shrunk list throw here; each
                                    // position is caught on its own so the rest of the range is
                                    // still checked.
                                    if (mItems.get(i).isHeader) {
                                        notifyItemChanged(i);
                                    }
                                } catch (Exception e) {
                                    MyApplication.printStackTrace(e);
                                }
                            }
                        }
                    }, 1000);
                });
            }

            mActivity.runOnUiThread(() -> {
                // Posted on the UI thread after the replacement or diff runnable has been queued,
                // so listeners see the new list.
                EventBus.getDefault().post(new RefreshFinishedEvent(mDataHolder));

                // The sticky header is recomputed after 100 ms, once the new rows have been laid
                // out.
                new Handler().postDelayed(this::updateStickyHeader, 100);

                // An empty secondary screen, such as a subset whose items are all gone, closes
                // itself; the main view stays open when empty.
                if (!mMainView && newItems.size() == 0) mActivity.finish();

                // hide rv loading progress-bar
                mRvLoadingProgressBar.setVisibility(View.INVISIBLE);
            });
        }).start();
    }

    /**
     * Walks the data holder's media list once, in order, and emits a main-header line whenever the
     * main key changes, a header line whenever the header key changes, then the item itself. A
     * negative itemsPerHeader means no collapsing; otherwise, once a section holds more than
     * itemsPerHeader items, the last line is turned into a show-more line that gathers each
     * further item. For example, with a limit of 1 and items A, B, C under header H, the result is
     * H, A, B as show-more, and C is added to B's moreList.
     */
    protected ArrayList<LineItem> populateNewItems(int itemsPerHeader) {
        final ArrayList<LineItem> newItems = new ArrayList<>();

        // Placeholder keys that a real key is not expected to equal, so the first item normally
        // opens both a main header and a header.
        String lastHeader = "xxxxxxxxxxxxxxxxx";    // current headline
        String lastMainHeader = "xxxxxxxxxxxxxxxxx"; // current main headline
        int headerSectionItemsCount = 0;            // amount of children in this section
        MediaItem previousMediaItem = null;         // previous media item (for 'this week' / 'last week' headers)
        MediaItem previousHeaderMediaItem = null;   // media item at index 1 of the section (for 'this week' / 'last week' headers)
        final SparseArray<String> headerKeyCache = new SparseArray<>(); // new cache

        for (MediaItem mediaItem : mDataHolder.getMediaDataArrayList()) {
            if (mediaItem == null) continue;

            // getMainHeaderKey ignores the last three arguments; they are passed only for a
            // matching signature.
            String headerKey = getHeaderKey(mediaItem, previousHeaderMediaItem, previousMediaItem, lastHeader);
            String mainHeader = getMainHeaderKey(mediaItem, previousHeaderMediaItem, previousMediaItem, lastHeader);

            try {
                // Keyed by hashCode, so items with equal hash codes share one cache slot and the
                // later item's key wins.
                headerKeyCache.put(mediaItem.hashCode(), headerKey); // put in cache
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }

            // A null main key adds no main-header line, and the section count is not reset here.
            if (mainHeader != null) {
                if (!lastMainHeader.equals(mainHeader)) {
                    newItems.add(new LineItem(mainHeader, null, null, false));
                    lastMainHeader = mainHeader;
                    // A new main header restarts the count even when the header key stays the
                    // same, so the first item under it is never collapsed.
                    headerSectionItemsCount = 0;
                }
            }

            if (!lastHeader.equals(headerKey)) {
                newItems.add(new LineItem(null, headerKey, null, false));
                lastHeader = headerKey;
                headerSectionItemsCount = 0;
            }

            // Set when the count is 1, that is, at the second item of the current section, and
            // then passed to getHeaderKey for the following items.
            if (headerSectionItemsCount == 1) previousHeaderMediaItem = mediaItem;

            // Count is checked before it is incremented, so items numbered 0 to itemsPerHeader
            // stay visible and item itemsPerHeader+1 onward collapses.
            if (itemsPerHeader >= 0 && headerSectionItemsCount > itemsPerHeader) {
                // collapse (rest) to show-more item
                LineItem lastItem = newItems.get(newItems.size() - 1);
                lastItem.transformIntoShowMoreItemsItem();
                lastItem.moreList.add(mediaItem);
            } else if (itemsPerHeader < 0 || headerSectionItemsCount <= itemsPerHeader) {
                // add items as usual
                newItems.add(new LineItem(null, null, mediaItem, false));
            }

            headerSectionItemsCount++;
            previousMediaItem = mediaItem;
        }

        // Published only after the full pass, so getSectionName reads either the complete old map
        // or the complete new one.
        mMediaItemsHeaderKeyCache = headerKeyCache;
        return newItems;
    }

    /**
     * Tries the grid layout manager first and falls back to the linear one when the cast fails;
     * returns -1 when there is no layout manager or any other error occurs.
     */
    private int getFirstVisiblePosition() {
        try {
            try {
                GridLayoutManager lm = ((GridLayoutManager) mRecyclerView.getLayoutManager());
                if (lm == null) return -1;

                return lm.findFirstVisibleItemPosition();
            } catch (ClassCastException e) {
                LinearLayoutManager lm = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                if (lm == null) return -1;

                return lm.findFirstVisibleItemPosition();
            }
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
            return -1;
        }
    }

    /**
     * Same cast fallback as getFirstVisiblePosition; a missing layout manager throws a
     * NullPointerException, which the outer catch turns into -1.
     */
    private int getLastVisiblePosition() {
        try {
            try {
                return ((GridLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            } catch (ClassCastException e) {
                return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
            return -1;
        }
    }

    private int getMiddleVisiblePosition() {
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();

        // For first 10 and last 25 this gives 10 + 15 / 2 = 17; with both at -1 it gives -1.
        return first + (last - first) / 2;
    }

    /**
     * Turns an index in the media list into an adapter index by adding one for each header line up
     * to the target. For lines H, A, B, H, C and media position 2: the first H raises it to 3, the
     * second H at index 3 raises it to 4, and 4 is returned, which is C. The loop bound grows
     * along with the result, so headers that come earlier push the target further down; collapsed
     * show-more items are not counted.
     */
    public int getViewPositionByMediaItemPosition(int positionMediaItems) {
        int positionViews = positionMediaItems;

        for (int i = 0; i <= positionViews && i < mItems.size(); i++) {
            LineItem currentItem = mItems.get(i);
            if (currentItem.isHeader) {
                positionViews++;
            }
        }

        return positionViews;
    }

    private void highlightAtViewPosition(int itemViewPosition) {
        // The first flash waits 200 ms, so a view scrolled into place just before has been laid
        // out; a view that is still not attached throws, and the exception is caught.
        new Handler().postDelayed(() -> {
            try {
                final View itemView = mRecyclerView.getLayoutManager().findViewByPosition(itemViewPosition).findViewById(R.id.item_layout);

                // Setting pressed on and then off right away replays the item's pressed-state
                // drawable; this is done three times, 200 ms apart.
                itemView.setPressed(true);
                itemView.setPressed(false);
                new Handler().postDelayed(() -> {
                    try {
                        itemView.setPressed(true);
                        itemView.setPressed(false);
                        new Handler().postDelayed(() -> {
                            try {
                                itemView.setPressed(true);
                                itemView.setPressed(false);
                            } catch (Exception e) {
                                MyApplication.printStackTrace(e);
                            }
                        }, 200);
                    } catch (Exception e) {
                        MyApplication.printStackTrace(e);
                    }
                }, 200);
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }, 200);
    }

    /**
     * With isMediaItemPosition set, position is first turned into an adapter index. The list only
     * scrolls when the target lies outside the visible range, so a target already on screen keeps
     * its place and only blinks.
     */
    public void scrollToPosition(int position, int offset, boolean isMediaItemPosition, boolean blink) {
        try {
            if (isMediaItemPosition) position = getViewPositionByMediaItemPosition(position);

            int first = getFirstVisiblePosition();
            int last = getLastVisiblePosition();

            if (position < first || position > last) {
                // scroll to target position
                try {
                    ((GridLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
                } catch (ClassCastException e) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
                }
            }

            // animate blink
            if (blink) {
                highlightAtViewPosition(position);
            }

            // update sticky item
            new Handler().postDelayed(this::updateStickyHeader, 100);

            // submit scrolled event (for splitscreen sync)
            if (mIsSplitscreen)
                EventBus.getDefault().post(new ScrolledInSplitscreenEvent(mDataHolder.getId(), mItems.get(position).mediaItem, true));
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
    }

    /**
     * Matches only a line's own mediaItem, not the items gathered in a show-more line's moreList;
     * the loop index i is already an adapter index, so isMediaItemPosition is false.
     */
    public void scrollToMediaItem(MediaItem mediaItem, int offset, boolean blink) {
        int i = -1;
        for (LineItem item : mItems) {
            i++;
            if (item.mediaItem == null) continue;
            if (item.mediaItem.equals(mediaItem)) {
                scrollToPosition(i, offset, false, blink);
                break;
            }
        }
    }

    private String getMainHeaderKey(MediaItem mediaItem, MediaItem previousHeaderMediaItem, MediaItem previousMediaItem, String lastHeader) {
        return MediaItemSorter.getMainHeaderKey(
                mActivity,
                now,
                mDataHolder.getSortMode(),
                mediaItem,
                forcedGroupString
        );
    }

    /**
     * A null key from the sorter becomes the empty string, so lastHeader.equals(headerKey) in
     * populateNewItems is never handed a null, and items with no key share one header.
     */
    private String getHeaderKey(MediaItem mediaItem, MediaItem previousHeaderMediaItem, MediaItem previousMediaItem, String lastHeader) {
        String headerKey = MediaItemSorter.getHeaderKey(
                mActivity,
                now,
                yesterday,
                lastWeek,
                mDataHolder.getSortMode(),
                mediaItem,
                forcedGroupString,
                previousHeaderMediaItem,
                previousMediaItem,
                lastHeader
        );
        return headerKey != null
                ? headerKey
                : "";
    }

    @Override
    public RVViewHolderBaseClass onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Show-more and content tiles use the layouts cached by fillSection, so a view-mode change
        // takes effect for holders inflated after the next fillSection.
        if (viewType == VIEW_TYPE_SHOW_MORE) {
            view = LayoutInflater.from(mActivity).inflate(cachedViewModeGridShowMoreResId, parent, false);
            holder = new RVShowMoreViewHolder(view, mClickListener);
        } else if (viewType == VIEW_TYPE_MAIN_HEADER) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.grid_header_main_header, parent, false);
            holder = new RVHeaderViewHolder(view, mClickListener);
        } else if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.grid_header, parent, false);
            holder = new RVHeaderViewHolder(view, mClickListener);
        } else {
            view = LayoutInflater.from(mActivity).inflate(cachedViewModeGridResId, parent, false);
            holder = new RVItemViewHolder(view, mClickListener);
        }
        return (RVViewHolderBaseClass) holder;
    }

    @Override
    public void onBindViewHolder(RVViewHolderBaseClass holder, int position) {
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(RVViewHolderBaseClass holder, int position, List<Object> payloads) {
        // A "selection" payload from the action-mode handler only refreshes the activated state
        // and skips the full rebind.
        if (payloads == null || payloads.size() <= 0 || !payloads.get(0).toString().equals("selection")) {

            // Get the data model based on position
            LineItem item = mItems.get(position);

            // Set item views based on your views and data model
            if (item.isShowMoreItems) {
                ((RVShowMoreViewHolder) holder).bind(mActivity, mGlideResourceManager, mGlideFallbackErrorListener, item.mediaItem, item.moreList.size());
            } else if (item.isHeader) {
                // The header count sums every item under the header, counting each show-more line
                // as the size of its moreList; under a main header it takes in every sub-section
                // up to the next main header.
                int itemsCount = 0;
                for (LineItem headerItem : getItemsOfMainHeaderOrHeaderItem(position)) {
                    itemsCount += headerItem.isShowMoreItems ? headerItem.moreList.size() : 1;
                }

                if (item.mainHeader != null) {
                    ((RVHeaderViewHolder) holder).bind(item.mainHeader, String.valueOf(itemsCount));
                } else {
                    ((RVHeaderViewHolder) holder).bind(item.header, String.valueOf(itemsCount));
                }

                // Binding a header can change which header sits above the first visible row, so
                // the sticky header is recomputed here.
                updateStickyHeader();
            } else {
                ((RVItemViewHolder) holder).bind(mActivity, mGlideResourceManager, mGlideFallbackErrorListener, item.mediaItem);

                // Only content tiles bound while dragging or settling report scrolling, and those
                // events are flagged as user scrolls.
                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING || mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING)
                    submitScrolledEvent(true);
            }

            holder.setActivated(mActionHandler.isSelected(position));
        } else {
            holder.setActivated(mActionHandler.isSelected(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        LineItem item = mItems.get(position);
        // Show-more wins over header, and a header line with a main key is a main header; anything
        // else is content.
        return item.isShowMoreItems
                ? VIEW_TYPE_SHOW_MORE
                : item.isHeader
                ? item.mainHeader != null
                ? VIEW_TYPE_MAIN_HEADER
                : VIEW_TYPE_HEADER
                : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public ArrayList<LineItem> getMainHeaderItems() {
        ArrayList<LineItem> result = new ArrayList<>();
        for (LineItem item : mItems) {
            if (item.isHeader && item.mainHeader != null)
                result.add(item);
        }

        return result;
    }

    public ArrayList<LineItem> getHeaderItems() {
        ArrayList<LineItem> result = new ArrayList<>();
        for (LineItem item : mItems) {
            if (item.isHeader && item.header != null)
                result.add(item);
        }

        return result;
    }

    /**
     * Show-more lines are matched by any item in their moreList; lines with a null mediaItem, such
     * as headers, are skipped before that check.
     */
    public LineItem getItem(MediaItem mediaItemTarget) {
        for (LineItem item : mItems) {
            if (item.mediaItem == null) continue;
            if (item.isShowMoreItems) {
                for (MediaItem mediaItem : item.moreList) {
                    if (mediaItem.equals(mediaItemTarget))
                        return item;
                }
            } else {
                if (item.mediaItem.equals(mediaItemTarget))
                    return item;
            }
        }

        return null;
    }

    /**
     * Walks back from position to the nearest header line and returns its index; a position that
     * is itself a header returns unchanged. A header has to exist at or before position, or
     * get(-1) throws.
     */
    private int getHeaderFirstItemPosition(int position) {
        int i = position + 1;
        LineItem currentItem = null;
        do {
            if (currentItem == null || !currentItem.isHeader) {
                i--;
                currentItem = mItems.get(i);
            }
        } while (currentItem == null || !currentItem.isHeader);

        return i;
    }

    public ArrayList<LineItem> getItemsOfMainHeaderOrHeaderItem(int position) {
        LineItem sourceItem = mItems.get(position); // header item
        ArrayList<LineItem> mList = new ArrayList<>();

        // The scan stops at the next header of the same kind: a main header runs to the next
        // main-header line and so takes in its sub-headers' items, while a plain header runs to
        // the next line that has a header key. Header lines are skipped, so only content and
        // show-more lines are returned.
        int i = position + 1;
        // stop at the next header of the same kind
        while (mItems.size() > i
                && !(mItems.get(i).isHeader && (
                (sourceItem.mainHeader != null && mItems.get(i).mainHeader != null) ||
                (sourceItem.header != null && mItems.get(i).header != null)
        ))
        ) {
            LineItem currentItem = mItems.get(i);
            if (!currentItem.isHeader) {
                mList.add(currentItem);
            }

            i++;
        }

        return mList;
    }

    /**
     * Must be called when the adapter is discarded, since the constructor registered it on the
     * EventBus.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);

        // destroy glide stuff
        if (mGlideFallbackErrorListener != null) mGlideFallbackErrorListener.destroy();
    }

    private LineItem getCurrentMainHeader(int position) {
        if (position < 0) return null;
        if (mItems.size() == 0) return null;

        for (int i = position; i >= 0; i--) {
            LineItem item = mItems.get(i);
            if (item.isHeader && item.mainHeader != null) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the nearest header line of either kind at or above position; updateStickyHeader
     * hides the sticky view when that line is a main header.
     */
    private LineItem getCurrentHeader(int position) {
        if (position < 0) return null;
        if (mItems.size() == 0) return null;

        for (int i = position; i >= 0; i--) {
            LineItem item = mItems.get(i);
            if (item.isHeader) {
                return item;
            }
        }

        return null;
    }

    /**
     * Flips the stored view mode for the current sort mode between grid and list; any stored value
     * other than "grid" becomes "grid". rearrange then rebuilds with a fresh layout manager and
     * sorting.
     */
    public void switchMode() {
        switch (mDataHolder.getSortMode()) {
            case TITLE:
                String value = (String) UserPreferencesHandler.readValue(mActivity, "pref_folder_view_mode");
                value = value.equals("grid") ? "list" : "grid";
                UserPreferencesHandler.writeValue(mActivity, "pref_folder_view_mode", value);
                break;
            case DATE:
                value = (String) UserPreferencesHandler.readValue(mActivity, "pref_date_view_mode");
                value = value.equals("grid") ? "list" : "grid";
                UserPreferencesHandler.writeValue(mActivity, "pref_date_view_mode", value);
                break;
            case RATING:
                value = (String) UserPreferencesHandler.readValue(mActivity, "pref_rating_view_mode");
                value = value.equals("grid") ? "list" : "grid";
                UserPreferencesHandler.writeValue(mActivity, "pref_rating_view_mode", value);
                break;
        }

        rearrange(true);
    }

    public void showSortSelector() {
        // Selection is stopped first, because a new sort order moves every item's adapter
        // position.
        ActionModeHandler.stop();

        new SortModeDialog(mActivity, mDataHolder.getSortMode().toString(), (MediaItemSorter.SortMode sortMode, String sortOrder) -> {
            // A null sort order keeps the stored order for that mode; the sort mode is switched
            // either way.
            if (sortOrder != null) {
                switch (sortMode.toString()) {
                    case "TITLE":
                        UserPreferencesHandler.writeValue(mActivity, "pref_folder_sort_order", sortOrder);
                        break;
                    case "DATE":
                        UserPreferencesHandler.writeValue(mActivity, "pref_date_sort_order", sortOrder);
                        break;
                    case "RATING":
                        UserPreferencesHandler.writeValue(mActivity, "pref_rating_sort_order", sortOrder);
                        break;
                }
            }

            mDataHolder.setSortMode(sortMode);
            rearrange(true);
        });
    }

    /**
     * Builds a jump list from main headers and falls back to plain headers when fewer than two
     * main headers exist or force_headers is set. The entry under the first visible row is
     * pre-checked. When main headers are listed, a "show more" button reopens the dialog with
     * headers; a "show less" button appears only for a forced header list of more than one entry.
     * Always returns true.
     */
    public Boolean showIndexSelector(Boolean force_headers) {
        int currentPosition = getFirstVisiblePosition();
        LineItem currentMainHeader = getCurrentMainHeader(currentPosition);
        LineItem currentHeader = getCurrentHeader(currentPosition);

        List<String> listItems = new ArrayList<>();
        ArrayList<LineItem> headerItems = null;
        int selectedPosition = -1;

        // detect main-headers
        if (!force_headers) {
            headerItems = getMainHeaderItems();
            listItems.clear();
            selectedPosition = -1;
            for (LineItem item : headerItems) {
                listItems.add(item.mainHeader);

                // Only the first match is taken as the checked entry, so a later header with the
                // same text is never pre-selected.
                if (currentMainHeader != null)
                    if (currentMainHeader.mainHeader != null)
                        if (selectedPosition == -1)
                            if (currentMainHeader.mainHeader.equals(item.mainHeader))
                                selectedPosition = headerItems.indexOf(item);
            }
        }

        // detect headers
        Boolean usingHeaderItems = false;
        if (listItems.size() < 2) {
            headerItems = getHeaderItems();
            listItems.clear();
            selectedPosition = -1;
            for (LineItem item : headerItems) {
                listItems.add(item.header);

                if (currentHeader != null)
                    if (currentHeader.header != null)
                        if (selectedPosition == -1)
                            if (currentHeader.header.equals(item.header))
                                selectedPosition = headerItems.indexOf(item);
            }

            usingHeaderItems = true;
        }

        // show dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mActivity);

        ArrayList<LineItem> finalHeaderItems = headerItems;
        builder.setSingleChoiceItems((CharSequence[]) listItems.toArray(new CharSequence[listItems.size()]), selectedPosition, (DialogInterface dialog, int which) -> {
            // The dialog's checked row indexes finalHeaderItems, which is the same list the labels
            // came from.
            int positon = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            try {
                LineItem targetItem = finalHeaderItems.get(positon);
                // mItems.indexOf gives the adapter index directly, so no media-to-view conversion
                // is needed.
                scrollToPosition(mItems.indexOf(targetItem), 0, false, false);

                new Handler().postDelayed(() -> {
                    updateStickyHeader();
                    submitScrolledEvent(false);
                }, 100);
            } catch (Exception e) {
                MyApplication.toastSomething(e);
            }

            dialog.dismiss();
        });
        builder.setTitle(mDataHolder.getSortMode().toString());
        builder.setNegativeButton(android.R.string.cancel, null);

        if (!usingHeaderItems) {
            // show dialog with headers-button
            builder.setNeutralButton(R.string.show_more, (DialogInterface dialog, int which) -> {
                showIndexSelector(true);
            });
        } else {
            // show dialog with main-headers-button
            if (listItems.size() > 1) {
                if (force_headers)
                    builder.setNeutralButton(R.string.show_less, (DialogInterface dialog, int which) -> {
                        showIndexSelector(false);
                    });
            }
        }

        builder.show();

        return true;
    }

    /**
     * In action mode a tap toggles selection. Otherwise, a header tap opens a subset of its items,
     * a show-more tap opens a subset of its whole section, and a plain item opens details at its
     * index in a copy of the full media list. Each opening pushes a new data holder built from a
     * copied list.
     */
    private void onTap(int position, View v, ImageView imageView) {
        try {
            if (ActionModeHandler.isActive()) {
                mActionHandler.toggleSelection(position, false);
            } else {
                LineItem item = mItems.get(position);
                DataHolderSingleton.DataHolder dataHolder;
                int positionInDataHolder;

                if (!item.isHeader) {
                    if (item.isShowMoreItems) {
                        // temporary list of showmore items
                        ArrayList<MediaItem> els = new ArrayList<>();

                        // The show-more line's own position is not a header, so the section is
                        // found by walking back to its header first.
                        int firstItemPosition = getHeaderFirstItemPosition(position);
                        ArrayList<LineItem> items = getItemsOfMainHeaderOrHeaderItem(firstItemPosition); // header
                        for (LineItem currentItem : items) {
                            if (currentItem.isShowMoreItems) {
                                els.addAll(currentItem.moreList);
                            } else {
                                els.add(currentItem.mediaItem);
                            }
                        }

                        // push data-holder
                        dataHolder = DataHolderSingleton.pushNewDataHolder(mDataHolder.getSortMode(), new CopyOnWriteArrayList<>(els));

                        SubsetPreviewHelper.startActivity(
                                mActivity,
                                dataHolder.getId(),
                                TitleHelper.getAppendedTitle(mBaseFixedTitle, mItems.get(firstItemPosition).getMainHeaderOrHeader()),
                                false,
                                "LATEST/LIST",
                                WindowHelper.getPivots(v)
                        );
                    } else {
                        // Looked up by indexOf, so the position is that of the first equal item in
                        // the holder's list.
                        positionInDataHolder = mDataHolder.getMediaDataArrayList().indexOf(item.mediaItem);

                        if (positionInDataHolder < 0) {
                            MyApplication.toastSomething(String.format("File '%s' does not exists!", item.mediaItem.getUri()), "error");
                        } else {
                            // push new data-holder
                            dataHolder = DataHolderSingleton.pushNewDataHolder(mDataHolder.getSortMode(), new CopyOnWriteArrayList<>(mDataHolder.getMediaDataArrayList()));

                            DetailsPreviewHelper.startActivity(
                                    mActivity,
                                    dataHolder.getId(),
                                    positionInDataHolder,
                                    true,
                                    mDataHolder.getSortMode() == dataHolder.getSortMode(),
                                    WindowHelper.getPivots(v)
                            );
                        }
                    }
                } else {
                    // on tap headline
                    // temporary list of media items
                    ArrayList<MediaItem> els = new ArrayList<>();

                    ArrayList<LineItem> items = getItemsOfMainHeaderOrHeaderItem(position); // header
                    for (LineItem currentItem : items) {
                        if (currentItem.isShowMoreItems) {
                            els.addAll(currentItem.moreList);
                        } else {
                            els.add(currentItem.mediaItem);
                        }
                    }

                    // push data-holder
                    dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(els));

                    SubsetPreviewHelper.startActivity(
                            mActivity,
                            dataHolder.getId(),
                            TitleHelper.getAppendedTitle(mBaseFixedTitle, mItems.get(position).getMainHeaderOrHeader()),
                            false,
                            "LATEST/SPLITSCREEN",
                            WindowHelper.getPivots(v)
                    );
                }
            }
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Grid mode maps the preferred size name to an item width in dp; a value not in the switch
     * leaves the width at 0.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        // decide which layout manager to use
        if (mDataHolder.getViewMode(mActivity).equals("grid")) {
            int itemWidthDp = 0;

            // grid size
            switch ((String) UserPreferencesHandler.readValue(mActivity, "pref_grid_item_size")) {
                case "XS":
                    itemWidthDp = 50;
                    break;
                case "S":
                    itemWidthDp = 70;
                    break;
                case "M":
                    itemWidthDp = 90;
                    break;
                case "L":
                    itemWidthDp = 110;
                    break;
                case "XL":
                    itemWidthDp = 130;
                    break;
            }

            // layout manager
            GridAutofitLayoutManager layoutManager = new GridAutofitLayoutManager(mActivity, itemWidthDp, -1.0F);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        int type = getItemViewType(position);
                        // Header and main-header lines span the full row, so each section starts
                        // on a new row; show-more and content tiles take a single span.
                        return type == VIEW_TYPE_HEADER || type == VIEW_TYPE_MAIN_HEADER
                                ? layoutManager.getSpanCount()
                                : 1;
                    } catch (IndexOutOfBoundsException e) {
                        MyApplication.toastSomething(e);
                        return 1;
                    }
                }
            });
            return layoutManager;
        } else {
            return new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        }
    }

    /*
     * Selection EventReceiver
     */

    private ActionModeHandler mActionHandler;

    private RVViewHolderBaseClass.ClickListener mClickListener = new RVViewHolderBaseClass.ClickListener() {
        @Override
        public void onItemClick(int position, RVViewHolderBaseClass holder) {
            // The ImageView argument is passed to onTap, which does not use it.
            onTap(position, holder.main_view, holder.main_view.findViewById(R.id.image));
        }

        @Override
        public void onItemLongClick(int position, RVViewHolderBaseClass holder) {
            // A long press toggles selection whether or not action mode is already active.
            mActionHandler.toggleSelection(position, false);
        }
    };

    /*
     * Sticky headline
     */
    private void updateStickyHeader() {
        try {
            LineItem currentHeader = getCurrentHeader(getFirstVisiblePosition());
            // Shown only for plain headers; above the first main header, or when the nearest line
            // is a main header, the view is hidden.
            if (currentHeader != null && currentHeader.header != null) {
                mStickyHeaderViewHolder.mView.setVisibility(View.VISIBLE);
                mStickyHeaderViewHolder.bind(currentHeader.header, null);
            } else {
                mStickyHeaderViewHolder.mView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
    }

    /**
     * Only active in splitscreen. The middle visible line is reported only when it differs from
     * the last report, and positions 0 and -1 are ignored.
     */
    private void submitScrolledEvent(boolean byUser) {
        if (mIsSplitscreen) {
            int lastVisiblePosition = getMiddleVisiblePosition();
            if (lastVisiblePosition > 0) {
                if (lastMiddleVisiblePosition == -1 || lastMiddleVisiblePosition != lastVisiblePosition)
                    EventBus.getDefault().post(new ScrolledInSplitscreenEvent(mDataHolder.getId(), mItems.get(lastVisiblePosition).mediaItem, byUser));
                // Stored even when nothing was posted, so repeated calls at the same spot stay
                // quiet.
                lastMiddleVisiblePosition = lastVisiblePosition;
            }
        }
    }

    /*
    FastScrollRecyclerView.SectionedAdapter overrides
     */

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Media lines use their cached header key and fall back to the empty string; header lines
        // use their own text.
        LineItem item = mItems.get(position);
        return item.mediaItem != null
                ? mMediaItemsHeaderKeyCache.get(item.mediaItem.hashCode(), "")
                : item.getMainHeaderOrHeader();
    }
}
