/*
 * Shows one subset of media items, taken by id from DataHolderRegistry, on a screen with a
 * collapsing header and a pager whose tabs are a list and, unless hidden, a map. onCreate reads
 * the intent extras, wires the views and registers with EventBus. It then starts background
 * threads that work out a date-span subtitle and load the best-rated item as the header image and
 * title, each posting its result back with runOnUiThread. The menu sends the subset to the map,
 * picks a sort mode or toggles grid and list view, saving choices in Preferences and refreshing
 * the pager adapter. The holder leaves the registry on destroy unless the activity is only being
 * recreated.
 */
package com.obvevex.photos.subset.subset_full;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obvevex.instagram_map.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.RatingUtils;
import com.obvevex.photos.ads.AdClickHandler;
import com.obvevex.photos.ads.AdConfig;
import com.obvevex.photos.base.BaseActivity;
import com.obvevex.photos.core.date.DateSpan;
import com.obvevex.photos.core.holder.DataHolderRegistry;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.details.DetailsLauncher;
import com.obvevex.photos.events.ActivityResultEvent;
import com.obvevex.photos.events.ShowOnMapEvent;
import com.obvevex.photos.geo.PositionConverter;
import com.obvevex.photos.preferences.Preferences;
import com.obvevex.photos.sorting.mode.SortModeDialog;
import com.obvevex.photos.sorting.mode.SortModeListener;
import com.obvevex.photos.utils.MediaItemGlideModel;
import com.obvevex.photos.utils.ScreenUtils;
import com.obvevex.photos.utils.format.AddressFormatter;
import com.obvevex.photos.utils.format.DateFormatter;
import com.obvevex.photos.utils.transform.ThumbnailTransform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Activity whose content is a single DataHolder looked up by the "dataHolderId" extra; the same id
 * is read again after recreation, so the registry entry must outlive configuration changes.
 */
