/*
 * Groups the current data holder's media list into titled sections and shows each one as a grid
 * cell with a cover image and an item count. fillSection sorts if asked and builds the sections on
 * a worker thread, then swaps them into mItems on the UI thread, either through a DiffUtil pass or
 * a full reset, and posts a refresh event afterwards. Cover images load through Picasso when the
 * media item supplies an instance, otherwise through Glide. Tapping a cell pushes a new data
 * holder for that section and opens a details preview for one item or a subset preview for more.
 * The sort dialog, the index dialog and the fast-scroll bubble all work from the section list.
 */
package com.obvevex.photos.main_view_types.main_view_rv.overview;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseActivity;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.details.details_preview.DetailsPreviewHelper;
import com.obvevex.photos.dialogs.sort_mode_dialog.SortModeDialog;
import com.obvevex.photos.events.RefreshFinishedEvent;
import com.obvevex.photos.main_view_types.main_view_rv.all.ActionModeHandler;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewHelper;
import com.obvevex.photos.utils.GlideUrlNoToken;
import com.obvevex.photos.utils.GridAutofitLayoutManager;
import com.obvevex.photos.utils.TitleHelper;
import com.obvevex.photos.utils.WindowHelper;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class RVOverviewAdapter extends RecyclerView.Adapter<RVOverviewAdapter.OverviewViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * View types follow section size: more than one item gives the cluster layout, and one item or
     * none gives the single-item layout.
     */
    protected static final int VIEW_TYPE_CLUSTER = 0;
    protected static final int VIEW_TYPE_CLUSTER_ITEM = 2;
    private final boolean mMapItemStyleIsCircle;
    private final boolean mMapItemStyleIsRounded;
    /**
     * Reference dates are fixed when the adapter is built. The constructor moves yesterday back
     * one day and lastWeek back one week, and all three go into every header key computation, so
     * relative date labels are measured from construction time, not from refresh time.
     */
    private final Calendar now = Calendar.getInstance();
    private final Calendar yesterday = (Calendar) now.clone();
    private final Calendar lastWeek = (Calendar) now.clone();
    /**
     * Section list behind the adapter; it is only replaced or refilled inside the UI-thread
     * runnables that fillSection posts.
     */
    ArrayList<OverviewItem> mItems = new ArrayList<>();
    protected final BaseActivity mActivity;
    protected final String mBaseFixedTitle;
    protected final ProgressBar mRvLoadingProgressBar;
    protected final RecyclerView mRecyclerView;
    private final int mOverviewRounding;
    /**
     * Passed unchanged into the sorter's header key logic; the fragment shown here passes null.
     */
    private String forcedGroupString;
    protected DataHolderSingleton.DataHolder mDataHolder;
    protected final Boolean mMainView;
    private RequestManager mGlideResourceManager;
    private GlideFallbackErrorListener mGlideFallbackErrorListener;

    public RVOverviewAdapter(BaseActivity activity, String baseFixedTitle, ProgressBar rvLoadingProgressBar, RecyclerView recyclerView, DataHolderSingleton.DataHolder dataHolder, String forcedGroupString, Boolean isMainView) {
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
        mActivity = activity;
        mBaseFixedTitle = baseFixedTitle;
        mRvLoadingProgressBar = rvLoadingProgressBar;
        mRecyclerView = recyclerView;
        this.forcedGroupString = forcedGroupString;
        mDataHolder = dataHolder;
        mMainView = isMainView;
        mGlideResourceManager = GlideApp.with(activity);
        mGlideFallbackErrorListener = new GlideFallbackErrorListener(activity, mGlideResourceManager, false, true, 600);
        // The style preference is read once. When both flags are false, the plain square layouts
        // and a plain center crop are used.
        mMapItemStyleIsRounded = UserPreferencesHandler.readValue(activity, "pref_map_item_style").equals("ROUNDED");
        mMapItemStyleIsCircle = UserPreferencesHandler.readValue(activity, "pref_map_item_style").equals("CIRCLE");
        // Corner radius in pixels, used by both image loaders.
        mOverviewRounding = (int) activity.getResources().getDimension(R.dimen.overview_cluster_rounding);
        // On this first fill mItems is still empty, so fillSection takes the full-replace branch
        // even though forceReplace is false.
        fillSection(true, false);
    }

    /**
     * Attaches a fresh layout manager and this adapter again, then refills with forceReplace so
     * the whole list is reset rather than diffed; the sort dialog calls this after the sort mode
     * changes.
     */
    public void rearrange(final Boolean sort) {
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setAdapter(this);
        fillSection(sort, true);
    }

    /**
     * Sorting and grouping run off the main thread. The runnables posted below run on the UI
     * thread in the order they were posted, so the list swap always happens before the refresh
     * event and the empty-folder check.
     */
    public void fillSection(final Boolean sort, final boolean forceReplace) {
        mRvLoadingProgressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            Thread.currentThread().setName("Fill Section");
            // With no data holder the thread ends at once, and the progress bar shown above stays
            // visible.
            if (mDataHolder == null) return;
            if (sort) mDataHolder.sortMediaDataArrayList(mActivity);
            Log.d("LEVLOG", String.format("fillSection %s (%s) --> doInBackground", mDataHolder.getSortMode(), mDataHolder.getMediaDataArrayList().size()));

            final ArrayList<OverviewItem> newItems = populateNewItems();
            // A diff is used only when there is already a list to animate from and the caller did
            // not ask for a full reset.
            if (mItems != null && mItems.size() != 0 && !forceReplace) {
                mActivity.runOnUiThread(() -> {
                    // The diff reads copies of both lists; afterwards mItems is refilled in place,
                    // so it stays the same list object.
                    final ArrayList<OverviewItem> itemsCopy = new ArrayList<>(mItems);
                    final ArrayList<OverviewItem> newItemsCopy = new ArrayList<>(newItems);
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
                            // Sections match on title and item count through OverviewItem.equals.
                            // A section that gains or loses an item counts as removed and
                            // reinserted: "Summer" with 3 items and "Summer" with 4 do not match.
                            return itemsCopy.get(oldItemPosition).equals(newItemsCopy.get(newItemPosition));
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            // Matched sections are treated as unchanged, so they are not rebound.
                            // A different cover item under the same title and count keeps the old
                            // image until the cell is bound again for another reason.
                            return true;
                        }
                    });
                    mItems.clear();
                    mItems.addAll(newItems);
                    // Updates are dispatched after mItems holds the new sections, so RecyclerView
                    // reads positions from the updated data.
                    diffResult.dispatchUpdatesTo(this);
                });
            } else
                mActivity.runOnUiThread(() -> {
                    mItems = newItems;
                    notifyDataSetChanged();
                });
            mActivity.runOnUiThread(() -> {
                EventBus.getDefault().post(new RefreshFinishedEvent(mDataHolder));
                if (!mMainView && newItems.size() == 0) mActivity.finish(); // nothing left in folder, so destroy the activity
                mRvLoadingProgressBar.setVisibility(View.INVISIBLE);
            });
        }).start();
    }

    /**
     * Walks the media list once, in its current order, and opens a new section each time the
     * header key differs from the previous key. Equal keys that are not adjacent therefore land in
     * separate sections: keys A, A, B, A give sections A(2), B(1), A(1).
     */
    protected ArrayList<OverviewItem> populateNewItems() {
        final ArrayList<OverviewItem> newItems = new ArrayList<>();
        MediaItem mediaItem;
        // Starting value the first item's key is compared with. The first item must produce a
        // different key, so that a section exists before the add below.
        String headerKey = "xxxxxxxxxxxxxxxxx";
        String previousHeaderKey;
        int mediaItemCountInSection = 0;
        MediaItem firstMediaItem = null;
        MediaItem previousMediaItem = null;
        for (MediaItem item : mDataHolder.getMediaDataArrayList()) {
            // Null entries are skipped and do not end the current section.
            if (item == null) continue;
            mediaItem = item;
            previousHeaderKey = headerKey;
            headerKey = getHeaderKey(mediaItem, firstMediaItem, previousMediaItem, headerKey);
            if (!previousHeaderKey.equals(headerKey)) { // a new section starts
                newItems.add(new OverviewItem(headerKey));
                mediaItemCountInSection = 0;
            }
            // Set when exactly one item is already in the section, so it holds the section's
            // second item; between sections it keeps the value it had before.
            if (mediaItemCountInSection == 1) firstMediaItem = mediaItem;
            newItems.get(newItems.size() - 1).mediaItemArrayList.add(mediaItem);
            mediaItemCountInSection++;
            previousMediaItem = mediaItem;
        }
        return newItems;
    }

    private String getHeaderKey(MediaItem mediaItem, MediaItem firstMediaItem, MediaItem previousMediaItem, String previousHeader) {
        // The sorter picks the key from the sort mode, the reference dates, the optional forced
        // group and the neighbouring items. A null key becomes an empty title.
        String headerKey = MediaItemSorter.getHeaderKey(mActivity, now, yesterday, lastWeek, mDataHolder.getSortMode(), mediaItem, forcedGroupString, firstMediaItem, previousMediaItem, previousHeader);
        return headerKey != null ? headerKey : "";
    }

    @Override
    public int getItemViewType(int position) {
        final OverviewItem item = mItems.get(position);
        return (item.mediaItemArrayList.size() > 1) ? VIEW_TYPE_CLUSTER : VIEW_TYPE_CLUSTER_ITEM;
    }

    @Override
    public OverviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId;

        // There are six layouts: rounded, circle and plain, each in a cluster form and a
        // single-item form. The final else covers the plain single-item case.
        if (mMapItemStyleIsRounded && viewType == VIEW_TYPE_CLUSTER) {
            layoutId = R.layout.overview_cluster_rounded;
        } else if (mMapItemStyleIsRounded && viewType == VIEW_TYPE_CLUSTER_ITEM) {
            layoutId = R.layout.overview_cluster_item_rounded;
        } else if (mMapItemStyleIsCircle && viewType == VIEW_TYPE_CLUSTER) {
            layoutId = R.layout.overview_cluster_circle;
        } else if (mMapItemStyleIsCircle && viewType == VIEW_TYPE_CLUSTER_ITEM) {
            layoutId = R.layout.overview_cluster_item_circle;
        } else if (!mMapItemStyleIsRounded && viewType == VIEW_TYPE_CLUSTER) {
            layoutId = R.layout.overview_cluster;
        } else {
            layoutId = R.layout.overview_cluster_item;
        }
        final View view = inflater.inflate(layoutId, parent, false);

        return new OverviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OverviewViewHolder holder, final int position) {
        final OverviewItem item = mItems.get(position);

        holder.title.setText(item.text);
        holder.count.setText(String.valueOf(item.mediaItemArrayList.size()));

        if (item.mediaItemArrayList.size() > 0) {
            // The section's first item is used as its cover.
            final MediaItem mediaItem = item.mediaItemArrayList.get(0);
            // A media item that carries its own Picasso instance loads through it; otherwise Glide
            // loads the image.
            final Picasso picasso = mediaItem.getPicasso();
            if (picasso != null) {
                // NO_STORE keeps covers out of Picasso's memory cache, and fit plus centerCrop
                // size the image to the cell.
                RequestCreator requestCreator = picasso.load(mediaItem.getThumbUri())
                        .placeholder(R.drawable.ic_placeholder_baseline_image_search_grey_512)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .fit()
                        .centerCrop();
                requestCreator.transform(new RoundedCornersTransformation(mOverviewRounding, 0));
                // For non-local providers, Picasso caches under the item's cache key instead of
                // the URI.
                if (!DataProviderSelectionDialogActivity.isLocalContentProvider)
                    requestCreator.stableKey(mediaItem.getCacheKey(false));
                requestCreator.error(R.drawable.ic_placeholder_error_grey_512dp).into(holder.coverPhoto);
            } else {
                // In the Glide path the memory cache is also skipped, and the transform is chosen
                // by the style preference.
                final RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_placeholder_baseline_image_search_grey_512);
                if (mMapItemStyleIsRounded) {
                    options.transforms(new CenterCrop(), new RoundedCorners(mOverviewRounding));
                } else if (mMapItemStyleIsCircle) {
                    options.transforms(new CenterCrop(), new RoundedCorners(999));
                } else {
                    options.centerCrop();
                }
                // setDefaultRequestOptions changes the defaults of the shared Glide request
                // manager, so these options apply to this load and to any later load made through
                // that manager.
                RequestManager requestManager = mGlideResourceManager.setDefaultRequestOptions(options);
                final Uri thumbUri = mediaItem.getThumbUri();
                Object model = thumbUri;
                // Remote providers load through a GlideUrlNoToken model that carries the item's
                // cache key. Local providers load the URI directly and also request a thumbnail at
                // 0.2 of full size.
                if (!DataProviderSelectionDialogActivity.isLocalContentProvider)
                    model = new GlideUrlNoToken(mediaItem, holder.coverPhoto, thumbUri, mediaItem.getCacheKey(false));
                RequestBuilder builder = requestManager.load(model);
                if (DataProviderSelectionDialogActivity.isLocalContentProvider)
                    builder = builder.thumbnail(0.2f);
                // Remote loads send failures to the fallback listener. Local loads, and remote
                // loads without a listener, set the error drawable on the builder instead.
                if (!DataProviderSelectionDialogActivity.isLocalContentProvider && mGlideFallbackErrorListener != null) {
                    builder = builder.listener(mGlideFallbackErrorListener);
                } else {
                    builder.error(R.drawable.ic_placeholder_error_grey_512dp);
                }
                builder.into(holder.coverPhoto);
            }
        }

        // The listener looks up the section by equality when tapped, so it follows positions moved
        // by later diffs. indexOf returns the first section with the same title and count, or -1
        // when none matches, and onTap catches the resulting failure.
        try {
            final OverviewItem thisItem = mItems.get(position);
            holder.coverPhoto.setOnClickListener(view -> onTap(mItems.indexOf(thisItem), holder.itemView));
        } catch (Exception ex) { // protection if data is exchanged during the code above
            MyApplication.printStackTrace(ex);
            holder.coverPhoto.setOnClickListener(view -> onTap(position, holder.itemView));
        }
    }

    /**
     * Stops any action mode, then lets the user pick a sort mode. A chosen order is saved under
     * the DATE, TITLE or RATING preference key, and other modes save nothing. The list is then
     * re-sorted and fully rebuilt through rearrange.
     */
    public void showSortSelector() {
        ActionModeHandler.stop();
        new SortModeDialog(mActivity, mDataHolder.getSortMode().toString(), (sortMode, modeSortOrder) -> {
            if (modeSortOrder != null) {
                switch (sortMode.toString()) {
                    case "DATE":
                        UserPreferencesHandler.writeValue(mActivity, "pref_date_sort_order", modeSortOrder);
                        break;
                    case "TITLE":
                        UserPreferencesHandler.writeValue(mActivity, "pref_folder_sort_order", modeSortOrder);
                        break;
                    case "RATING":
                        UserPreferencesHandler.writeValue(mActivity, "pref_rating_sort_order", modeSortOrder);
                        break;
                }
            }
            mDataHolder.setSortMode(sortMode);
            rearrange(true);
        });
    }

    /**
     * Section titles are listed in adapter order, so a chosen index is also the adapter position
     * to scroll to. The first visible section is preselected, or none when there is no layout
     * manager.
     */
    public void showIndexSelector() {
        final List<CharSequence> items = new ArrayList<>();
        for (final OverviewItem item : mItems) items.add(item.text);
        final CharSequence[] itemsCS = items.toArray(new CharSequence[items.size()]);
        final int scrollPosition = getFirstVisiblePosition();
        int checkedItem = scrollPosition < 0 ? -1 : scrollPosition;
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mActivity);
        builder.setSingleChoiceItems(itemsCS, checkedItem, (dialog, which) -> {
            AlertDialog alert = (AlertDialog) dialog;
            // The position is read from the list view's checked item after the click.
            int selectedPosition = alert.getListView().getCheckedItemPosition();
            try {
                scrollToPosition(selectedPosition, 0, true);
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
            dialog.dismiss();
        });
        builder.setTitle(mDataHolder.getSortMode().toString());
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * GridLayoutManager is tried first and LinearLayoutManager is the fallback after a
     * ClassCastException. Returns -1 when no layout manager is attached.
     */
    private int getFirstVisiblePosition() {
        try {
            final GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager == null) return -1;
            return layoutManager.findFirstVisibleItemPosition();
        } catch (ClassCastException ex) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager == null) return -1;
            return layoutManager.findFirstVisibleItemPosition();
        }
    }

    /**
     * Uses the same casting scheme as getFirstVisiblePosition.
     */
    private int getLastVisiblePosition() {
        try {
            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            return layoutManager.findLastVisibleItemPosition();
        } catch (ClassCastException ex) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            return layoutManager.findLastVisibleItemPosition();
        }
    }

    /**
     * Scrolls only when the target lies outside the visible range, placing it offset pixels below
     * the top edge; any failure is logged. Example: with positions 4 to 11 visible, position 7 is
     * only highlighted, while position 15 is scrolled to the top first.
     */
    public void scrollToPosition(int position, int offset, boolean highlight) {
        try {
            final int first = getFirstVisiblePosition();
            final int last = getLastVisiblePosition();
            if (position < first || position > last) {
                try {
                    GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, offset);
                } catch (ClassCastException ex) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, offset);
                }
            }
            if (highlight) highlightAtViewPosition(position);
        } catch (Exception ex) {
            MyApplication.printStackTrace(ex);
        }
    }

    /**
     * Flashes the pressed state of the cell's item_layout three times, 200 ms apart, starting 200
     * ms after the call so a scroll can lay the cell out first. If the cell is not laid out by
     * then, findViewByPosition gives null and the resulting exception is logged. Handler() binds
     * to the calling thread's looper, which is the main thread when the index dialog calls this.
     */
    private void highlightAtViewPosition(int position) {
        int delay = 200;
        new Handler().postDelayed(() -> {
            try {
                View itemView = mRecyclerView.getLayoutManager().findViewByPosition(position);
                View layout = itemView.findViewById(R.id.item_layout);
                layout.setPressed(true);
                layout.setPressed(false);
                new Handler().postDelayed(() -> {
                    try {
                        layout.setPressed(true);
                        layout.setPressed(false);
                        new Handler().postDelayed(() -> {
                            try {
                                layout.setPressed(true);
                                layout.setPressed(false);
                            } catch (Exception ex) {
                                MyApplication.printStackTrace(ex);
                            }
                        }, delay);
                    } catch (Exception ex) {
                        MyApplication.printStackTrace(ex);
                    }
                }, delay);
            } catch (Exception ex) {
                MyApplication.printStackTrace(ex);
            }
        }, delay);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Releases the Glide fallback listener; the fragment calls this when it is destroyed.
     */
    public void destroy() {
        if (mGlideFallbackErrorListener != null) mGlideFallbackErrorListener.destroy();
    }

    /**
     * Pushes a new data holder, sorted by date, over a copy of the tapped section's items, then
     * opens a preview on it. A single-item section opens the details preview at index 0; larger
     * sections open a subset preview titled with the base title plus the section title. Any
     * failure is shown as a toast.
     */
    private void onTap(int i, View itemView) {
        try {
            final OverviewItem item = mItems.get(i);
            DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(item.mediaItemArrayList));
            if (item.mediaItemArrayList.size() == 1) {
                DetailsPreviewHelper.startActivity(mActivity, dataHolder.getId(), 0, true, mDataHolder.getSortMode() == dataHolder.getSortMode(), WindowHelper.getPivots(itemView));
            } else {
                SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), TitleHelper.getAppendedTitle(mBaseFixedTitle, item.text), false, "LATEST/SPLITSCREEN", WindowHelper.getPivots(itemView));
            }
        } catch (Exception ex) {
            MyApplication.toastSomething(ex);
        }
    }

    /**
     * Builds a grid whose column count fits the overview_cluster_size dimension. Each call returns
     * a new instance, which rearrange uses when it attaches the adapter again.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new GridAutofitLayoutManager(mActivity, -1, mActivity.getResources().getDimension(R.dimen.overview_cluster_size));
    }

    @Override
    public String getSectionName(int position) {
        return mItems.get(position).text;
    }

    /**
     * Caches the title, count and cover views, found by id in whichever of the six cell layouts
     * was inflated.
     */
    public static class OverviewViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView coverPhoto;

        public OverviewViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            coverPhoto = itemView.findViewById(R.id.image);
            count = itemView.findViewById(R.id.count);
        }
    }
}
