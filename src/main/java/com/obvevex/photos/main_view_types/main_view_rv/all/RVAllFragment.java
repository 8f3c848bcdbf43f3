/*
 * Hosts a RecyclerView driven by RVAllAdapter for one data set, chosen by a DataHolder id in the
 * fragment arguments, and wires the mode, sort and index buttons to that adapter. It listens for
 * EventBus DataChangedEvent from onCreate until onDestroy. Depending on whether this is the main
 * view and where an event came from, it ignores the event, refreshes the adapter right away on the
 * UI thread, or records the event and refreshes once on the next onResume. onDestroy releases the
 * adapter before unregistering.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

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
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.events.DataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RVAllFragment extends BaseFragment {

    private Boolean mIsPreview;
    private String mFixedTitle;
    private Boolean mIsMainViewAndNotSubset;
    private boolean mAllowCompactViewMode = false;
    private boolean mIsSplitscreen = false;

    private DataHolderSingleton.DataHolder mDataHolder;

    public RecyclerView mRecyclerView;
    public RecyclerView.LayoutManager mLayoutManager;
    public RVAllAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int dataHolderId;
        Bundle b = getArguments();
        if(b != null){
            // Missing keys read as 0, false or null.
            dataHolderId = b.getInt("dataHolderId");
            mAllowCompactViewMode = b.getBoolean("allowCompactViewMode");
            mIsMainViewAndNotSubset = b.getBoolean("isMainView");
            mIsPreview = b.getBoolean("isPreview");
            mFixedTitle = b.getString("fixedTitle");
            mIsSplitscreen = b.getBoolean("isSplitscreen");

            mDataHolder = DataHolderSingleton.getDataHolderById(dataHolderId);
            // Returning here skips EventBus registration, so this fragment then gets no
            // DataChangedEvent.
            if(mDataHolder == null){
                return;
            }
        }
        // Also reached when the fragment has no arguments.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.rv_all_subset, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        ProgressBar progressBarLoadingMore = rootView.findViewById(R.id.rvLoadingProgressBar);
        View buttonMode = rootView.findViewById(R.id.button_mode);
        View buttonSort = rootView.findViewById(R.id.button_sort);
        View buttonIndex = rootView.findViewById(R.id.button_index);

        mAdapter = new RVAllAdapter(mActivity, mIsPreview, mIsSplitscreen, mFixedTitle, progressBarLoadingMore, mAllowCompactViewMode, mRecyclerView, mDataHolder,
                null, mIsMainViewAndNotSubset, new RVStickyHeaderViewHolder(rootView.findViewById(R.id.header_layout),null));
        mRecyclerView.setAdapter(mAdapter);
        try {
            mLayoutManager = mAdapter.getLayoutManager();
        }catch (NullPointerException e){
            MyApplication.printStackTrace(e);
            return rootView;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Mode switching is offered only for the local content provider outside split screen;
        // otherwise the button is hidden.
        if(DataProviderSelectionDialogActivity.isLocalContentProvider && !mIsSplitscreen){
            buttonMode.setOnClickListener((v) -> mAdapter.switchMode());
        }else {
            buttonMode.setVisibility(View.GONE);
        }
        buttonSort.setOnClickListener((v) -> mAdapter.showSortSelector());
        buttonIndex.setOnClickListener((v) -> mAdapter.showIndexSelector(false));
        // A short press opens the index selector with false and a long press with true.
        buttonIndex.setOnLongClickListener((v) -> mAdapter.showIndexSelector(true));


        return rootView;
    }




    /**
     * Places the target about 40% down the fragment's measured height, e.g. a 1000 px view gives
     * an offset of 400. Failures, such as having no view yet, are logged.
     */
    public void scrollToPosition(int targetPosition){
        try {
            mAdapter.scrollToPosition(targetPosition, (int) (getView().getMeasuredHeight() * 0.4), true, true);
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
    }

    /**
     * Uses the same 40% offset as scrollToPosition.
     */
    public void scrollToMediaItem(MediaItem mediaItem){
        try{
            mAdapter.scrollToMediaItem(mediaItem, (int) (getView().getMeasuredHeight() * 0.4), true);
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        if(mAdapter != null){
            mAdapter.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Holds the first deferred event; later code only checks whether it is set, to run one refresh
     * in onResume.
     */
    private DataChangedEvent backgroundDataChangedEvent = null;
    /**
     * AND of skipSort over all deferred events, so one event that wants sorting makes the deferred
     * refresh sort. Example: true then false gives false, and onResume calls fillSection(true,
     * false).
     */
    private boolean backgroundSkipSort = false;

    @Subscribe
    public void onEvent(DataChangedEvent event){
        // A subset view ignores events that come from neither the details view nor a subset view.
        // Details-view events, and subset-view events arriving at the main view, are deferred to
        // onResume. The remaining cases are a subset view getting a subset event, or the main view
        // getting an event from neither source; these refresh right away, sorting unless skipSort
        // is set.
        if(!event.fromDetailsView && !event.fromSubsetView && !mIsMainViewAndNotSubset)
            return; // main view only, no need to refresh subview
        else if(event.fromDetailsView || (event.fromSubsetView && mIsMainViewAndNotSubset)) {
            if(backgroundDataChangedEvent == null){
                backgroundDataChangedEvent = event;
                backgroundSkipSort = event.skipSort;
            }else {
                backgroundSkipSort = backgroundSkipSort & event.skipSort;
            }
           return;
        }else{
            // EventBus's default delivery runs on the posting thread, so the adapter update is
            // moved to the UI thread.
            mActivity.runOnUiThread(() -> mAdapter.fillSection(!event.skipSort, false));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // One refresh covers every event deferred since the last resume, then the marker is
        // cleared.
        if(backgroundDataChangedEvent != null){
            mActivity.runOnUiThread(() -> mAdapter.fillSection(!backgroundSkipSort, false));
            backgroundDataChangedEvent = null;
        }

    }
}
