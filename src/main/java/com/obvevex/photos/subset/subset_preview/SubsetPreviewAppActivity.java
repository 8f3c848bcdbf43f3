/*
 * Shows a subset of media, identified by a data holder id from the launching intent, in one of
 * four swappable fragment views: map, overview, full list or split screen. onCreate resolves the
 * holder, wires the view-switch buttons and calls setFragment, which rebuilds the fragment and the
 * button states from mSwitchTo. The chosen view survives recreation through the saved instance
 * state. SwipedEvent posts are kept until onResume, which scrolls the list or split-screen
 * fragment to the swiped item. The activity closes when its holder is missing or empty, or on
 * ShowOnMapEvent, and it pops the holder in onDestroy unless it is only being recreated.
 */
package com.obvevex.photos.subset.subset_preview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseSubActivity;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.dialogs.procs_dialog.BackgroundProcSupervisorHelper;
import com.obvevex.photos.events.SetLocationEventForSelectorHelper;
import com.obvevex.photos.events.ShowOnMapEvent;
import com.obvevex.photos.events.SwipedEvent;
import com.obvevex.photos.main_view_types.main_view_map.MapsFragment;
import com.obvevex.photos.main_view_types.main_view_rv.all.ActionModeHandler;
import com.obvevex.photos.main_view_types.main_view_rv.all.RVAllFragment;
import com.obvevex.photos.main_view_types.main_view_rv.overview.RVOverviewFragment;
import com.obvevex.photos.main_view_types.scplitscreen.SplitscreenFragment;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SubsetPreviewAppActivity extends BaseSubActivity {

    /**
     * View key set by the intent, a button or restored state. "MAP", "OVERVIEW" and "LIST" pick
     * those views, and any other non-null value picks split screen in setFragment.
     */
    private String mSwitchTo = "";

    private ImageButton mSwitchToOverviewButton;
    private ImageButton mSwitchToListButton;
    private ImageButton mSwitchToMapButton;
    private ImageButton mSwitchToSplitscreenButton;

    private @Nullable
    DataHolderSingleton.DataHolder mDataHolder;

    private boolean mAllowCompactViewMode;

    /**
     * Latest swipe event, held until the next onResume uses it once and clears it.
     */
    private SwipedEvent mRecievedSwipeEvent = null;

    /**
     * These point at the current fragment only when it has that type, so onResume knows which one
     * can scroll to a swiped item.
     */
    private RVAllFragment createdRVAllFragment = null;
    private SplitscreenFragment createdSplitscreenFragment = null;

    private @Nullable String mFixedTitle = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        doCreate(savedInstanceState, R.layout.activity_subset_preview);

        // Drawing behind the system bars is cosmetic, so a failure here is logged and startup
        // continues.
        try {
            final Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= 26) {
                window.getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } catch (final Exception e) {
            MyApplication.printStackTrace(e);
        }

        // A missing extra yields id 0, which is looked up like any other id.
        final int dataHolderId = getIntent().getIntExtra("dataHolderId", 0);
        mSwitchTo = getIntent().getStringExtra("switchTo");

        mDataHolder = DataHolderSingleton.getDataHolderById(dataHolderId);

        // Without a holder there is nothing to show, so the activity closes before any view is
        // bound.
        if (mDataHolder == null) {
            finish();
            return;
        }

        mFixedTitle = getIntent().getStringExtra("fixedTitle");
        mAllowCompactViewMode = getIntent().getBooleanExtra("allowCompactViewMode", false);

        final TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        final View dismissClickView = (View) findViewById(R.id.dismiss_click_view);
        mSwitchToOverviewButton = (ImageButton) findViewById(R.id.switch_to_overview_button);
        mSwitchToListButton = (ImageButton) findViewById(R.id.switch_to_list_button);
        mSwitchToMapButton = (ImageButton) findViewById(R.id.switch_to_map_button);
        mSwitchToSplitscreenButton = (ImageButton) findViewById(R.id.switch_to_splitscreen_button);
        final TextView totalNumberOfPhotosTextView = (TextView) findViewById(R.id.totalNumberOfPhotosTextView);

        if (this.mFixedTitle != null) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(this.mFixedTitle);
        }

        // setting fragment
        setFragment();

        EventBus.getDefault().register(this);

        // Closes when no data is loaded and no loader is running that could still supply it.
        if (!DataHolderSingleton.dataLoaded && !BackgroundProcSupervisorHelper.areMediaLoadersRunning()) {
            finish();
            return;
        }

        // A tap outside the content first ends an active selection mode, and only closes the
        // preview when no selection is active.
        dismissClickView.setOnClickListener(v -> {
            if (ActionModeHandler.isActive()) ActionModeHandler.stop();
            else finish();
        });

        // Unlike the other three buttons, this one does not store its choice in
        // pref_latest_subset_view.
        mSwitchToOverviewButton.setOnClickListener(v -> {
            mSwitchTo = "OVERVIEW";
            setFragment();
        });

        mSwitchToListButton.setOnClickListener(v -> {
            mSwitchTo = "LIST";

            // Write latest swichTo in prefs
            UserPreferencesHandler.writeValue(MyApplication.get(), "pref_latest_subset_view", mSwitchTo);

            setFragment();
        });

        mSwitchToMapButton.setOnClickListener(v -> {
            mSwitchTo = "MAP";

            // Write latest swichTo in prefs
            UserPreferencesHandler.writeValue(MyApplication.get(), "pref_latest_subset_view", mSwitchTo);

            setFragment();
        });

        mSwitchToSplitscreenButton.setOnClickListener(v -> {
            mSwitchTo = "SPLITSCREEN";

            // Write latest swichTo in prefs
            UserPreferencesHandler.writeValue(MyApplication.get(), "pref_latest_subset_view", mSwitchTo);

            setFragment();
        });

        // Despite the parameter name in refreshTitle, this fills the photo count view, not the
        // title.
        refreshTitle(totalNumberOfPhotosTextView);
    }

    @Override
    public void finish() {
        doFinish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("switchTo", mSwitchTo);
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Runs after onCreate has already placed a fragment from the intent's key, so the
            // restored choice replaces it.
            mSwitchTo = savedInstanceState.getString("switchTo");
            setFragment();
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
    }

    private void setFragment() {
        Fragment fragment;

        // Example: "SPLITSCREEN", or an unknown key such as "GRID", falls through to the split
        // screen branch.
        if (mSwitchTo.equals("MAP")) {
            fragment = new MapsFragment();
        } else if (mSwitchTo.equals("OVERVIEW")) {
            fragment = new RVOverviewFragment();
        } else if (mSwitchTo.equals("LIST")) {
            fragment = new RVAllFragment();
        } else {
            fragment = new SplitscreenFragment();
        }

        // Selection mode belongs to the outgoing fragment, so it is stopped before the swap.
        ActionModeHandler.stop();

        // Each field is cleared first and set only when the cast succeeds, so a fragment of
        // another type leaves it null.
        try {
            createdRVAllFragment = null;
            createdRVAllFragment = (RVAllFragment) fragment;
        } catch (ClassCastException cce) {
        }

        try {
            createdSplitscreenFragment = null;
            createdSplitscreenFragment = (SplitscreenFragment) fragment;
        } catch (ClassCastException cce) {
        }

        // The button for the current view is disabled and tinted with the accent color, while the
        // others are re-enabled and untinted.
        mSwitchToOverviewButton.setEnabled(!mSwitchTo.equals("OVERVIEW"));
        if (mSwitchTo.equals("OVERVIEW"))
            mSwitchToOverviewButton.setColorFilter(getResources().getColor(R.color.colorAccent));
        else mSwitchToOverviewButton.clearColorFilter();

        mSwitchToListButton.setEnabled(!mSwitchTo.equals("LIST"));
        if (mSwitchTo.equals("LIST"))
            mSwitchToListButton.setColorFilter(getResources().getColor(R.color.colorAccent));
        else mSwitchToListButton.clearColorFilter();

        mSwitchToMapButton.setEnabled(!mSwitchTo.equals("MAP"));
        if (mSwitchTo.equals("MAP"))
            mSwitchToMapButton.setColorFilter(getResources().getColor(R.color.colorAccent));
        else mSwitchToMapButton.clearColorFilter();

        // The split screen button is hidden rather than disabled while split screen is active, and
        // INVISIBLE keeps its layout space so the neighbouring buttons do not shift.
        mSwitchToSplitscreenButton.setVisibility(mSwitchTo.equals("SPLITSCREEN") ? View.INVISIBLE : View.VISIBLE);

        // Each new fragment finds its data through the holder id, and the flags mark it as a
        // preview rather than the main view.
        Bundle args = new Bundle();
        args.putInt("dataHolderId", mDataHolder.getId());
        args.putBoolean("allowCompactViewMode", mAllowCompactViewMode);
        args.putBoolean("isMainView", false);
        args.putBoolean("isPreview", true);
        args.putString("fixedTitle", mFixedTitle);
        fragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    private void refreshTitle(TextView titleTextView) {
        titleTextView.setText(String.valueOf(mDataHolder.getMediaDataArrayList().size()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The holder may have been emptied while the activity was in the background, so an empty
        // preview is closed rather than shown.
        if (mDataHolder == null || mDataHolder.getMediaDataArrayList().size() == 0) {
            finish();
            return;
        }

        // At most one of the two fragment fields is set, so only the current view scrolls to the
        // swiped item.
        if (createdRVAllFragment != null && mRecievedSwipeEvent != null) {
            try {
                createdRVAllFragment.scrollToMediaItem(mRecievedSwipeEvent.mediaItem);
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }

        if (createdSplitscreenFragment != null && mRecievedSwipeEvent != null) {
            try {
                createdSplitscreenFragment.scrollToMediaItem(mRecievedSwipeEvent.mediaItem);
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }
        // Cleared so that a later resume without a new swipe does not scroll again.
        mRecievedSwipeEvent = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Results for request code 1 are rebroadcast with their data as a
        // SetLocationEventForSelectorHelper, and all other codes go to the base class.
        if (requestCode == 1) {
            EventBus.getDefault().post(new SetLocationEventForSelectorHelper(resultData));
        } else super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // After a configuration change the recreated activity looks the same id up again, so the
        // holder is popped only when the activity is truly ending.
        if (mDataHolder != null && !isChangingConfigurations())
            DataHolderSingleton.popDataHolder(mDataHolder.getId());

        super.onDestroy();
    }

    /**
     * Only stores the event for onResume, and priority 2 delivers it ahead of lower-priority
     * subscribers.
     */
    @Subscribe(priority = 2)
    public void onEvent(SwipedEvent e) { mRecievedSwipeEvent = e;}

    @Subscribe(priority = 2)
    public void onEvent(ShowOnMapEvent e) { finish();}
}