public class SubsetAppActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    /**
     * Shared by the UI thread, the background threads started in onCreate and the click listener
     * on the header image; its media list is a CopyOnWriteArrayList, so those threads iterate a
     * snapshot while it may change.
     */
    private DataHolderRegistry.DataHolder dataHolder;
    private ImageView imageView;
    private AppBarLayout appBarLayout;

    private View adView;
    /**
     * Rebuilt pages come from this adapter; both the sort-mode dialog and the view-mode toggle
     * call refresh on it after saving their preference.
     */
    private SubsetPagerAdapter pagerAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is rebroadcast on EventBus as an ActivityResultEvent carrying only the
        // data intent, so subscribers never see resultCode; every other code goes to the base
        // class.
        switch (requestCode) {
            case 1:
                EventBus.getDefault().post(new com.obvevex.photos.events.ActivityResultEvent(data));
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These inherited fields are assigned before super.onCreate so they already hold these
        // values while that call runs.
        this.themeName = "main";
        this.useTheme = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subset);

        // A missing extra gives id 0, which is still looked up; a null holder ends the activity
        // before any view or EventBus setup, so nothing needs undoing.
        final int dataHolderId = getIntent().getIntExtra("dataHolderId", 0);
        final boolean switchToMap = getIntent().getBooleanExtra("switchToMap", false);

        this.dataHolder = DataHolderRegistry.get(dataHolderId);

        if (dataHolder == null) {
            finish();
            return;
        }

        String fixedTitle = getIntent().getStringExtra("fixedTitle");

        boolean hideMap = getIntent().getBooleanExtra("hideMap", false);
        boolean mapToHide = getIntent().getBooleanExtra("mapToHide", false);
        boolean allowCompactViewMode = getIntent().getBooleanExtra("allowCompactViewMode", false);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        collapsingToolbarLayout = (com.google.android.material.appbar.CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageView = (ImageView) findViewById(R.id.main_subset_image_view);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        adView = this.findViewById(R.id.adView);

        // Captured as final so the subtitle thread's UI callback can set its text.
        final TextView subtitle = ((TextView) findViewById(R.id.date_text_view));

        setSupportActionBar(toolbar);
        getSupportActionBar().c(true);

        // With ads disabled a visible ad view is hidden; otherwise a click handler is attached
        // only to a present, visible ad view, and any exception while doing so is printed rather
        // than allowed to stop onCreate.
        if (AdConfig.adsDisabled) {
            if (adView != null && adView.getVisibility() != View.GONE) {
                adView.setVisibility(View.GONE);
            }
        } else {
            try {
                if (adView != null && adView.getVisibility() != View.GONE) {
                    adView.setOnClickListener((v) -> AdClickHandler.onAdClick(SubsetAppActivity.this, v));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Registration comes before the next early finish, so onDestroy's unregister always
        // follows a register on that path.
        EventBus.getDefault().register(this);

        // The activity ends only when neither the registry nor RatingUtils reports being
        // initialized; either one alone lets it continue.
        if (!DataHolderRegistry.initialized && !RatingUtils.isInitialized()) {
            finish();
            return;
        }

        pagerAdapter = new SubsetPagerAdapter(dataHolderId, hideMap, mapToHide, allowCompactViewMode, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Tabs are created from the adapter's pages, so the icon loop below sees one tab per page.
        tabLayout.setupWithViewPager(viewPager);

        if (hideMap) {
            tabLayout.setVisibility(View.GONE);
        } else {

            // first tab shows the list, second tab the map
            for (int position = 0; position < tabLayout.b(); position++) {
                // Only two pages are expected when the map is shown: position 0 gets the list
                // icon, position 1 the place icon, and any third tab throws.
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                int iconRes;
                if (position == 0) {
                    iconRes = R.drawable.ic_view_list_white_24dp;
                } else if (position == 1) {
                    iconRes = R.drawable.ic_place_white_24dp;
                } else {
                    throw new UnsupportedOperationException("");
                }
                // The icon drawable is resolved with the context of the tab's parent view, so a
                // detached tab is rejected before setIcon.
                HorizontalScrollView parent = tab.parent;
                if (parent == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                tab.setIcon(AppCompatResources.getDrawable(parent.getContext(), iconRes));
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    appBarLayout.a(false);
                }
            });
        }

        // The map is taken to be the last page, so with two pages switchToMap selects index 1;
        // otherwise the list at index 0 opens.
        int tabIndex = switchToMap ? pagerAdapter.getCount() - 1 : 0;
        viewPager.setCurrentItem(tabIndex);

        // update subtitle (date)
        new Thread(() -> {
            Thread.currentThread().setName("Calculate Date Span Thread");
            try {
                final DateSpan dateSpan;

                CopyOnWriteArrayList<MediaItem> mediaItems = dataHolder.getMediaItems();

                // Above 2000 items the scan is skipped and the subtitle falls back to the item
                // count.
                if (mediaItems.size() > 2000) {
                    dateSpan = null;
                } else {
                    Calendar earliest = null;
                    Calendar latest = null;

                    for (MediaItem mediaItem : mediaItems) {

                        Calendar dateTaken = mediaItem.getDateTaken();

                        // Items without a date are skipped once earliest and latest hold a value;
                        // a leading undated item only keeps them null until the first dated one
                        // appears.
                        if (earliest == null || (dateTaken != null && dateTaken.compareTo(earliest) < 0)) {
                            earliest = dateTaken;
                        }

                        if (latest == null || (dateTaken != null && dateTaken.compareTo(latest) > 0)) {
                            latest = dateTaken;
                        }
                    }

                    long days = 0;

                    if (latest != null) {
                        // Integer division floors whole days and then adds one: 10:00 on the 1st
                        // to 09:00 on the 3rd is 47 hours, giving 1 + 1 = 2 days. Only reached
                        // when latest is set, and earliest is set in that same iteration.
                        days = ((latest.getTimeInMillis() - earliest.getTimeInMillis()) / (24 * 3600 * 1000)) + 1;
                    }

                    // Spans longer than 180 days become null and fall back to the item count, like
                    // the large-list case.
                    if (days > 180) {
                        dateSpan = null;
                    } else {
                        dateSpan = new DateSpan(days, earliest, latest);
                    }
                }

                runOnUiThread(() -> {
                    // The count shown is read again on the UI thread, so it can differ from the
                    // list size the span was computed from.
                    if (dateSpan == null) {
                        subtitle.setText("" + dataHolder.getMediaItems().size());
                    } else {
                        if (dateSpan.days == 1) {
                            subtitle.setText(DateFormatter.format(dateSpan.start));
                        } else if (dateSpan.days > 1) {
                            subtitle.setText(String.format("%s %s %s (%s %s)", DateFormatter.format(dateSpan.start), getString(R.string.to), DateFormatter.format(dateSpan.end), dateSpan.days, getString(R.string.days)));
                        } else {
                            subtitle.setText("" + dataHolder.getMediaItems().size());
                        }
                    }
                });
            } catch (Exception ex) {
                // Any failure in the date scan is reported through the application's error
                // reporter, and the subtitle keeps its layout text.
                MyApplication.errorReporter.report(ex);
            }
        }).start();

        // update the image
        new Thread(() -> {
            Thread.currentThread().setName("Get Best Rated Thread");

            try {
                final MediaItem bestRated = RatingUtils.getBestRated(dataHolder.getMediaItems());

                runOnUiThread(() -> {
                    // With no best-rated item the header image, its click listener and the title
                    // are all left untouched.
                    if (bestRated != null) {
                        try {
                            RequestManager requestManager = Glide.with(this);
                            RequestOptions requestOptions = new RequestOptions()
                                    .a(true)
                                    .a(new Transformation[] {
                                            new com.bumptech.glide.load.resource.bitmap.i_2(),
                                            new ThumbnailTransform()
                                    });

                            requestManager.a(requestOptions);

                            Uri uri = bestRated.getUri();
                            // Non-local providers load through a MediaItemGlideModel carrying the
                            // item's cache key; the local provider loads the Uri directly.
                            Object model = !DataProviderSelectionDialogActivity.isLocalDataProvider ? new MediaItemGlideModel(bestRated, uri, bestRated.getCacheKey(true)) : uri;
                            RequestBuilder<Drawable> requestBuilder = requestManager.load(model);

                            if (DataProviderSelectionDialogActivity.isLocalDataProvider) {
                                requestBuilder.b(0.2f);
                            }

                            // Local and remote sources are set up differently: local passes a
                            // drawable resource id, remote passes a GlideFallbackErrorListener.
                            if (DataProviderSelectionDialogActivity.isLocalDataProvider) {
                                requestBuilder.a(R.drawable.ic_error_grey_512dp);
                            } else {
                                requestBuilder.a(new GlideFallbackErrorListener(this, true, null, null, true, true, null));
                            }

                            requestBuilder.into(imageView);
                            imageView.setOnClickListener(v -> {
                                // The details screen gets its own registry entry holding a copy of
                                // the list with the same sort mode, apart from this activity's
                                // holder, which onDestroy removes; the index is taken from this
                                // holder's current list.
                                DataHolderRegistry.DataHolder newHolder = DataHolderRegistry.create(dataHolder.getSortMode(), new java.util.concurrent.CopyOnWriteArrayList<>(dataHolder.getMediaItems()));
                                DetailsLauncher.start(this, newHolder.getId(), dataHolder.getMediaItems().indexOf(bestRated), null);
                            });

                            // A null or empty fixedTitle means the title is derived: first the
                            // folder name, then possibly replaced by a place name from the geocode
                            // thread.
                            if (fixedTitle == null || fixedTitle.length() <= 0) {
                                if (bestRated.getFolderName() != null) {
                                    collapsingToolbarLayout.setTitle(bestRated.getFolderName());
                                }

                                // geocode to find the location
                                new Thread(() -> {
                                    Thread.currentThread().setName("Geo Resolver");
                                    try {
                                        // The thread waits one second before resolving a place; an
                                        // interrupt during the wait lands in the outer catch and
                                        // is reported.
                                        Thread.sleep(1000);
                                        // Under 20 items the title is the reverse-geocoded address
                                        // of the best-rated item, if it has a position; a null
                                        // address leaves the folder name in place.
                                        if (dataHolder.getMediaItems().size() < 20) {

                                            if (bestRated.getPosition() != null) {
                                                try {
                                                    String address = AddressFormatter.format(PositionConverter.toAddress(bestRated.getPosition()));
                                                    if (address != null) {
                                                        runOnUiThread(() -> collapsingToolbarLayout.setTitle(address));
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // From 20 items up the title becomes the distinct
                                            // country names joined by ", ", such as "France,
                                            // Italy"; HashSet gives no fixed order, and with no
                                            // names the folder title stays.
                                            HashSet<String> countryNames = new HashSet<>();

                                            for (MediaItem mediaItem : dataHolder.getMediaItems()) {
                                                String countryName = mediaItem.getCountryName();
                                                if (countryName != null)
                                                    countryNames.add(countryName);
                                            }

                                            if (countryNames.size() > 0)
                                                runOnUiThread(() -> collapsingToolbarLayout.setTitle(TextUtils.join(", ", countryNames)));
                                        }
                                    } catch (Exception ex) {
                                        MyApplication.errorReporter.report(ex);
                                    }
                                }).start();

                            } else {
                                // An explicit fixedTitle replaces all derived titles, and no
                                // geocode thread is started.
                                try {
                                    collapsingToolbarLayout.setTitle(fixedTitle);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();

        if (ScreenUtils.isLandscape(this)) {
            appBarLayout.a(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_subset, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no EventBus event reaches the activity while it is being torn
        // down.
        EventBus.getDefault().unregister(this);

        // During a configuration change the holder stays registered so the recreated activity
        // finds it again under the same id from the intent; otherwise its entry is removed.
        if (dataHolder != null && !isChangingConfigurations()) {
            int id = dataHolder.getId();
            DataHolderRegistry.holders.remove(id);
        }

        super.onDestroy();
    }

    /**
     * Priority 2 puts this subscriber ahead of EventBus subscribers of lower priority, which
     * defaults to 0, so the activity finishes as soon as the map request is posted.
     */
    @Subscribe(priority = 2)//higher priority
    public void onEvent(com.obvevex.photos.events.ShowOnMapEvent event) {
        // Only the first item's position decides: with none, the activity stays open.
        MediaItem firstItem = event.mediaItems.get(0);
        if (firstItem.getPosition() == null)
            return;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_show_on_map:
                // The whole subset is posted for display on the map and this screen closes; being
                // registered, the activity also receives its own event.
                EventBus.getDefault().post(new ShowOnMapEvent(dataHolder.getMediaItems()));
                finish();
                break;
            case R.id.action_sort_mode:

                // Saves the chosen order under a key that matches the mode's name, so TITLE, DATE
                // and RATING each keep their own order; other modes or a null order store nothing,
                // and the adapter is refreshed in every case.
                SortModeListener sortModeListener = (sortMode, sortOrder) -> {
                    if (sortOrder != null) {
                        switch (sortMode.toString()) {
                            case "TITLE": {
                                Preferences.PreferenceStore.put(this, "pref_folder_sort_order", sortOrder);
                            } break;
                            case "DATE": {
                                Preferences.PreferenceStore.put(this, "pref_date_sort_order", sortOrder);
                            } break;
                            case "RATING": {
                                Preferences.PreferenceStore.put(this, "pref_rating_sort_order", sortOrder);
                            } break;
                        }
                    }

                    pagerAdapter.refresh(sortMode);
                };

                // Five choices are always listed; the local provider adds the two rating orders
                // and keywords, for eight. The order here must match the index mapping in
                // SortModeDialog.onItemSelected.
                ArrayList<CharSequence> options = new ArrayList<>();
                options.add(getString(R.string.pager_folder) + " ▲ " + getString(R.string.pref_value_sort_ascending));
                options.add(getString(R.string.pager_folder) + " ▼ " + getString(R.string.pref_value_sort_descending));
                options.add(getString(R.string.pager_date) + " ▲ " + getString(R.string.pref_value_sort_ascending));
                options.add(getString(R.string.pager_date) + " ▼ " + getString(R.string.pref_value_sort_descending));
                options.add(getString(R.string.country));

                if (DataProviderSelectionDialogActivity.isLocalDataProvider) {
                    options.add(getString(R.string.pager_rating) + " ▲ " + getString(R.string.pref_value_sort_ascending));
                    options.add(getString(R.string.pager_rating) + " ▼ " + getString(R.string.pref_value_sort_descending));
                    options.add(getString(R.string.keywords));
                }

                CharSequence[] optionItems = options.toArray(new CharSequence[options.size()]);

                f.b.a.b.f.b dialogBuilder = new f.b.a.b.f.b(this);
                // Each selection is passed to SortModeDialog.onItemSelected together with the
                // listener above.
                dialogBuilder.a_12(optionItems, -1, (dialog, which) -> SortModeDialog.onItemSelected(sortModeListener, dialog, which));
                dialogBuilder.b_4(R.string.pref_item_sort_mode);
                dialogBuilder.a_7(android.R.string.cancel, null);
                dialogBuilder.c();
                break;
            case R.id.action_view_mode:

                MediaItemSorter.SortMode currentSortMode = dataHolder.getSortMode();

                // toggles between grid and list for the current sort mode
                switch (currentSortMode.ordinal()) {
                    case 0: {
                        String currentDateViewMode = (String) Preferences.PreferenceStore.get(this, "pref_date_view_mode");
                        // Toggles "grid" to "list"; any other stored value, "list" included,
                        // becomes "grid".
                        currentDateViewMode = currentDateViewMode.equals("grid") ? "list" : "grid";
                        Preferences.PreferenceStore.put(this, "pref_date_view_mode", currentDateViewMode);
                    } break;
                    case 1: {
                        String currentFolderViewMode = (String) Preferences.PreferenceStore.get(this, "pref_folder_view_mode");
                        currentFolderViewMode = currentFolderViewMode.equals("grid") ? "list" : "grid";
                        Preferences.PreferenceStore.put(this, "pref_folder_view_mode", currentFolderViewMode);
                    } break;
                    case 2: {
                        String currentRatingViewMode = (String) Preferences.PreferenceStore.get(this, "pref_rating_view_mode");
                        currentRatingViewMode = currentRatingViewMode.equals("grid") ? "list" : "grid";
                        Preferences.PreferenceStore.put(this, "pref_rating_view_mode", currentRatingViewMode);
                    } break;
                }

                pagerAdapter.refresh(currentSortMode);

                break;
            default:
                // Items this menu does not handle go to the base class, which decides the return
                // value.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // hideMap is not kept in a field, so it is read again from the intent; when set, the
            // show-on-map item is hidden, and any exception is printed with the menu still shown.
            boolean hideMap = getIntent().getBooleanExtra("hideMap", false);
            if (hideMap) {
                MenuItem showOnMapItem = menu.findItem(R.id.action_show_on_map);
                showOnMapItem.setVisible(false);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An emptied holder ends the activity on return. The early finish calls in onCreate skip
        // onResume, so dataHolder is set whenever this runs.
        if (dataHolder.getMediaItems().size() == 0) {
            finish();
        }
    }
}
