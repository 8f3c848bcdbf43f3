/*
 * Hosts the overview grid for one data holder and keeps it current as data change events arrive.
 * The arguments choose the data holder, the title and whether this is the main view. The adapter
 * built in onCreateView loads its sections as soon as it is constructed. Change events from the
 * details view, or from a subset view while this is the main view, are stored and applied on the
 * next resume; any other accepted event refreshes the list at once.
 */
package com.obvevex.photos.main_view_types.main_view_rv.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseFragment;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.events.DataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RVOverviewFragment extends BaseFragment {
    private String mFixedTitle = null;
    private DataHolderSingleton.DataHolder mDataHolder;
    private RVOverviewAdapter mAdapter;
    private Boolean mIsMainViewAndNotSubset;
    /**
     * Pending change to apply on resume. Several events merge into one, and sorting is skipped
     * only if every merged event asked to skip it.
     */
    private DataChangedEvent backgroundDataChangedEvent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // get arguments
            int dataHolderId = arguments.getInt("dataHolderId");
            mIsMainViewAndNotSubset = arguments.getBoolean("isMainView");
            mFixedTitle = arguments.getString("fixedTitle");

            mDataHolder = DataHolderSingleton.getDataHolderById(dataHolderId);
            // A missing data holder returns before registering with EventBus, so this fragment
            // then receives no events.
            if (mDataHolder == null) return;
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.rv_overview_subset, container, false);
        final RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        final ProgressBar rvLoadingProgressBar = v.findViewById(R.id.rvLoadingProgressBar);
        final View sortSelectorButton = v.findViewById(R.id.button_sort);
        final View indexSelectorButton = v.findViewById(R.id.button_index);

        // Constructing the adapter already starts filling sections; no forced group is passed.
        mAdapter = new RVOverviewAdapter(mActivity, mFixedTitle, rvLoadingProgressBar, recyclerView, mDataHolder, null, mIsMainViewAndNotSubset);
        recyclerView.setAdapter(mAdapter);
        try {
            // If this fails, the error is logged and the view is returned without the sort and
            // index buttons wired up.
            recyclerView.setLayoutManager(mAdapter.getLayoutManager());
        } catch (NullPointerException ex) {
            MyApplication.printStackTrace(ex);
            return v;
        }

        sortSelectorButton.setOnClickListener(view -> mAdapter.showSortSelector());
        indexSelectorButton.setOnClickListener(view -> mAdapter.showIndexSelector());
        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's Glide listener and stops event delivery before teardown.
        if (mAdapter != null) mAdapter.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (backgroundDataChangedEvent != null) { // there was an update while we were in the background
            // On the main thread, runOnUiThread runs the lambda immediately, so the event is read
            // before the next line clears the field.
            mActivity.runOnUiThread(() -> mAdapter.fillSection(!backgroundDataChangedEvent.skipSort, false));
            backgroundDataChangedEvent = null;
        }
    }

    /**
     * EventBus delivers on the posting thread by default, hence the switch to the UI thread. The
     * main view accepts every event, while a subset view accepts only events from the details or
     * subset views. Trace: an event from a subset view is deferred in the main view but refreshes
     * a subset view at once, and an event from the details view is always deferred.
     */
    @Subscribe
    public void onEvent(DataChangedEvent dataChangedEvent) {
        if (dataChangedEvent.fromDetailsView || dataChangedEvent.fromSubsetView || mIsMainViewAndNotSubset) {
            if (dataChangedEvent.fromDetailsView || (dataChangedEvent.fromSubsetView && mIsMainViewAndNotSubset)) {
                if (backgroundDataChangedEvent == null) backgroundDataChangedEvent = dataChangedEvent;
                else
                    backgroundDataChangedEvent.skipSort = backgroundDataChangedEvent.skipSort & dataChangedEvent.skipSort; // only if all events had skip sort set to true will we skip sort
            } else mActivity.runOnUiThread(() -> mAdapter.fillSection(!dataChangedEvent.skipSort, false));
        }
    }
}
