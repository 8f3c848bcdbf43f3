/*
 * Shows a map view and a list view side by side for one set of media items. onCreate reads the
 * source holder id and the display flags from the arguments, then registers with the event bus.
 * onCreateView copies the holder's items into two new holders with DATE sort mode, one for each
 * child. It adds the list child at once and the map child 200 ms later. Outside scroll requests go
 * to the list child. A ScrolledInSplitscreenEvent carrying the list copy's holder id makes the map
 * child highlight the item. The fragment unregisters in onDestroy.
 */
package com.obvevex.photos.main_view_types.scplitscreen;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseFragment;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.events.ScrolledInSplitscreenEvent;
import com.obvevex.photos.main_view_types.main_view_map.MapsFragment;
import com.obvevex.photos.main_view_types.main_view_rv.all.RVAllFragment;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplitscreenFragment extends BaseFragment {

    /**
     * Source holder found by the "dataHolderId" argument; it is null when no holder has that id or
     * no arguments were given, and then onCreateView adds no children.
     */
    private DataHolderSingleton.DataHolder mDataHolder;

    /**
     * Each child gets its own holder, so the map and the list do not share one list of items.
     */
    private DataHolderSingleton.DataHolder mDataHolderMap;
    /**
     * Its id is the only value onEvent compares incoming events against.
     */
    private DataHolderSingleton.DataHolder mDataHolderRVAll;
    private Boolean mIsMainViewAndNotSubset;
    /**
     * Passed unchanged to both children as their "fixedTitle" argument.
     */
    private String mFixedTitle = null;
    /**
     * Null until onCreateView runs with a holder; the scroll methods catch the exception that a
     * null here raises.
     */
    private RVAllFragment createdRVAllFragment = null;
    /**
     * Set only inside the delayed runnable, so it stays null for the first 200 ms after
     * onCreateView.
     */
    private MapsFragment createdMapsFragment = null;

    public SplitscreenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if(b != null) {
            int dataHolderId = b.getInt("dataHolderId");
            //noinspection ConstantConditions
            mIsMainViewAndNotSubset = b.getBoolean("isMainView");
            mFixedTitle = b.getString("fixedTitle");

            mDataHolder = DataHolderSingleton.getDataHolderById(dataHolderId);
            // An unknown id returns before registration, so this fragment then receives no events;
            // with no arguments at all, registration still happens.
            if(mDataHolder == null) return;
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View m_view = inflater.inflate(R.layout.splitscreen, container, false);

        // Without a source holder the empty layout is returned and neither child is created.
        if(mDataHolder == null) return m_view;


        //Maps Fragment
        Bundle mapArgs = new Bundle();
        // The new CopyOnWriteArrayList copies the source items, so the map holder's list is
        // separate from the source holder's list.
        mDataHolderMap = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(mDataHolder.getMediaDataArrayList()));
        mapArgs.putInt("dataHolderId", mDataHolderMap.getId());
        mapArgs.putBoolean("allowCompactViewMode",true);
        mapArgs.putBoolean("isMainView",false);
        mapArgs.putBoolean("isPreview",true);
        mapArgs.putBoolean("isSplitscreen",true);
        mapArgs.putString("fixedTitle",mFixedTitle);
        // The Handler is created on the thread running onCreateView, so the transaction runs there
        // after 200 ms; any exception in it, such as from a fragment no longer attached, is caught
        // and logged instead of crashing.
        new Handler().postDelayed(() -> {
            try {
                createdMapsFragment = new MapsFragment();
                createdMapsFragment.setArguments(mapArgs);
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.fragment_container_map, createdMapsFragment);
                ft.commit();
            }catch (Exception e){
                MyApplication.printStackTrace(e);
            }
        }, 200);


        //RV Fragment
        Bundle rvAllArgs = new Bundle();
        // A second, independent copy of the same items for the list child, also with DATE sort
        // mode.
        mDataHolderRVAll = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(mDataHolder.getMediaDataArrayList()));
        rvAllArgs.putInt("dataHolderId", mDataHolderRVAll.getId());
        rvAllArgs.putBoolean("allowCompactViewMode",true);
        rvAllArgs.putBoolean("isMainView",false);
        rvAllArgs.putBoolean("isPreview",true);
        rvAllArgs.putBoolean("isSplitscreen",true);
        rvAllArgs.putString("fixedTitle",mFixedTitle);

        // Unlike the map child, the list child is created synchronously, so createdRVAllFragment
        // is set as soon as onCreateView has run with a holder.
        createdRVAllFragment = new RVAllFragment();
        createdRVAllFragment.setArguments(rvAllArgs);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.fragment_container_rv, createdRVAllFragment);
        ft.commit();

        return m_view;
    }

    /**
     * Forwards to the list child; if it was never created, the resulting exception is caught and
     * logged.
     */
    public void scrollToPosition(int newPosition){
        try{
            createdRVAllFragment.scrollToPosition(newPosition);
        }catch (Exception e){
            MyApplication.printStackTrace(e);
        }
    }

    public void scrollToMediaItem(MediaItem item){
        try{
            createdRVAllFragment.scrollToMediaItem(item);
        }catch (Exception e){
            MyApplication.printStackTrace(e);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ScrolledInSplitscreenEvent event) {
        // Events from other split screens carry other holder ids and are ignored, as are events
        // with no media item; the cacheOnly flag is passed through unchanged.
        if(event.dataHolderId == mDataHolderRVAll.getId() && event.mediaItem != null){
            createdMapsFragment.highlightMediaItem(event.mediaItem, event.cacheOnly);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
