/*
 * Shows a list of media items on a Google map and keeps that map in step with user preferences and
 * app-wide EventBus events. onCreate picks the item list, either from a data holder named in the
 * arguments or from a copy of the global list. onCreateView binds the buttons and requests the map
 * asynchronously; once it arrives, the map is set up and refreshMapCluster builds one
 * ClusterManager, algorithm and MediaItemRenderer per item group, held in three parallel lists. On
 * each camera idle, every renderer narrows its items to the visible region and reclusters. Paths,
 * a heatmap, imported GPX/KML layers, a highlighted marker, the latest-photos block and
 * screenshot/export are drawn on the same map.
 */
package com.obvevex.photos.main_view_types.main_view_map;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.google.maps.android.data.kml.KmlPlacemark;
import com.google.maps.android.data.kml.KmlPolygon;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;
import com.google.maps.android.ui.IconGenerator;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseFragment;
import com.obvevex.photos.chronix.ChronixHelper;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.details.details_preview.DetailsPreviewHelper;
import com.obvevex.photos.dialogs.exporter_dialog.ExporterDialog;
import com.obvevex.photos.dialogs.filter_dialog_google_photos.GooglePhotosFilterDialog;
import com.obvevex.photos.dialogs.location_fixer_dialog.ILastPositionDeterminedListener;
import com.obvevex.photos.dialogs.location_fixer_dialog.LocationFixer;
import com.obvevex.photos.dialogs.map_theme_dialog.MapThemeDialog;
import com.obvevex.photos.dialogs.procs_dialog.BackgroundProcSupervisorHelper;
import com.obvevex.photos.dialogs.search_dialog.SearchDialog;
import com.obvevex.photos.events.ClearLayersEvent;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.events.DrawLayerEvent;
import com.obvevex.photos.events.GeoResolverFinishedEvent;
import com.obvevex.photos.events.MagicDotsChangedEvent;
import com.obvevex.photos.events.MapExportEvent;
import com.obvevex.photos.events.MapHeatmapSizeChangedEvent;
import com.obvevex.photos.events.MapItemSizeChangedEvent;
import com.obvevex.photos.events.MapItemStyleChangedEvent;
import com.obvevex.photos.events.MapPermissionGrantedEvent;
import com.obvevex.photos.events.MapTypeChangedEvent;
import com.obvevex.photos.events.NavigateToMapPositionEvent;
import com.obvevex.photos.events.PathsModeChangedEvent;
import com.obvevex.photos.events.ResetZoomEvent;
import com.obvevex.photos.events.ScreenRotationEvent;
import com.obvevex.photos.events.ShowOnMapEvent;
import com.obvevex.photos.events.SwitchDataProviderRequestEvent;
import com.obvevex.photos.events.UpdateLoadingIndicatorEvent;
import com.obvevex.photos.exporter.ExporterHelper;
import com.obvevex.photos.in_app_purchase.FreeTrialPurchaseHelper;
import com.obvevex.photos.location_history.LocationHistoryCacheHelper;
import com.obvevex.photos.location_history.LocationHistoryDataLists;
import com.obvevex.photos.main_menu.MenuHandler;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.share.FileProviderHelper;
import com.obvevex.photos.share.ShareViaProviderHelper;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewHelper;
import com.obvevex.photos.utils.CustomNonHierarchicalDistanceBasedAlgorithm;
import com.obvevex.photos.utils.GlideUrlNoToken;
import com.obvevex.photos.utils.KMZHelper;
import com.obvevex.photos.utils.MapHelper;
import com.obvevex.photos.utils.MySimpleWaiter;
import com.obvevex.photos.utils.PointHelper;
import com.obvevex.photos.utils.SetMapStyleRetValue;
import com.obvevex.photos.utils.SystemSettingsHelper;
import com.obvevex.photos.utils.TitleHelper;
import com.obvevex.photos.utils.UriHelper;
import com.obvevex.photos.utils.WindowHelper;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Map fragment that also acts as the click listener for every cluster manager it creates. Cluster
 * clicks open a subset preview of the cluster's items, single-item clicks open a details preview,
 * and both info-window callbacks are routed to those same two handlers.
 */
public class MapsFragment extends BaseFragment implements ClusterManager.OnClusterClickListener<MediaItem>, ClusterManager.OnClusterItemClickListener<MediaItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MediaItem>, ClusterManager.OnClusterItemInfoWindowClickListener<MediaItem> {

    /**
     * Pixel size requested for thumbnails of normal map items. It is derived from
     * mCustomClusterSize in calculateClusterSizeAndBestImageSize and becomes 0 in numbers-only
     * mode, which makes normalMapItemIcon draw a count instead of loading an image.
     */
    private int mBestImageHeight;
    private int mBestImageWidth;
    /**
     * Thumbnail size for the highlighted marker, kept apart so the highlight can load a larger
     * image than the clustered items.
     */
    private int mBestImageHeightForHighlightedMarker;
    private int mBestImageWidthForHighlightedMarker;
    private int mCustomClusterSize; // Cluster Icon Size
    private int mCustomClusterFrameSize; // Cluster Icon Frame Size
    /**
     * Set by calculateHeatmapSize to 10, 20, 30, 40 or 50 for XS to XL, and to 0 for DISABLED. A
     * radius of 0 makes refreshHeatmapAllMode remove the overlay instead of drawing it.
     */
    private int mHeatmapRadius; // Heatmap spread around the items/coordinates
    private RequestManager mGlideResourceManager;
    private GlideFallbackErrorListener mGlideFallbackErrorListener;
    /**
     * Items this fragment shows. In the main view it is replaced by a fresh copy of the global
     * list on data changes. Renderers get their own copies, so replacing it affects only the next
     * refreshMapCluster.
     */
    private CopyOnWriteArrayList<MediaItem> mMediaItemArrayList;
    /**
     * True for the top-level map and false for a subset or split-screen map. It gates camera save
     * and restore, window paddings, the latest-photos block and how DataChangedEvent is handled.
     */
    private boolean mIsMainViewAndNotSubset = false;
    private boolean mIsSplitscreen = false;
    private String mBaseFixedTitle = null;

    /**
     * Number of items with a known position counted by the last refreshMapCluster. The camera
     * position is saved only while this is above 0, so an album without geolocations cannot
     * overwrite the stored position.
     */
    private int mLastKnownLocationsCounter=0;
    private GoogleMap mMap;
    /**
     * Target size in pixels of the map view during a screenshot. _startScreenshotMode grows the
     * view to at least this size with negative margins before the snapshot is taken.
     */
    private static int SCREENSHOT_WIDTH_SIZE_L = 3000;
    private static int SCREENSHOT_HEIGHT_SIZE_L = 3000;
    private SupportMapFragment mSupportMapFragment;
    private ImageView mClusterImageView;
    private ImageView mHighlightedMarkerImageView;
    private ImageView mHighlightedMarkerFrameImageView;
    private ImageView mClusterFrameImageView;
    private ImageView mClusterItemImageView;
    private ImageView mClusterItemFrameImageView;
    private int mHighlightedMarkerSize;
    private int mHighlightedMarkerFrameSize;
    private int mMapItemRounding;
    private MaterialButton mProviderSwitchButton;
    private MaterialButton mZoomToCurrentPositionButton;
    private ChipGroup mChronixChipGroup;
    private View mChronixScrollView;
    private View mChronixButton;
    private View mPurchaseButton;
    private View mReloadButton;
    private View mOpenExternalAppButton;
    private View mMapThemeButton;
    private View mDrawerMenuButton;
    private View mOptionsMenuButton;
    private View mSearchButton;
    private View mGooglePhotosFilterButton;
    private View mShowFoldersButton;
    private View mShowCountriesButton;
    private View mShowLocationsButton;
    private View mShowRatingsButton;
    private View mShowKeywordsButton;
    private View mResetZoomButton;
    private TextView mFilterTextView;
    private TextView mMapCopyrightTextView;
    private View mMainLoadingProgressBar;
    private View mLatestPhotosView;
    private ImageView mLatestPhotosImageViewUnknownLocation;
    private View mLatestPhotosViewKnownLocations;
    private ImageView mLatestPhotosImageViewLatest;
    private ImageView mLatestPhotosImageViewPreLatest;
    private View mCompanyLogoImageView;
    /**
     * These three lists are kept in parallel: the manager, renderer and algorithm at one index
     * belong together. When magic dots are enabled, index 0 holds the magic-dots set. Code that
     * walks one list uses the same index or indexOf to reach the others.
     */
    private ArrayList<ClusterManager<MediaItem>> lastCreatedClusterManagerList=null;
    private ArrayList<MediaItemRenderer> lastCreatedRendererList=null;
    private ArrayList<CustomNonHierarchicalDistanceBasedAlgorithm> lastCreatedAlgorithmList=null;
    /**
     * Items without a usable position, rebuilt on each refreshMapCluster. It feeds the
     * unknown-locations slot and counter of the latest-photos block.
     */
    private ArrayList<MediaItem> unknownLocationsArrayList=null;

    private HeatmapTileProvider mHeatmapTileProvider = null;
    private TileOverlay mHeatmapTileOverlay = null;
    private TileOverlay mCustomTileOverlay = null;
    /**
     * Colour hint returned by MapHelper for the current map style. 0 selects the black polyline
     * colour and black magic dot; any other value selects the white ones.
     */
    private int mBestItemColor = 0;
    /**
     * Tracks whether onMapTap has slid the control groups off screen, so the next tap slides them
     * back.
     */
    private boolean mAnimatedOut = false;
    /**
     * Counts refreshMapCluster passes that found known locations. The automatic fit-to-all-items
     * zoom runs only while this is 0, and ResetZoomEvent sets it back to 0.
     */
    private int runs=0;
    private boolean mMapItemStyleIsRounded = false;
    private boolean mMapItemStyleIsCircle = false;

    private IconGenerator mClusterIconGenerator = null;
    private IconGenerator mClusterItemIconGenerator = null;
    private IconGenerator mHighlightedMarkerIconGenerator = null;
    /**
     * The highlighted marker and its item are set and cleared together. The marker click handler
     * compares clicked markers against this marker's tag.
     */
    private Marker mHighlightedMarker = null;
    private MediaItem mHighlightedMediaItem = null;
    /**
     * Straight paths from the ALL or LOCATION_HISTORY modes. They are kept so that a refresh or
     * mode change can remove them from the map.
     */
    private final ArrayList<Polyline> mSimplePolylines = new ArrayList<>();
    private final ArrayList<Polyline> mImportedGPXPolylines = new ArrayList<>();
    private final ArrayList<KmlLayer> mImportedKMLZLayers = new ArrayList<>();
    private View mTopStartButtons;
    private View mTopEndButtons;
    private View mBottomStartButtons;
    private View mBottomEndButtons;

    /**
     * Thumbnail URI last loaded into each of the three latest-photo slots through Glide.
     * updateLatestPhotos skips a slot whose URI is unchanged unless it is called with retry set.
     */
    private String mLatestPhotosImageViewUnknownLocationLatestUriString = null;
    private String mLatestPhotosImageViewLatestLatestUriString = null;
    private String mLatestPhotosImageViewPreLatestLatestUriString = null;

    // configs
    private static int MAX_CLUSTER_FOR_POLYLINES = 20;
    private static int MAX_ITEMS_FOR_POLYLINES = 10000;
    /**
     * Zoom level used by NavigateToMapPositionEvent to centre on a single point.
     */
    public static int ZOOM_LEVEL_FOR_NAVIGATE_TO_POINT = 14;


    /**
     * Resolves which items to show and prepares image loading, map initialisation, item sizes and
     * the event subscription. No view or map exists yet at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subset and split-screen instances receive the id of a pushed data holder. If that holder
        // no longer exists, the method returns before the heatmap, Glide and EventBus setup below,
        // and the item list stays null.
        Bundle args = this.getArguments();
        if (args != null) {
            DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.getDataHolderById(args.getInt("dataHolderId"));
            if (dataHolder == null){
                return;
            }
            mMediaItemArrayList = dataHolder.getMediaDataArrayList();
            mIsMainViewAndNotSubset = args.getBoolean("isMainView");
            mIsSplitscreen = args.getBoolean("isSplitscreen");
            mBaseFixedTitle = args.getString("fixedTitle");
        }
        else {
            // Main-Fragment of this view type has no argument passed in -> we can use the mediaDataArrayList
            mMediaItemArrayList = new CopyOnWriteArrayList<>(DataHolderSingleton.mediaDataArrayList);
            mIsMainViewAndNotSubset = true;
            mIsSplitscreen = false;
        }

        // Reads the heatmap radius preference now, so the first refreshMapCluster already knows
        // whether to draw the overlay.
        calculateHeatmapSize();

        try {
            // Failure is only logged, which leaves the request manager null for the listener built
            // next.
            mGlideResourceManager = GlideApp.with(this);
        }
        catch (Exception e){
            MyApplication.printStackTrace(e);
        }
        // One fallback listener is shared by every normal map-item load made through
        // normalMapItemIcon for cloud providers. onDestroy releases it.
        mGlideFallbackErrorListener = new GlideFallbackErrorListener(mActivity, mGlideResourceManager,false, mBestImageWidth, mBestImageHeight,true,false, 300);

        try {
            // Initialises the Maps SDK before any BitmapDescriptorFactory call. A failure is shown
            // as a toast and not rethrown, so creation goes on.
            MapsInitializer.initialize(mActivity);
        }
        catch (Exception e){
            MyApplication.toastSomething(e);
        }

        // Computes icon sizes and inflates the icon generators. The renderers use these generators
        // during their first placeholder pass.
        calculateClusterSizeAndBestImageSize(false);
        // Matched by the unregister in onDestroy. All @Subscribe handlers below are live from here
        // until then.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the three IconGenerators that turn an inflated layout into a marker bitmap: one for
     * clusters, one for single items and one for the highlighted marker. The image views inside
     * are kept as fields, because icon creation later puts a thumbnail into the view and then
     * calls makeIcon on its generator.
     */
    void initClusterRendererRes() {

        // Map Item STYLE Rounded or Circle or Normal
        mMapItemStyleIsRounded = UserPreferencesHandler.readValue(mActivity, "pref_map_item_style").equals("ROUNDED");
        mMapItemStyleIsCircle = UserPreferencesHandler.readValue(mActivity, "pref_map_item_style").equals("CIRCLE");
        mMapItemRounding = (int) MyApplication.get().getResources().getDimension(R.dimen.map_custom_cluster_rounding);

        mClusterIconGenerator = new IconGenerator(mActivity);
        // The layout variant follows the style preference: ROUNDED wins over CIRCLE, and anything
        // else uses the plain layout.
        View multiProfile = mActivity.getLayoutInflater().inflate((mMapItemStyleIsRounded) ? R.layout.map_cluster_rounded : (mMapItemStyleIsCircle ? R.layout.map_cluster_circle : R.layout.map_cluster), null);
        mClusterImageView = multiProfile.findViewById(R.id.image);
        // The cast assumes each layout places the image and frame inside a ConstraintLayout. Sizes
        // come from calculateClusterSizeAndBestImageSize, so that method must run first.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mClusterImageView.getLayoutParams();
        params.width = mCustomClusterSize;
        params.height = mCustomClusterSize;

        mClusterFrameImageView = multiProfile.findViewById(R.id.image_frame);
        params = (ConstraintLayout.LayoutParams) mClusterFrameImageView.getLayoutParams();
        params.width = mCustomClusterFrameSize;
        params.height = mCustomClusterFrameSize;

        mClusterIconGenerator.setContentView(multiProfile);
        // With a null background, only the inflated layout ends up in the bitmap, without the
        // generator's default bubble.
        mClusterIconGenerator.setBackground(null);

        mClusterItemIconGenerator = new IconGenerator(mActivity);
        View singleProfile = mActivity.getLayoutInflater().inflate((mMapItemStyleIsRounded) ? R.layout.map_cluster_item_rounded : (mMapItemStyleIsCircle ? R.layout.map_cluster_item_circle : R.layout.map_cluster_item), null);
        mClusterItemImageView = singleProfile.findViewById(R.id.image);
        params = (ConstraintLayout.LayoutParams) mClusterItemImageView.getLayoutParams();
        params.width = mCustomClusterSize;
        params.height = mCustomClusterSize;

        mClusterItemFrameImageView = singleProfile.findViewById(R.id.image_frame);
        params = (ConstraintLayout.LayoutParams) mClusterItemFrameImageView.getLayoutParams();
        params.width = mCustomClusterFrameSize;
        params.height = mCustomClusterFrameSize;

        mClusterItemIconGenerator.setContentView(singleProfile);
        mClusterItemIconGenerator.setBackground(null);

        mHighlightedMarkerIconGenerator = new IconGenerator(mActivity);
        // The highlighted marker reuses the single-item layout but gets the larger highlight sizes
        // set below.
        View markerProfile = mActivity.getLayoutInflater().inflate((mMapItemStyleIsRounded) ? R.layout.map_cluster_item_rounded : (mMapItemStyleIsCircle ? R.layout.map_cluster_item_circle : R.layout.map_cluster_item), null);
        mHighlightedMarkerImageView = markerProfile.findViewById(R.id.image);
        params = (ConstraintLayout.LayoutParams) mHighlightedMarkerImageView.getLayoutParams();
        params.width = mHighlightedMarkerSize;
        params.height = mHighlightedMarkerSize;

        mHighlightedMarkerFrameImageView = markerProfile.findViewById(R.id.image_frame);
        params = (ConstraintLayout.LayoutParams) mHighlightedMarkerFrameImageView.getLayoutParams();
        params.width = mHighlightedMarkerFrameSize;
        params.height = mHighlightedMarkerFrameSize;

        mHighlightedMarkerIconGenerator.setContentView(markerProfile);
        mHighlightedMarkerIconGenerator.setBackground(null);
    }

    /**
     * Derives every icon and thumbnail size from the size preference and then rebuilds the icon
     * generators. Worked example with a base dimension of 100 px: SMALL gives clusters of 60 px
     * and thumbnails of 30 px; LARGE gives 180 px and 153 px; any other value keeps 100 px and
     * loads 65 px. isScreenshot keeps thumbnails at the full icon size for sharper screenshots.
     */
    void calculateClusterSizeAndBestImageSize(boolean isScreenshot) {

        // Map Item STYLE Rounded or Circle or Normal
        mMapItemStyleIsRounded = UserPreferencesHandler.readValue(mActivity, "pref_map_item_style").equals("ROUNDED");
        mMapItemStyleIsCircle = UserPreferencesHandler.readValue(mActivity, "pref_map_item_style").equals("CIRCLE");
        mMapItemRounding = (int) MyApplication.get().getResources().getDimension(R.dimen.map_custom_cluster_rounding);


        // Start from the base dimension on each call. Without this reset, the scaling below would
        // compound every time the method runs.
        mCustomClusterSize = (int) getResources().getDimension(mMapItemStyleIsRounded ? R.dimen.map_custom_cluster_size_rounded : (mMapItemStyleIsCircle ? R.dimen.map_custom_cluster_size_circle : R.dimen.map_custom_cluster_size));
        mCustomClusterFrameSize = (int) getResources().getDimension(R.dimen.map_custom_cluster_frame_size);

        mHighlightedMarkerSize = (int) getResources().getDimension(mMapItemStyleIsRounded ? R.dimen.map_custom_cluster_size_rounded : (mMapItemStyleIsCircle ? R.dimen.map_custom_cluster_size_circle : R.dimen.map_custom_cluster_size));

        mHighlightedMarkerFrameSize = (int) getResources().getDimension(R.dimen.map_custom_cluster_frame_size);

        // Map Item SIZE
        double factor;
        double factorForBestSizes;
        double distanceFactor = 0.5;

        // Split-screen maps and the NUMBER preference take the else branch. There, factor 0
        // shrinks icons to 0 and no thumbnails are loaded.
        if (!mIsSplitscreen && !((String)UserPreferencesHandler.readValue(mActivity, "pref_map_item_size")).equals("NUMBER")) {
            if (((String)UserPreferencesHandler.readValue(mActivity, "pref_map_item_size")).equals("SMALL")) {
                factor = 0.6;
                factorForBestSizes = 0.5;
                distanceFactor = 0.6; // Small distances between multiple images for small images
            } else if (((String)UserPreferencesHandler.readValue(mActivity, "pref_map_item_size")).equals("LARGE")) {
                factor = 1.8;
                factorForBestSizes = 0.85;
                distanceFactor = 1.8; // Large distances between multiple images for large images
            } else {
                // -1 marks the middle size. The factor >= 0 check below then leaves the base
                // dimensions unchanged, and the clustering distance stays at its default of 75.
                factor = -1;
                factorForBestSizes = 0.65;
                distanceFactor = -1;
            }
        }
        else {
            // Numbers only: item sizes become 0, no images are loaded
            factor = 0;
            factorForBestSizes = 0;
        }

        // Matches SMALL, LARGE and the numbers-only 0. In numbers-only mode the cluster size and
        // frame size both become 0.
        if (factor >=0) {
            mCustomClusterSize = (int) (mCustomClusterSize * factor);
            mCustomClusterFrameSize = (int) (mCustomClusterFrameSize * factor);
        }

        // Highlighted marker has always LARGE size
        mHighlightedMarkerSize = (int) (mHighlightedMarkerSize * 1.8); // Large size
        mHighlightedMarkerFrameSize = (int) (mHighlightedMarkerFrameSize * 1.8); // Large size

        // Empty on the first call from onCreate. refreshMapCluster calls this method again after
        // filling the list, and that call sets the distances on the new algorithms.
        if (lastCreatedAlgorithmList != null && lastCreatedAlgorithmList.size() > 0){

            int maxDistAtZoom = 75; // Middle
            if (distanceFactor > 0) {
                // Integer compound assignment truncates the result: 75 × 0.6 gives 45 for SMALL,
                // and 75 × 1.8 gives 135 for LARGE.
                maxDistAtZoom *= distanceFactor;
            }

            int i=-1; // Magic dots -> "-1"
            for (CustomNonHierarchicalDistanceBasedAlgorithm iterator : lastCreatedAlgorithmList){
                i++;
                try {
                    // The algorithm at index 0 belongs to magic dots only when both map items and
                    // magic dots are on. It gets a distance of 10 so the dots barely merge. Every
                    // other algorithm gets the size-based distance.
                    if (!showMapItems() || !areMagicDotsEnabled() || i != 0){ // Magic dots absolutely need a much lower distance
                        iterator.MAX_DISTANCE_AT_ZOOM = maxDistAtZoom;
                    }
                    else{
                        iterator.MAX_DISTANCE_AT_ZOOM = 10;
                    }
                }
                catch (Exception e){
                    MyApplication.printStackTrace(e);
                }
            }
        }

        mBestImageHeight = mCustomClusterSize;
        if (!isScreenshot){
            // mBestImageHeight is an int, so the compound multiply truncates: 60 × 0.5 gives 30.
            mBestImageHeight *= factorForBestSizes;
        }
        mBestImageWidth  = mBestImageHeight;

        mBestImageHeightForHighlightedMarker = mHighlightedMarkerSize;
        if (!isScreenshot){
            mBestImageHeightForHighlightedMarker *= 0.85;
        }

        mBestImageWidthForHighlightedMarker  = mBestImageHeightForHighlightedMarker;

        // Re-inflates the generators so the new sizes reach the layouts used for the next icons.
        initClusterRendererRes();
    }

    /**
     * Returns the path mode preference. Values checked in this class are ALL, LOCATION_HISTORY and
     * INTELLIGENT; any other value draws no paths.
     */
    String getPolylinesMode() {
        return ((String)UserPreferencesHandler.readValue(mActivity, "pref_map_paths_mode"));
    }

    /**
     * Maps the size preference to a radius in pixels. An unknown value leaves the previous radius
     * unchanged.
     */
    void calculateHeatmapSize() {
        switch ((String)UserPreferencesHandler.readValue(mActivity, "pref_map_heatmap_size")){
            case "XS":
                mHeatmapRadius = 10;
                break;
            case "S":
                mHeatmapRadius = 20;
                break;
            case "M":
                mHeatmapRadius = 30;
                break;
            case "L":
                mHeatmapRadius = 40;
                break;
            case "XL":
                mHeatmapRadius = 50;
                break;
            case "DISABLED":
                mHeatmapRadius = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from EventBus before the listener is released, so no event handler runs against
     * a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mGlideFallbackErrorListener != null){
            mGlideFallbackErrorListener.destroy();
        }
        super.onDestroy();
    }

    /**
     * A card height of 0 means the block is collapsed. Expanding forces a thumbnail reload with
     * retry set, because loads may have been skipped while it was hidden. The resulting state is
     * stored under a separate key for landscape and for other orientations.
     */
    private void toggleExpandCollapseLatestPhotoBlock(){
        View table = mLatestPhotosView.findViewById(R.id.latestPhotosCardView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) table.getLayoutParams();
        boolean finalState=false;
        if (layoutParams.height == 0){
            expandLatestPhotoBlock(table, layoutParams);
            finalState=true; // expanded
            // Posted to the current thread's looper, so the reload runs after this click has been
            // handled and the new height has been applied.
            new Handler().postDelayed(() -> updateLatestPhotos(true),0);
        }
        else{
            collapseLatestPhotoBlock(table, layoutParams);
            finalState=false; // collapsed
        }
        UserPreferencesHandler.writeValue(mActivity, WindowHelper.isLandscape(mActivity) ? "pref_latest_photos_block_landscape_expanded" : "pref_latest_photos_block_other_expanded", finalState);
    }

    /**
     * Either argument may be null, in which case it is looked up from mLatestPhotosView.
     * onCreateView and the rotation handler pass nulls.
     */
    private void collapseLatestPhotoBlock(View cardView, ConstraintLayout.LayoutParams layoutParams){
        if (cardView == null){
            cardView = mLatestPhotosView.findViewById(R.id.latestPhotosCardView);
        }
        if (layoutParams == null){
            layoutParams = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
        }

        layoutParams.height = 0;
        cardView.setLayoutParams(layoutParams);
    }

    private void expandLatestPhotoBlock(View cardView, ConstraintLayout.LayoutParams layoutParams){
        if (cardView == null){
            cardView = mLatestPhotosView.findViewById(R.id.latestPhotosCardView);
        }
        if (layoutParams == null){
            layoutParams = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
        }
        // Expanded height comes from a dimension resource; height 0 is what
        // toggleExpandCollapseLatestPhotoBlock reads as collapsed.
        layoutParams.height = (int) getResources().getDimension(R.dimen.map_latestPhotos_grid_width_unknown_locations);
        cardView.setLayoutParams(layoutParams);
    }

    /**
     * Opens a date-sorted subset preview of everything this fragment shows. The title is the
     * active album name, or Favorites/All when no album name is set. Any failure, including from
     * the lookups, is shown as a toast.
     */
    private void showLatestPhotos() {
        try {
            DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(mMediaItemArrayList));

            String albumName = getCurrentActiveAlbumName();
            if (albumName.isEmpty()){
                albumName = getString(isFavoritesOnly() ? R.string.favorites : R.string.all);
                SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), albumName, true, "LATEST/SPLITSCREEN", WindowHelper.getPivots(mLatestPhotosViewKnownLocations));
            }
            else{
                SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), albumName, true, "LATEST/SPLITSCREEN", WindowHelper.getPivots(mLatestPhotosViewKnownLocations));
            }
        }
        catch (Exception e){
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Opens a list preview of the items counted as unknown-location in the last refreshMapCluster.
     */
    private void showLatestUnknownLocationsPhotos() {
        try {
            DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(unknownLocationsArrayList));
            SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), getString(R.string.unknown_locations), true, "LIST", WindowHelper.getPivots(mLatestPhotosImageViewUnknownLocation));
        }
        catch (Exception e){
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Map items are hidden only when the size preference is DISABLED. In that case only magic
     * dots, paths and the heatmap can appear.
     */
    private boolean showMapItems() {
        return !UserPreferencesHandler.readValue(mActivity, "pref_map_item_size").equals("DISABLED");
    }

    /**
     * Inflates the main or subset layout, wires every button and requests the map. Each optional
     * view is null-checked, so a layout may leave any of them out. Map-dependent setup waits for
     * getMapAsync.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(mIsMainViewAndNotSubset ? R.layout.map_layout_main : R.layout.map_layout_subset, container, false);

        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment);

        mDrawerMenuButton = v.findViewById(R.id.drawer_menu_button);
        mMainLoadingProgressBar = v.findViewById(R.id.loadingProgressBar);
        mPurchaseButton = v.findViewById(R.id.purchase_button);
        mChronixButton = v.findViewById(R.id.chronix_button);
        mChronixChipGroup = v.findViewById(R.id.chronixChipGroup);
        mChronixScrollView = v.findViewById(R.id.chronixScrollView);
        mTopStartButtons = v.findViewById(R.id.topStartButtons);
        mTopEndButtons = v.findViewById(R.id.topEndButtons);
        mBottomStartButtons = v.findViewById(R.id.bottomStartButtons);
        mBottomEndButtons = v.findViewById(R.id.bottomEndButtons);
        mOptionsMenuButton = v.findViewById(R.id.options_menu_button);
        mSearchButton = v.findViewById(R.id.search_button);
        mReloadButton = v.findViewById(R.id.reload_button);
        mMapThemeButton = v.findViewById(R.id.map_theme_button);
        mOpenExternalAppButton = v.findViewById(R.id.open_external_button);
        mZoomToCurrentPositionButton = v.findViewById(R.id.zoom_to_current_position_button);
        mResetZoomButton = v.findViewById(R.id.reset_zoom_button);
        mProviderSwitchButton = v.findViewById(R.id.button_provider_switch);
        mFilterTextView = v.findViewById(R.id.filter_text_view);
        mMapCopyrightTextView = v.findViewById(R.id.map_copyright_text_view);
        mLatestPhotosView = v.findViewById(R.id.latestPhotosView);
        mLatestPhotosViewKnownLocations = v.findViewById(R.id.knownLocationsView);
        mLatestPhotosImageViewUnknownLocation = v.findViewById(R.id.latestPhotosImageViewUnknownLocation);
        mLatestPhotosImageViewLatest = v.findViewById(R.id.latestPhotosImageViewLatest);
        mLatestPhotosImageViewPreLatest = v.findViewById(R.id.latestPhotosImageViewPreLatest);
        mCompanyLogoImageView = v.findViewById(R.id.companyLogoImageView);
        mShowCountriesButton = v.findViewById(R.id.button_show_countries);
        mShowLocationsButton = v.findViewById(R.id.button_show_locations);
        mShowFoldersButton = v.findViewById(R.id.button_show_folders);
        mGooglePhotosFilterButton = v.findViewById(R.id.button_show_google_photos_filter);
        mShowRatingsButton = v.findViewById(R.id.button_show_rating);
        mShowKeywordsButton = v.findViewById(R.id.button_show_keywords);

        if (mMainLoadingProgressBar != null) {
            mMainLoadingProgressBar.setOnClickListener(view -> {
                BackgroundProcSupervisorHelper.showDialog(mActivity);
            });
        }

        {
            // Runs before the map exists so the button margins are correct right away. The map
            // padding is applied later from the getMapAsync callback.
            refreshPaddings();
        }


        if (mLatestPhotosView != null) {

            // Restores the expanded or collapsed state that was saved for the current orientation.
            boolean latestPhotosExpanded = (boolean) UserPreferencesHandler.readValue(mActivity, WindowHelper.isLandscape(mActivity) ? "pref_latest_photos_block_landscape_expanded" : "pref_latest_photos_block_other_expanded");
            if (latestPhotosExpanded) {
                expandLatestPhotoBlock(null, null);
            } else {
                collapseLatestPhotoBlock(null, null);
            }

            mLatestPhotosView.findViewById(R.id.knownLocationsView).setOnClickListener(view -> showLatestPhotos());
            mLatestPhotosView.findViewById(R.id.totalNumberOfPhotosTextView).setOnClickListener(view -> showLatestPhotos());

            mLatestPhotosView.findViewById(R.id.unknownLocationsView).setOnClickListener(view -> showLatestUnknownLocationsPhotos());
            mLatestPhotosView.findViewById(R.id.totalNumberOfPhotosUnknownLocationsTextView).setOnClickListener(view -> showLatestUnknownLocationsPhotos());

            mLatestPhotosView.findViewById(R.id.collapseExpandLatestPhotosBlock).setOnClickListener(view -> toggleExpandCollapseLatestPhotoBlock());
        }

        refreshButtons();

        if (mDrawerMenuButton != null) {
            mDrawerMenuButton.setOnClickListener(view -> {
                try {
                    MainAppActivity.singletone.openDrawer();
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            });
        }

        if (mOptionsMenuButton != null) {
            mOptionsMenuButton.setOnClickListener(view -> {
                try {
                    PopupMenu popup = new PopupMenu(mActivity, view, Gravity.END);
                    popup.setOnMenuItemClickListener(item -> {
                        try {
                            MenuHandler.onClick(MainAppActivity.singletone, item);
                        }
                        catch (Exception e){
                            MyApplication.toastSomething(e);
                        }
                        return true;
                    });
                    Menu menu = popup.getMenu();
                    MenuInflater menuInflater = popup.getMenuInflater();
                    menuInflater.inflate(R.menu.menu_main, menu);
                    popup.show();
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            });
        }

        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(view -> {
                new SearchDialog(mActivity, query ->{
                    // The search result is handed to MainAppActivity together with this fragment's
                    // root view.
                    MainAppActivity.search(mActivity, query, null, v);
                });
            });
        }

        if (mReloadButton != null) {
            mReloadButton.setOnClickListener(view -> {
                try {
                    if (MainAppActivity.singletone != null){
                        // The flag is set before refreshManually, so the refresh reads it.
                        MainAppActivity.singletone.mCacheOnlyIfAvailable = true;
                        MainAppActivity.singletone.refreshManually();
                    }
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            });
        }

        if (mOpenExternalAppButton != null) {
            mOpenExternalAppButton.setOnClickListener(view -> {
               MainAppActivity.openExternalApp(mActivity);
            });
        }

        if (mMapThemeButton != null) {
            mMapThemeButton.setOnClickListener(view -> {
               try {
                   new MapThemeDialog(mActivity);
               }
               catch (Exception e){
                   MyApplication.toastSomething(e);
               }
            });
        }

        // The order here matters. mMap must be set before paddings and listeners. refreshMapType
        // sets mBestItemColor, which the renderers built by refreshMapCluster read in their
        // constructors. The camera is restored first so that refreshMapCluster skips its automatic
        // fit when a saved position exists.
        mSupportMapFragment.getMapAsync(googleMap -> {
            mMap = googleMap;
            refreshPaddings();
            initMap();
            refreshMapPermissions();
            refreshMapType();
            restoreCameraPosition();
            refreshMapCluster();
        });

        if (mPurchaseButton != null) {
            mPurchaseButton.setOnClickListener(view -> {
                try {
                    FreeTrialPurchaseHelper.clickHandler(mActivity, MainAppActivity.singletone.mInAppPurchaseHelper);
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            });
        }

        if (mChronixButton != null) {
            mChronixButton.setOnClickListener(view -> {
                try {
                    chronixButtonClicked();
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            });
        }

        if (mProviderSwitchButton != null) {
            mProviderSwitchButton.setOnClickListener(view -> {
                try {
                    // From the local provider, a tap switches to the last cloud provider, or posts
                    // null when none is stored. From a cloud provider, it switches to local
                    // storage. A long press posts null directly.
                    if (DataProviderSelectionDialogActivity.isLocalContentProvider){
                        String lastCloudProvider = (String) UserPreferencesHandler.readValue(mActivity, "pref_last_cloud_provider");
                        if (lastCloudProvider != null){
                            EventBus.getDefault().post(new SwitchDataProviderRequestEvent(lastCloudProvider));
                        }
                        else {
                            EventBus.getDefault().post(new SwitchDataProviderRequestEvent(null));
                        }
                    }
                    else {
                        EventBus.getDefault().post(new SwitchDataProviderRequestEvent("Local Storage"));
                    }
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            });

            mProviderSwitchButton.setOnLongClickListener(view -> {
                try {
                    EventBus.getDefault().post(new SwitchDataProviderRequestEvent(null));
                    return true;
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
                return false;
            });
        }

        if (mZoomToCurrentPositionButton != null) {
            mZoomToCurrentPositionButton.setOnClickListener(view -> {
                    // With the permission, the camera animates to the last known position at zoom
                    // 18. Without it, the permission is requested with request code 2, and
                    // MapPermissionGrantedEvent later refreshes the icon and location layer.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationFixer.getLastKnownLocation(mActivity, null, new ILastPositionDeterminedListener() {
                            @Override
                            public void lastPositionDetermined(MediaItem item, LatLng latLng) {
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 18F);
                                mMap.animateCamera(cu);
                            }

                            @Override
                            public void permissionDenied() {
                                MyApplication.toastSomething(new Exception(getString(R.string.permission_denied)));
                            }

                            @Override
                            public void error(Exception e) {
                                MyApplication.toastSomething(e);
                            }
                        });
                    }
                    else {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    }
            });
        }

        if (mResetZoomButton != null) {
            // A long press only resets the bearing. The short-press action is set in
            // refreshMapCluster, because it needs the bounds of the current items.
            mResetZoomButton.setOnLongClickListener(view -> {
                cameraToNorth();
                return true;
            });
        }


        if (mShowCountriesButton != null) {
            mShowCountriesButton.setOnClickListener(view -> {
               showCountriesAction();
            });
        }
        if (mShowLocationsButton != null) {
            mShowLocationsButton.setOnClickListener(view -> {
               showLocationsAction();
            });
        }
        if (mShowFoldersButton != null) {
            mShowFoldersButton.setOnClickListener(view -> {
               showFoldersAction();
            });
        }
        if (mGooglePhotosFilterButton != null) {
            mGooglePhotosFilterButton.setOnClickListener(view -> {
               showGooglePhotosFilterAction();
            });
        }
        if (mShowRatingsButton != null) {
            mShowRatingsButton.setOnClickListener(view -> {
               showRatingsAction();
            });
        }
        if (mShowKeywordsButton != null) {
            mShowKeywordsButton.setOnClickListener(view -> {
               showKeywordsAction();
            });
        }

        return v;
    }

    /**
     * Like the other overview actions below, this uses the full global list rather than this
     * fragment's subset, sorted by the mode that gives the overview its grouping.
     */
    private void showCountriesAction() {
        DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.COUNTRY, new CopyOnWriteArrayList<>(DataHolderSingleton.mediaDataArrayList));
        SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), getString(R.string.countries),true,"OVERVIEW", WindowHelper.getPivots(mShowCountriesButton));
    }

    private void showLocationsAction() {
        DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.LOCATION, new CopyOnWriteArrayList<>(DataHolderSingleton.mediaDataArrayList));
        SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), getString(R.string.locations),true,"OVERVIEW", WindowHelper.getPivots(mShowLocationsButton));
    }

    private void showFoldersAction() {
        DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.TITLE, new CopyOnWriteArrayList<>(DataHolderSingleton.mediaDataArrayList));
        SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), getString(R.string.folders),true, "OVERVIEW",WindowHelper.getPivots(mShowFoldersButton));
    }

    /**
     * Only the two preferences are written here. No map refresh happens in this method.
     */
    private void showGooglePhotosFilterAction() {
        // Show Google Photos Filters
        new GooglePhotosFilterDialog(mActivity, (filterName, albumName) -> {
            // New Google Photos Filter chosen -> write it to the user preferences
            UserPreferencesHandler.writeValue(mActivity, "pref_google_photos_filter", filterName);
            UserPreferencesHandler.writeValue(mActivity, "pref_google_photos_filter_album_name", albumName);
        });
    }

    private void showRatingsAction() {
        DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.RATING, new CopyOnWriteArrayList<>(DataHolderSingleton.mediaDataArrayList));
        SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), getString(R.string.ratings),true, "OVERVIEW", WindowHelper.getPivots(mShowRatingsButton));
    }

    private void showKeywordsAction() {
        DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.KEYWORDS, new CopyOnWriteArrayList<>(DataHolderSingleton.mediaDataArrayList));
        SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), getString(R.string.keywords),true, "OVERVIEW", WindowHelper.getPivots(mShowKeywordsButton));
    }

    /**
     * Keeps target, zoom and tilt, and animates the bearing back to 0 so north points up.
     */
    private void cameraToNorth() {
        if (mMap != null) {
            try {
                CameraPosition cameraPosition = mMap.getCameraPosition();
                CameraUpdate userPreference = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(cameraPosition.target).zoom(cameraPosition.zoom).tilt(cameraPosition.tilt).bearing(0).build());
                mMap.animateCamera(userPreference);
            }
            catch (Exception e){
                MyApplication.toastSomething(e);
            }
        }
    }

    private boolean saveCameraPosition() {
        return saveCameraPosition(null);
    }

    /**
     * Writing null clears the stored position, so hasCameraPositionToRestore returns false
     * afterwards.
     */
    private boolean resetCameraPosition() {
        try {
            UserPreferencesHandler.writeValue(mActivity, "pref_last_camera_position_lat_lng_zoom_v2", null);
            return true; // Successfully saved / removed
        }
        catch (Exception e) {
            MyApplication.printStackTrace(e);
            return false; // Couldn't save / remove the camera position
        }
    }

    /**
     * Stores the given update, or the current CameraPosition when none is given, under the single
     * key that restoreCameraPosition reads. It is skipped for subset maps, before the map is
     * ready, and when no item has a known location. How the object is persisted is up to
     * UserPreferencesHandler.
     */
    private boolean saveCameraPosition(CameraUpdate userPreferenceCameraUpdate) {

        if (mMap != null && mIsMainViewAndNotSubset && mLastKnownLocationsCounter > 0) { // only save in the main view & don't save camera position if no geolocations are there in the selected album
            try {
                Object userPreference = userPreferenceCameraUpdate;
                if (userPreference == null) {
                    userPreference = mMap.getCameraPosition();
                }
                UserPreferencesHandler.writeValue(mActivity, "pref_last_camera_position_lat_lng_zoom_v2", userPreference);
                return true; // Successfully saved / removed
            }
            catch (Exception e) {
                MyApplication.printStackTrace(e);
                return false; // Couldn't save / remove the camera position
            }
        }

        return false; // Couldn't save / remove the camera position
    }

    /**
     * Only checks that a value exists. It does not check that the value can be applied, which
     * restoreCameraPosition does.
     */
    private boolean hasCameraPositionToRestore() {
        if (mIsMainViewAndNotSubset) {
            try {
                Object userPreference = UserPreferencesHandler.readValue(mActivity, "pref_last_camera_position_lat_lng_zoom_v2");
                if (userPreference != null) {
                    return true;
                }
            }
            catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Moves without animation. A read or cast failure is logged and reported as false.
     */
    private boolean restoreCameraPosition() {
        if (mMap != null && mIsMainViewAndNotSubset) {
            try {
                CameraUpdate userPreference = (CameraUpdate) UserPreferencesHandler.readValue(mActivity, "pref_last_camera_position_lat_lng_zoom_v2");
                if (userPreference != null) {
                    mMap.moveCamera(userPreference);
                    return true;
                }
            }
            catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Acts as a toggle: a filled chip group is cleared, and an empty one is filled asynchronously
     * from this fragment's items.
     */
    private void chronixButtonClicked() {
        if (mChronixChipGroup.getChildCount() > 0){
            ChronixHelper.clearChipGroup(mChronixChipGroup, mChronixScrollView);
        }
        else {
            ChronixHelper.fillChipGroupAsync(mActivity, mChronixChipGroup, mMediaItemArrayList, mChronixScrollView);
        }
    }

    /**
     * A null bounds argument means the current visible region, which requires mMap to exist.
     */
    private Boolean isInBounds(LatLng myLatLng, LatLngBounds latLngBounds) {
        LatLngBounds bounds = latLngBounds != null ? latLngBounds : mMap.getProjection().getVisibleRegion().latLngBounds;
        return bounds.contains(myLatLng);
    }

    /**
     * A tap first removes the highlighted marker if there is one. Otherwise it closes the chip
     * group if visible. Only then does it slide the control groups: top groups move 800 px up,
     * bottom groups and the latest-photos block move 800 px down, and the logo moves by the
     * latest-photos block height. A second tap returns everything to 0.
     */
    private void onMapTap() {
        if (mHighlightedMarker != null) {
            removeHighlightedItem();
        }
        else {
            if (ChronixHelper.isVisible(mChronixChipGroup)) {
                ChronixHelper.clearChipGroup(mChronixChipGroup, mChronixScrollView);
            }
            else { // Hide / Reveal Main Controls if no chip-group is visible
                if (mTopStartButtons != null) {
                    ObjectAnimator.ofFloat(mTopStartButtons, "translationY", mAnimatedOut ? 0 : -800).setDuration(350).start();
                }
                if (mTopEndButtons != null) {
                    ObjectAnimator.ofFloat(mTopEndButtons, "translationY", mAnimatedOut ? 0 : -800).setDuration(350).start();
                }
                if (mBottomStartButtons != null) {
                    ObjectAnimator.ofFloat(mBottomStartButtons, "translationY", mAnimatedOut ? 0 : 800).setDuration(350).start();
                }
                if (mBottomEndButtons != null) {
                    ObjectAnimator.ofFloat(mBottomEndButtons, "translationY", mAnimatedOut ? 0 : 800).setDuration(350).start();
                }
                if (mLatestPhotosView != null) {
                    ObjectAnimator.ofFloat(mLatestPhotosView, "translationY", mAnimatedOut ? 0 : 800).setDuration(350).start();
                }
                if (mCompanyLogoImageView != null) {
                    ObjectAnimator.ofFloat(mCompanyLogoImageView, "translationY", !mAnimatedOut ? mLatestPhotosView.getHeight() : 0).setDuration(350).start();
                }
                mAnimatedOut = !mAnimatedOut; // toggle
            }
        }
    }

    /**
     * Disables the built-in controls in favour of this layout's own buttons, and installs the tap
     * and long-press handlers.
     */
    private void initMap(){

        if (mMap == null) {
            return;
        }

        UiSettings settings = mMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false); // We use our own button above for myLocation

        mMap.setOnMapClickListener(latLng -> {
            onMapTap();
        });

        // A long press looks for the nearest cluster marker across all managers, measured in
        // metres with Location.distanceBetween, and zooms to fit its items. Single-item markers
        // are not in the cluster collection, so they are not candidates. When there is no cluster
        // marker or the search fails, the map zooms in one level instead.
        mMap.setOnMapLongClickListener(latLng -> {
            try {
                if (lastCreatedClusterManagerList != null && lastCreatedClusterManagerList.size() > 0 && lastCreatedRendererList != null && lastCreatedRendererList.size() > 0) {
                    Marker nearestMarker = null;
                    MediaItemRenderer nearestMarkerRenderer = null;
                    int u = -1;
                    // -1 means no distance has been seen yet, so the first marker becomes the
                    // starting candidate.
                    float lastDistance = -1;

                    for (ClusterManager<MediaItem> clusterManager : lastCreatedClusterManagerList) {
                        u++;
                        if (showMapItems() && areMagicDotsEnabled() && u == 0) { // Magic dots -> skip, only handle real cluster managers here
                            continue;
                        }
                        ArrayList<Marker> markers = new ArrayList<>(clusterManager.getClusterMarkerCollection().getMarkers());
                        for (Marker clusterMarkerIterator : markers) {
                            float[] results = new float[1];
                            Location.distanceBetween(latLng.latitude, latLng.longitude, clusterMarkerIterator.getPosition().latitude, clusterMarkerIterator.getPosition().longitude, results);
                            if (lastDistance == -1) {
                                lastDistance = results[0];
                                nearestMarker = clusterMarkerIterator;
                                // The renderer at index u belongs to the manager at index u,
                                // because the lists are parallel. Only that renderer can map this
                                // marker back to its cluster.
                                nearestMarkerRenderer = lastCreatedRendererList.get(u);
                            }
                            else if (lastDistance > results[0]){
                                lastDistance = results[0];
                                nearestMarker = clusterMarkerIterator;
                                nearestMarkerRenderer = lastCreatedRendererList.get(u);
                            }
                        }
                    }
                    if (nearestMarker != null) {
                        onEvent(new ShowOnMapEvent(new CopyOnWriteArrayList<MediaItem>(nearestMarkerRenderer.getCluster(nearestMarker).getItems())));
                        return;
                    }
                }
            }
            catch (Exception e){
                MyApplication.toastSomething(e);
            }

            mMap.animateCamera(CameraUpdateFactory.zoomIn());
        });
    }

    private boolean areMagicDotsEnabled() {
        return (boolean) UserPreferencesHandler.readValue(mActivity, "pref_magic_dots");
    }

    /**
     * Enables the blue location dot only when the permission is granted. When it is missing, only
     * the button icon changes.
     */
    private void refreshMapPermissions() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Map shows myLocation blue dot when enabled
            mZoomToCurrentPositionButton.setIconResource(R.drawable.ic_my_location_24dp);
            mMap.setMyLocationEnabled(true);
        }
        else{
            mZoomToCurrentPositionButton.setIconResource(R.drawable.ic_location_disabled_24dp);
        }
    }

    /**
     * Main view only. Pushes the control groups clear of the status bar and navigation bar, and
     * pads the map by the same top and side insets. No bottom padding is applied to the map. On P
     * and later, the action bar height is kept as the top inset when the window reports a display
     * cutout.
     */
    private void refreshPaddings() {
        if (mIsMainViewAndNotSubset){
            float density = WindowHelper.getDensity(mActivity);
            int top = WindowHelper.getActionBarHeight(mActivity);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    WindowInsets windowInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
                    if (windowInsets != null) {
                        if (windowInsets.getDisplayCutout() == null){
                            top = WindowHelper.statusBarHeight(mActivity);
                        }
                    }
                    else {
                        top = WindowHelper.statusBarHeight(mActivity);
                    }
                }
                catch (Exception e){
                    MyApplication.printStackTrace(e);
                }
            }
            else {
                top = WindowHelper.statusBarHeight(mActivity);
            }

            ViewGroup.MarginLayoutParams videosViewParams = (ViewGroup.MarginLayoutParams) mTopStartButtons.getLayoutParams();
            // density is cast to int before multiplying, so at density 2.75 the extra margin is 2
            // × 8 = 16 px instead of 22 px.
            videosViewParams.topMargin = top+(int)density*8;
            videosViewParams = (ViewGroup.MarginLayoutParams) mTopEndButtons.getLayoutParams();
            videosViewParams.topMargin = top+(int)density*8;


            int right = 0;
            int bottom = 0;
            int left = 0;

            // Only one side gets the navigation bar size. A bar that is neither at the bottom nor
            // on the right is treated as being on the left.
            if (WindowHelper.isNavigationBarOnBottom(mActivity)){
                bottom = WindowHelper.getNavigationBarSize(mActivity);
            }
            else if (WindowHelper.isNavigationBarOnRightSide(mActivity)){
                right = WindowHelper.getNavigationBarSize(mActivity);
            }
            else {
                left = WindowHelper.getNavigationBarSize(mActivity);
            }

            videosViewParams = (ViewGroup.MarginLayoutParams) mLatestPhotosView.getLayoutParams();
            videosViewParams.bottomMargin = bottom+(int)density*16;
            videosViewParams = (ViewGroup.MarginLayoutParams) mBottomStartButtons.getLayoutParams();
            videosViewParams.bottomMargin = bottom+(int)density*16;
            videosViewParams = (ViewGroup.MarginLayoutParams) mBottomEndButtons.getLayoutParams();
            videosViewParams.bottomMargin = bottom+(int)density*16;

            videosViewParams = (ViewGroup.MarginLayoutParams) mTopEndButtons.getLayoutParams();
            videosViewParams.rightMargin = right+(int)density*16;
            videosViewParams = (ViewGroup.MarginLayoutParams) mBottomEndButtons.getLayoutParams();
            videosViewParams.rightMargin = right+(int)density*16;


            // left
            videosViewParams = (ViewGroup.MarginLayoutParams) mTopStartButtons.getLayoutParams();
            videosViewParams.leftMargin = left+(int)density*16;
            videosViewParams = (ViewGroup.MarginLayoutParams) mBottomStartButtons.getLayoutParams();
            videosViewParams.leftMargin = left+(int)density*16;



            if (mMap != null) {
                // Map padding keeps the Google logo and camera fits out from under the overlaid
                // controls.
                mMap.setPadding(left,top,right,0);
            }
        }
    }

    private String getCurrentActiveAlbumName(){
        return (String) UserPreferencesHandler.readValue(mActivity, "pref_google_photos_filter_album_name");
    }

    private boolean isFavoritesOnly(){
        return UserPreferencesHandler.readValue(mActivity, "pref_google_photos_filter").equals("__FAVORITES_ONLY__");
    }

    /**
     * Visibility follows the current provider. 8 is View.GONE and 0 is View.VISIBLE. Ratings and
     * keywords appear only for local content, the filter button only for the Google Photos
     * provider, and folders for every other provider.
     */
    private void refreshButtons(){
        if (mOpenExternalAppButton != null) {
            mOpenExternalAppButton.setVisibility(DataProviderSelectionDialogActivity.isLocalContentProvider ? 8 : 0);
        }

        if (mProviderSwitchButton != null) {
            mProviderSwitchButton.setIconResource(DataProviderSelectionDialogActivity.isLocalContentProvider ? R.drawable.ic_sd_storage_24dp : R.drawable.ic_cloud_24dp);
        }

        if (mShowFoldersButton != null) {
            mShowFoldersButton.setVisibility(DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos") ? 8 : 0);
        }

        if (mGooglePhotosFilterButton != null) {
            mGooglePhotosFilterButton.setVisibility(DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos") ? 0 : 8);
        }

        if (mShowRatingsButton != null) {
            mShowRatingsButton.setVisibility(DataProviderSelectionDialogActivity.isLocalContentProvider ? 0 : 8);
        }

        if (mShowKeywordsButton != null) {
            mShowKeywordsButton.setVisibility(DataProviderSelectionDialogActivity.isLocalContentProvider ? 0 : 8);
        }

    }

    /**
     * Rebuilds everything drawn from the item list: buttons, filter text, the unknown-location
     * list, one cluster manager per group (magic dots first), the click and camera listeners, the
     * zoom buttons, paths and the heatmap. It runs on the UI thread and needs mMap to be set.
     */
    private void refreshMapCluster() {

        Log.d("MapsFragment", "refreshMapCluster");

        if (mIsMainViewAndNotSubset) {
            refreshButtons();
        }

        if (mFilterTextView != null) {
            if (DataProviderSelectionDialogActivity.isLocalContentProvider){
                mFilterTextView.setText("");
                mCompanyLogoImageView.setVisibility(View.VISIBLE);
            }
            else if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos")){
                // For the Google Photos provider, the logo is hidden whenever an album or
                // favourites filter name is shown.
                String ret = isFavoritesOnly() ? getString(R.string.favorites) : getCurrentActiveAlbumName();
                mFilterTextView.setText(ret);
                mCompanyLogoImageView.setVisibility(ret.isEmpty() ? View.VISIBLE : View.GONE);
            }
            else {
                mFilterTextView.setText("");
                mCompanyLogoImageView.setVisibility(View.VISIBLE);
            }
        }

        // The previous count is kept so that a refresh going from some known locations to none
        // still reaches the cleanup below.
        int previousKnownLocationsCounter = mLastKnownLocationsCounter;
        mLastKnownLocationsCounter = 0;
        unknownLocationsArrayList = new ArrayList<>();
        LatLngBounds.Builder all = new LatLngBounds.Builder();

        HashMap<String, ArrayList<MediaItem>> countriesColorHashMap = new HashMap<>();

        if (mMediaItemArrayList != null) {
            // When set, items are grouped by country name and each country gets its own cluster
            // manager, so items from different countries never merge into one cluster. A null
            // country name goes to the "" group.
            boolean isMapNeverClusteredButSegregatedInitially = (boolean) UserPreferencesHandler.readValue(mActivity, "pref_map_never_cluster_diff_countries");
            if (isMapNeverClusteredButSegregatedInitially) {
                for (MediaItem item : mMediaItemArrayList) {
                    if (item == null) {
                        continue;
                    }
                    if (item.getPosition() == null) {
                        // An item without a position counts as unknown, unless the provider loads
                        // positions by task and the item has no raw position either. Such items
                        // are left out of both lists.
                        if ((! DataProviderSelectionDialogActivity.providerLoadsPositionByTask) || item.getRawPosition() != null) {
                            unknownLocationsArrayList.add(item);
                        }
                    } else {  // Known location for this media item

                        String countryName = item.getCountryName();
                        if (countryName == null) {
                            countryName = "";
                        }

                        if (!countriesColorHashMap.containsKey(countryName)) {
                            ArrayList<MediaItem> mediaItemArrayList = new ArrayList<>();
                            mediaItemArrayList.add(item);
                            countriesColorHashMap.put(countryName, mediaItemArrayList);
                        }
                        else {
                            ArrayList<MediaItem> valueSet = countriesColorHashMap.get(countryName);
                            valueSet.add(item);
                        }

                        all.include(item.getPosition());
                        mLastKnownLocationsCounter += 1;
                    }
                }
            }
            // Show every Media Item with the same color on the map
            else {
                // Single-group mode: every positioned item goes to one manager under the key _ALL.
                ArrayList<MediaItem> mediaItemList = new ArrayList<>();
                countriesColorHashMap.put("_ALL", mediaItemList);

                for (MediaItem item : mMediaItemArrayList) {
                    if (item == null) {
                        continue;
                    }
                    if (item.getPosition() == null) {
                        if ((! DataProviderSelectionDialogActivity.providerLoadsPositionByTask) || item.getRawPosition() != null) {
                            unknownLocationsArrayList.add(item);
                        }
                    } else {  // Known location for this media item

                        mediaItemList.add(item);

                        all.include(item.getPosition());
                        mLastKnownLocationsCounter += 1;
                    }
                }
            }
        }

        if (mLatestPhotosView != null) {
            // Runs before the early return below, so the counters in the block are correct even
            // when no item has a location.
            updateLatestPhotos(false);
        }

        // Both counts are 0, so nothing was drawn before and nothing needs to be drawn now.
        // Example: going from 5 known items to 0 continues, so that the old markers get cleared.
        if (previousKnownLocationsCounter == 0 && mLastKnownLocationsCounter ==0) {
            return;
        }

        if (lastCreatedClusterManagerList != null){
            for (ClusterManager<MediaItem> clusterManager : lastCreatedClusterManagerList){
                // Clearing the items and reclustering removes the old markers from the map before
                // the manager is dropped.
                clusterManager.clearItems();
                clusterManager.cluster();
            }
            lastCreatedClusterManagerList.clear();
        }
        else {
            lastCreatedClusterManagerList = new ArrayList<>();
        }

        if (lastCreatedRendererList != null){
            for (MediaItemRenderer renderer : lastCreatedRendererList){
                // Invalidation removes each renderer's paths and makes any pending
                // intelligent-path job return without drawing.
                renderer.invalidate();
            }
            lastCreatedRendererList.clear();
        }
        else {
            lastCreatedRendererList = new ArrayList<>();
        }

        if (lastCreatedAlgorithmList != null){
            lastCreatedAlgorithmList.clear();
        }
        else {
            lastCreatedAlgorithmList = new ArrayList<>();
        }


        // The "MAGIC DOTS" cluster manager always comes first
        if (mMediaItemArrayList != null && areMagicDotsEnabled()) {
            ArrayList<MediaItem> magicDotsConsideredMediaItemList = new ArrayList<>();
            for (MediaItem item : mMediaItemArrayList){
                if (item == null || item.getPosition() == null) {
                    continue;
                }
                magicDotsConsideredMediaItemList.add(item);
            }

            ClusterManager<MediaItem> mClusterManager = new ClusterManager<>(mActivity, mMap);
            CustomNonHierarchicalDistanceBasedAlgorithm<MediaItem> distanceBasedAlgorithm = new CustomNonHierarchicalDistanceBasedAlgorithm<>();
            mClusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<>(distanceBasedAlgorithm));

            lastCreatedClusterManagerList.add(mClusterManager);
            lastCreatedAlgorithmList.add(distanceBasedAlgorithm);

            // When magic dots share the map with normal items, the normal managers handle clicks.
            // The dots manager gets listeners only when it is the only thing shown.
            if (!showMapItems()) { // if magic dots are enabled along side with normal map items, the listeners are set on the normal cluster managers below
                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);
            }

            MediaItemRenderer renderer = new MediaItemRenderer(mClusterManager, new CopyOnWriteArrayList<>(magicDotsConsideredMediaItemList), true);
            mClusterManager.setRenderer(renderer);
            lastCreatedRendererList.add(renderer);
        }


        // HashMap iteration order is not defined, so which country ends up at which index can
        // change between refreshes. Only index 0 has a fixed meaning.
        Set<String> keySet = countriesColorHashMap.keySet();
        for (String key : keySet) {

            ArrayList<MediaItem> itemList = countriesColorHashMap.get(key);
            CopyOnWriteArrayList<MediaItem> onTheFlyMediaItemArrayList = new CopyOnWriteArrayList<>(itemList);

            ClusterManager<MediaItem> mClusterManager = new ClusterManager<>(mActivity, mMap);
            CustomNonHierarchicalDistanceBasedAlgorithm<MediaItem> distanceBasedAlgorithm = new CustomNonHierarchicalDistanceBasedAlgorithm<>();
            mClusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<>(distanceBasedAlgorithm));

            lastCreatedClusterManagerList.add(mClusterManager);
            lastCreatedAlgorithmList.add(distanceBasedAlgorithm);

            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);

            MediaItemRenderer renderer = new MediaItemRenderer(mClusterManager, onTheFlyMediaItemArrayList, false);
            mClusterManager.setRenderer(renderer);
            lastCreatedRendererList.add(renderer);
        }

        // Called after the new algorithms are in the list, so their MAX_DISTANCE_AT_ZOOM values
        // are set here.
        calculateClusterSizeAndBestImageSize(false);

        // Returning true consumes the click, so the map's default behaviour for a clicked marker
        // does not run.
        mMap.setOnMarkerClickListener(marker -> {

            try {
                // The highlighted marker is matched by the string form of its tag, which may be an
                // Integer key or a pending load target. Its item is then looked up inside the
                // cluster markers of the non-dot managers.
                if (mHighlightedMediaItem != null && mHighlightedMarker.getTag() != null && marker.getTag() != null && marker.getTag().toString().equals(mHighlightedMarker.getTag().toString())) {
                    // Need to find real mediaItem in the clusterManagers at this position
                    int u = -1; // Magic dots -> "-1"
                    for (ClusterManager<MediaItem> clusterManager : lastCreatedClusterManagerList) {
                        u++;
                        if (showMapItems() && areMagicDotsEnabled() && u == 0) { // if magicDots are enabled when map items are enabled we have to skip the magic dots cluster manager
                            continue;
                        }

                        ArrayList<Marker> markerArrayList = new ArrayList<>((clusterManager.getClusterMarkerCollection().getMarkers()));
                        for (Marker clusterMarkerIterator : markerArrayList) {
                            DefaultClusterRenderer<MediaItem> m = (DefaultClusterRenderer<MediaItem>) clusterManager.getRenderer();
                            Cluster<MediaItem> mediaItemCluster = m.getCluster(clusterMarkerIterator);
                            ArrayList<MediaItem> mediaItemList = new ArrayList<>(mediaItemCluster.getItems());
                            int index = mediaItemList.indexOf(mHighlightedMediaItem);
                            // The cluster holding the highlighted item opens as a details preview
                            // starting at that item's position in the cluster list.
                            if (index >= 0) {
                                // This is the cluster marker that groups the mHighlightedMarker -> Get full list and preview it...
                                DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(mediaItemList));
                                DetailsPreviewHelper.startActivity(mActivity, dataHolder.getId(),index, false, false, getPivots(marker.getPosition()));
                                return true;
                            }
                        }
                    }

                    // The highlighted item was not found in any cluster, so it is previewed alone.
                    DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<MediaItem>() {{
                        add(mHighlightedMediaItem);
                    }});
                    DetailsPreviewHelper.startActivity(mActivity, dataHolder.getId(),0, false, true, getPivots(marker.getPosition()));
                    return true;
                }

                // Every manager receives the click, so the one that owns the marker can dispatch
                // it to the cluster or item listeners above.
                for (ClusterManager<MediaItem> clusterManager : lastCreatedClusterManagerList) {
                    // Delegate the processing of the marker click to the cluster managers
                    clusterManager.onMarkerClick(marker);
                }

                return true;
            }
            catch (Exception e){
                MyApplication.toastSomething(e);
                return false;
            }
        });

        // On each camera stop, every renderer refilters its items to the visible region and
        // reclusters. indexOf maps each manager to its renderer at the same index.
        mMap.setOnCameraIdleListener(() -> {
            LatLngBounds visibleRegion = mMap.getProjection().getVisibleRegion().latLngBounds;
            for (ClusterManager<MediaItem> clusterManager : lastCreatedClusterManagerList) {
                lastCreatedRendererList.get(lastCreatedClusterManagerList.indexOf(clusterManager)).onCameraIdle(visibleRegion);
            }
        });


        final int knownLocationsCounter = mLastKnownLocationsCounter;
        if (knownLocationsCounter > 0) {
            // The reset-zoom button fits the bounds collected in this pass. The builder and count
            // are captured, so the button shows the items as of this refresh.
            mResetZoomButton.setOnClickListener(view -> {
                try {
                    zoomToBestPosition(all, knownLocationsCounter, true);
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            });

            // The automatic fit happens only on the first pass with locations, and only when no
            // saved camera position will be restored. Failures are toasted only in the main view.
            if (runs == 0 && !hasCameraPositionToRestore()) { // run only once
                try {
                    zoomToBestPosition(all, knownLocationsCounter, false);
                }
                catch (Exception e){
                    if (mIsMainViewAndNotSubset) {
                        MyApplication.toastSomething(e);
                    }
                }
            }

            runs++;
        }
        else {
            // With no known location, the reset-zoom button does nothing.
            mResetZoomButton.setOnClickListener(view -> {
            });
        }

        {
            // Make sure that Chronix stays cleared on every new map-state
            ChronixHelper.clearChipGroup(mChronixChipGroup, mChronixScrollView);
            // Forces one filtering pass now, so markers appear without waiting for the user to
            // move the camera.
            LatLngBounds visibleRegion = mMap.getProjection().getVisibleRegion().latLngBounds;
            for (ClusterManager<MediaItem> clusterManager : lastCreatedClusterManagerList) {
                lastCreatedRendererList.get(lastCreatedClusterManagerList.indexOf(clusterManager)).onCameraIdle(visibleRegion);
            }
        }

        refreshPolylinesAllMode();
        refreshHeatmapAllMode();

        if (!mIsMainViewAndNotSubset) {
            // Subset maps open the chip group 500 ms after each refresh.
            new Handler().postDelayed(() -> {
                chronixButtonClicked();
            }, 500);
        }

    }

    /**
     * Converts a map position to screen pixels for the preview animation pivot, shifted up by half
     * the frame size so it points at the icon's centre. Example: point (400, 600) with frame size
     * 80 gives (400, 560). Returns null on failure.
     */
    private float[] getPivots(LatLng position) {
        try {
            Projection projection = mMap.getProjection();
            Point point = projection.toScreenLocation(position);
            return new float[]{point.x, point.y - (mCustomClusterFrameSize > 0 ? mCustomClusterFrameSize / 2 : 0)};
        }
        catch (Exception e){
            MyApplication.printStackTrace(e);
            return null;
        }

    }

    /**
     * Removes each line from the map and then empties the list, so the list only holds lines still
     * on the map.
     */
    private void removePolylines(ArrayList<Polyline> polyLines)
    {
        for (Polyline line : polyLines){
            line.remove();
        }
        polyLines.clear();
    }

    /**
     * Draws one plain path through all items in date order (ALL) or through the cached location
     * history (LOCATION_HISTORY). Sorting and reading the cache run on a worker thread; adding to
     * the map runs on the UI thread.
     */
    private void refreshPolylinesAllMode() {
        boolean isAllMode = (getPolylinesMode().equals("ALL") || getPolylinesMode().equals("LOCATION_HISTORY"));
        if (!isAllMode) {
            if (mSimplePolylines.size() > 0) {
                removePolylines(mSimplePolylines);
            }
            return;
        }

        // Connect the items (or the location history entries) in chronological order
        // to draw the simple traversal lines on the map...

        new Thread(() -> {
            try {
                ArrayList<MediaItem> mediaItemArrayList = null;
                LocationHistoryDataLists locationHistoryDataLists = null;

                boolean isAllMode1 = getPolylinesMode().equals("ALL");
                if (isAllMode1) {
                    mediaItemArrayList = new ArrayList<>(mMediaItemArrayList);
                    MediaItemSorter.simpleDateSortDescending(mActivity, mediaItemArrayList);
                }
                else {
                    locationHistoryDataLists = LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists();
                }

                // Resolved on the worker thread from mBestItemColor as it is when the thread runs.
                int color1 = ContextCompat.getColor(MyApplication.get(), mBestItemColor == 0 ? R.color.mapPolylineColorBlack : R.color.mapPolylineColorWhite);

                ArrayList<MediaItem> finalMediaItemArrayList = mediaItemArrayList;
                LocationHistoryDataLists finalLocationHistoryDataLists = locationHistoryDataLists;
                mActivity.runOnUiThread(() -> {
                    try {
                        // Clear before add
                        removePolylines(mSimplePolylines);

                        PolylineOptions options = new PolylineOptions().width(4f).color(color1).geodesic(true);
                        if (finalMediaItemArrayList != null) {
                            // Walks from the oldest item to the newest and adds each neighbour
                            // pair. For items A, B and C sorted newest first: z=2 adds C and B,
                            // then z=1 adds B and A, so one polyline runs C, B, B, A. An item
                            // without a position drops both pairs around it, so the line joins
                            // across the gap.
                            for (int z = finalMediaItemArrayList.size() - 1; z > 0; z--) {
                                LatLng point = finalMediaItemArrayList.get(z).getPosition();
                                LatLng prevPoint = finalMediaItemArrayList.get(z - 1).getPosition();
                                if (point != null && prevPoint != null) {
                                    options.add(point).add(prevPoint);
                                }
                            }
                        }
                        else {
                            for (int z = finalLocationHistoryDataLists.locationSortedList.size() - 1; z > 0; z--) {
                                String pointString = finalLocationHistoryDataLists.locationSortedList.get(z);
                                String prevPointString = finalLocationHistoryDataLists.locationSortedList.get(z - 1);
                                // Empty or null history entries are skipped in the same pairwise
                                // way.
                                if (pointString != null && prevPointString != null && !pointString.isEmpty() && !prevPointString.isEmpty()) {
                                    LatLng point = EstimatedLocationHelper.getLocationFromLocationString(pointString);
                                    LatLng prevPoint = EstimatedLocationHelper.getLocationFromLocationString(prevPointString);
                                    options.add(point).add(prevPoint);
                                }
                            }
                        }

                        mSimplePolylines.add(mMap.addPolyline(options));
                    }
                    catch (Exception e){
                        MyApplication.printStackTrace(e);
                    }
                });
            }
            catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }).start();
    }

    /**
     * Builds weighted points from all positioned items on a worker thread and shows them as a tile
     * overlay. The provider and the overlay are each created once; later calls replace the data
     * and clear the tile cache so tiles are redrawn. A radius of 0 or an empty list removes the
     * overlay.
     */
    private void refreshHeatmapAllMode() {

        if (mHeatmapRadius > 0 && mMediaItemArrayList != null && mMediaItemArrayList.size() > 0) {

            new Thread(() -> {
                try {
                    ArrayList<WeightedLatLng> heatmapList = new ArrayList<>();

                    for (MediaItem item : mMediaItemArrayList) {

                        try {
                            LatLng point = item.getPosition();
                            if (point != null) {
                                // Intensity is the rating minus 3, at least 1 (also without rating)
                                WeightedLatLng heatPoint;
                                Short rating = item.getRating();
                                // Examples: rating 5 gives weight 2; rating 4, lower ratings and
                                // no rating all give 1.
                                double preciseIntensity = rating != null ? rating - 3 : 1;
                                if (preciseIntensity < 1) {
                                    preciseIntensity = 1;
                                }
                                heatPoint = new WeightedLatLng(point, preciseIntensity);
                                heatmapList.add(heatPoint);
                            }
                        }
                        catch (Exception e){
                            MyApplication.printStackTrace(e);
                        }
                    }

                    if (mHeatmapTileProvider == null) {

                        mHeatmapTileProvider = new HeatmapTileProvider.Builder().weightedData(heatmapList).radius(mHeatmapRadius).build();
                    }
                    else {
                        mHeatmapTileProvider.setWeightedData(heatmapList);
                    }

                    final TileOverlayOptions options = new TileOverlayOptions().tileProvider(mHeatmapTileProvider);
                    mActivity.runOnUiThread(() -> {
                        try {
                            if (mHeatmapTileOverlay == null) {
                                mHeatmapTileOverlay = mMap.addTileOverlay(options);
                            }
                            else {
                                // The overlay already uses this provider, so clearing its tile
                                // cache is enough to show the new data.
                                mHeatmapTileOverlay.clearTileCache();
                            }
                        }
                        catch (Exception e) {
                            MyApplication.printStackTrace(e);
                        }
                    });
                }
                catch (Exception e){
                    MyApplication.printStackTrace(e);
                }
            }).start();
        }
        else {
            try {
                if (mHeatmapTileOverlay != null) {
                    mHeatmapTileOverlay.remove();
                    mHeatmapTileOverlay = null;
                }
            }
            catch (Exception e){
                MyApplication.printStackTrace(e);
            }
        }
    }

    /**
     * Fills the latest-photos block of the main view: total and unknown-location counts, plus
     * three thumbnails. Slot 0 is the first unknown-location item, slot 1 the latest item and slot
     * 2 the one before it. Picasso is used when the item provides one, otherwise Glide. Subset
     * maps and empty lists hide the block.
     */
    private void updateLatestPhotos(boolean retry) {

        if (mMediaItemArrayList != null && mIsMainViewAndNotSubset && mMediaItemArrayList.size() > 0) {
            mLatestPhotosView.setVisibility(View.VISIBLE);

            ((TextView)mLatestPhotosView.findViewById(R.id.totalNumberOfPhotosTextView)).setText(String.valueOf(mMediaItemArrayList.size()));

            ((TextView)mLatestPhotosView.findViewById(R.id.totalNumberOfPhotosUnknownLocationsTextView)).setText(String.valueOf(unknownLocationsArrayList.size()));


            // With no unknown-location items, their thumbnail and counter are hidden, and slot 0
            // is skipped below.
            if (unknownLocationsArrayList.size() == 0) {
                mLatestPhotosView.findViewById(R.id.unknownLocationsView).setVisibility(View.GONE);

                mLatestPhotosView.findViewById(R.id.totalNumberOfPhotosUnknownLocationsTextView).setVisibility(View.GONE);
            }
            else {
                mLatestPhotosView.findViewById(R.id.unknownLocationsView).setVisibility(View.VISIBLE);

                mLatestPhotosView.findViewById(R.id.totalNumberOfPhotosUnknownLocationsTextView).setVisibility(View.VISIBLE);
            }

            try {

                ArrayList<MediaItem> mediaItemArrayList = MediaItemSorter.getLatestMediaItemsInAFastWay(mActivity, mMediaItemArrayList);
                for (int i=0; i < 3; i++) {

                    ImageView imageView;
                    String stringUriToCheckAgainstLatestOne;

                    switch (i) {
                        case 0:
                            imageView = mLatestPhotosImageViewUnknownLocation;
                            stringUriToCheckAgainstLatestOne = mLatestPhotosImageViewUnknownLocationLatestUriString;
                            break;
                        case 1:
                            imageView = mLatestPhotosImageViewLatest;
                            stringUriToCheckAgainstLatestOne = mLatestPhotosImageViewLatestLatestUriString;
                            break;
                        case 2:
                            imageView = mLatestPhotosImageViewPreLatest;
                            stringUriToCheckAgainstLatestOne = mLatestPhotosImageViewPreLatestLatestUriString;
                            break;
                        default:
                            return; // Should never happen
                    }

                    MediaItem curentItem = null;

                    try {

                        if (i == 0) { // Unknown locations
                            if (unknownLocationsArrayList.size() == 0){
                                continue;
                            }
                            curentItem = unknownLocationsArrayList.get(0);
                        }
                        else { // Latest / Pre-Latest
                            // With fewer than two items, get throws IndexOutOfBoundsException,
                            // which is caught below and clears that slot's image.
                            curentItem = mediaItemArrayList.get(i - 1); // 0=latest, 1 = preLatest
                        }

                        Picasso picassoObject = curentItem.getPicasso();
                        if (picassoObject != null) {
                            RequestCreator requestCreator = picassoObject
                                    .load(curentItem.getThumbUri())
                                    .placeholder(R.drawable.ic_placeholder_baseline_image_search_grey_512)
                                    .memoryPolicy(MemoryPolicy.NO_STORE)
                                    .fit()
                                    .centerCrop();

                            if (!DataProviderSelectionDialogActivity.isLocalContentProvider) {
                                // Cloud items get a stable key, so the Picasso cache entry is
                                // keyed by the item rather than the URL.
                                requestCreator = requestCreator.stableKey(curentItem.getCacheKey(false));
                            }

                            requestCreator.error(R.drawable.ic_placeholder_error_grey_512dp);
                            requestCreator.into(imageView);
                        }
                        else {

                            RequestOptions requestOptions = new RequestOptions()
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.ic_placeholder_baseline_image_search_grey_512)
                                    .centerCrop();
                            RequestManager requestManager = mGlideResourceManager.setDefaultRequestOptions(requestOptions);

                            Object imageURI = curentItem.getThumbUri();

                            // Skips a Glide reload when the slot already shows this URI, unless
                            // retry forces a reload after the block was expanded or rotated.
                            if (! retry && stringUriToCheckAgainstLatestOne != null && stringUriToCheckAgainstLatestOne.equals(imageURI.toString())) {
                                continue;
                            }

                            switch (i) {
                                case 0:
                                    mLatestPhotosImageViewUnknownLocationLatestUriString = imageURI.toString();
                                    break;
                                case 1:
                                    mLatestPhotosImageViewLatestLatestUriString = imageURI.toString();
                                    break;
                                case 2:
                                    mLatestPhotosImageViewPreLatestLatestUriString = imageURI.toString();
                                    break;
                                default:
                                    return; // Should never happen
                            }

                            // Cloud items are loaded through a GlideUrlNoToken model built from
                            // the item, the target view, the URI and the item's cache key.
                            if (!DataProviderSelectionDialogActivity.isLocalContentProvider){
                                String cacheKey = curentItem.getCacheKey(false);
                                GlideUrlNoToken model = new GlideUrlNoToken(curentItem, imageView, (Uri) imageURI, cacheKey);
                                imageURI = model;
                            }

                            RequestBuilder builder = requestManager.load(imageURI);

                            if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
                                builder = builder.thumbnail(0.2f);
                            }
                            if (!DataProviderSelectionDialogActivity.isLocalContentProvider) {
                                // Cloud loads get their own fallback listener; local loads show
                                // the error drawable instead.
                                builder = builder.listener(new GlideFallbackErrorListener(mActivity, mGlideResourceManager,false,null, null,true,false, null));
                            }
                            else { // Local - assume if we can't find it -> it's broken
                                builder.error(R.drawable.ic_placeholder_error_grey_512dp);
                            }
                            builder.into(imageView);
                        }
                    }
                    catch (IndexOutOfBoundsException e) {
                        imageView.setImageResource(0);
                    }
                }
            }
            catch (Exception e){
                MyApplication.toastSomething(e);
            }
        }
        else {
            mLatestPhotosView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns every positioned item when alwaysReturnCompleteList is set, otherwise only those
     * inside the currently visible region.
     */
    private ArrayList<MediaItem> getMediaItemsForExport(boolean alwaysReturnCompleteList) {
        LatLngBounds visibleBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        ArrayList<MediaItem> mediaItemArrayList = new ArrayList<>();
        for (MediaItem item : mMediaItemArrayList){
            LatLng position = item.getPosition();
            if (position == null) {
                continue;
            }
            if (alwaysReturnCompleteList || isInBounds(position, visibleBounds)) {
                mediaItemArrayList.add(item);
            }
        }
        return mediaItemArrayList;
    }

    /**
     * Below API 33, saving needs WRITE_EXTERNAL_STORAGE; without it, the user is sent to the app
     * settings and no screenshot is taken.
     */
    private void takeScreenshot() {
        if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            MyApplication.toastSomething(getString(R.string.permission_needed_external_storage), "error");
            SystemSettingsHelper.openAppSettings(mActivity);
        }
        else {
            if (mSupportMapFragment != null) {
                View mapView = mSupportMapFragment.getView();
                if (mapView != null) {

                    _startScreenshotMode(mapView);
                }
            }
        }
    }

    /**
     * Opens the exporter with the current sizes, camera, map type, heatmap radius and colour. When
     * fully zoomed out, all positioned items are exported instead of only the visible ones.
     */
    private void export() {
        try {
            View mapView = mSupportMapFragment.getView();
            String mapHue = (String) UserPreferencesHandler.readValue(mActivity, "pref_map_type");
            boolean alwaysReturnCompleteList = isAtMinZoomLevel();
            if (alwaysReturnCompleteList) {
                MyApplication.toastSomething("(Fully zoomed out --> complete map export)", "info");
            }

            int colorTheme = mBestItemColor == 0 ? R.color.mapPolylineColorBlack : R.color.mapPolylineColorWhite;
            ExporterDialog exporterDialog = new ExporterDialog(mActivity, mCustomClusterSize, mCustomClusterFrameSize, mBestImageWidth, getMediaItemsForExport(alwaysReturnCompleteList), mMap.getCameraPosition(), mapHue, this.mHeatmapRadius, getResources().getString(colorTheme));
        }
        catch (Exception e){
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Takes the map bitmap, saves it on the progress task's worker, and shares the resulting URI
     * on the UI thread. Screenshot mode is ended even when saving failed.
     */
    private void _takeScreenshot(View mapView) {
        mMap.snapshot(bitmap -> new GenericProgressDialogAsyncTask(mActivity, R.string.loading, "Please wait. Saving screenshot...", 0, false, new ProgressExecutor() {
            @Override
            public void execute(GenericProgressDialogAsyncTask task) {
                try {
                    String screenshotName = ExporterHelper.getExportFileName(mActivity, "Screenshot");
                    task.result = FileProviderHelper.saveBitmapForProviding(mActivity, bitmap, screenshotName, null);
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            }

            @Override
            public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                // Stop "Screen-shot mode" always -> even if we couldn't save the screenshot
                _stopScreenshotMode(mapView);

                if (task.result != null) {
                    ShareViaProviderHelper.onShareAction(mActivity,(Uri) task.result);
                }
            }
        }).start());
    }

    /**
     * Exact float comparison: only a camera sitting exactly at the minimum zoom counts as fully
     * zoomed out.
     */
    private boolean isAtMinZoomLevel() {
        CameraPosition cameraPosition = mMap.getCameraPosition();
        return cameraPosition.zoom == mMap.getMinZoomLevel();
    }

    /**
     * Enlarges the map view to at least 3000 × 3000 px, refits the camera, and waits for the map
     * to load before taking the snapshot. Example: a 1080 × 2000 view gets margins of -960
     * horizontally and -500 vertically, so it grows to 3000 × 3000. A view already larger than
     * 3000 on a side is not changed on that side.
     */
    private void _startScreenshotMode(View mapView) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mapView.getLayoutParams();

        // The current position is saved so _stopScreenshotMode can put the camera back.
        saveCameraPosition(); // save current camera position to not lose

        // With isScreenshot set, thumbnails load at full icon size.
        calculateClusterSizeAndBestImageSize(true);

        int currentViewWidth = mapView.getWidth();
        int currentViewHeight = mapView.getHeight();
        int constantWidth = SCREENSHOT_WIDTH_SIZE_L;
        int constantHeight = SCREENSHOT_HEIGHT_SIZE_L;
        int widthExpand = (int) (constantWidth - currentViewWidth);
        int heightExpand = (int) (constantHeight - currentViewHeight);
        int horizontalMarginExpand = widthExpand > 0 ? widthExpand / 2 : 0;
        int verticalMarginExpand = heightExpand > 0 ? heightExpand / 2 : 0;

        final boolean alwaysReturnCompleteList = isAtMinZoomLevel();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int result = 0;

        // The visible items are collected before the view grows, because enlarging the view
        // changes the visible region.
        if (!alwaysReturnCompleteList) {
            // Bounds of the currently visible items
            builder = new LatLngBounds.Builder();
            result = 0;

            ArrayList<MediaItem> mediaItemArrayList = getMediaItemsForExport(alwaysReturnCompleteList);
            for (MediaItem item : mediaItemArrayList){
                builder.include(item.getPosition());
                result += 1;
            }
        }

        params.setMargins(-horizontalMarginExpand,-verticalMarginExpand, -horizontalMarginExpand, -verticalMarginExpand);
        mapView.setLayoutParams(params);

        // When fully zoomed out, the camera first moves to the minimum zoom, and then every
        // positioned item is included in the fit.
        if (alwaysReturnCompleteList) {
            MyApplication.toastSomething("(Fully zoomed out)", "info");
            CameraPosition cameraPosition = mMap.getCameraPosition();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, (float) mMap.getMinZoomLevel()));
        }

        if (alwaysReturnCompleteList) {
            builder = new LatLngBounds.Builder();
            result = 0;

            ArrayList<MediaItem> mediaItemArrayList = getMediaItemsForExport(alwaysReturnCompleteList);
            for (MediaItem item : mediaItemArrayList){
                builder.include(item.getPosition());
                result += 1;
            }
        }

        // Fits into the enlarged size explicitly, because the view's own size may not be updated
        // yet at this point.
        zoomToBestPosition(builder, result, false, currentViewWidth+2*horizontalMarginExpand, currentViewHeight+2*verticalMarginExpand);

        try {
            GenericProgressDialogAsyncTask t1 = new GenericProgressDialogAsyncTask(mActivity, R.string.loading, "Loading to take a high quality screenshot... Tip: The 'Normal' map theme is the quickest one!", 0, true, new ProgressExecutor() {
                @Override
                public void execute(GenericProgressDialogAsyncTask task) {
                    try {
                        // The wait ends after 5 minutes, or earlier when the map-loaded callback
                        // set below cancels the task.
                        Thread.sleep(5 * 60 * 1000); // Wait at most 5 minutes for the map to load
                    }
                    catch (InterruptedException e) {
                        MyApplication.printStackTrace(e);
                    }
                }

                @Override
                public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                    // The callback is cleared first, so a later map load cannot cancel a task that
                    // has already finished.
                    mMap.setOnMapLoadedCallback(null);
                    _takeScreenshot(mapView);
                }
            });

            mMap.setOnMapLoadedCallback(() -> {
                t1.cancel();
            });

            t1.start();
        } catch (Exception e) {
            // If the wait cannot start, the view is shrunk back and the camera restored before the
            // error is shown.
            try {
                _stopScreenshotMode(mapView);
            }
            catch (Exception e2){
                e2.printStackTrace();
            }
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Undoes _startScreenshotMode: zero margins, no load callback, normal thumbnail sizes, and the
     * saved camera position.
     */
    private void _stopScreenshotMode(View mapView) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mapView.getLayoutParams();
        params.setMargins(0,0,0,0);
        mapView.setLayoutParams(params);
        mMap.setOnMapLoadedCallback(null);
        calculateClusterSizeAndBestImageSize(false);

        restoreCameraPosition(); //restore camera position
    }

    /**
     * Fits the camera to the bounds with 100 px padding inside an explicit width and height. A
     * count of 0 shows a not-found toast instead, which also avoids building empty bounds.
     */
    private void zoomToBestPosition(LatLngBounds.Builder builder, int result, Boolean animateCamera, int width, int height) {
        if (result > 0 && builder != null) { // 1 or more known locations
            LatLngBounds bounds = builder.build();
            int padding = 100; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            try {
                if (animateCamera) {
                    mMap.animateCamera(cu);
                }
                else {
                    mMap.moveCamera(cu);
                }

            }
            catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }
        else {
            MyApplication.toastSomething(R.string.details_not_found, "error");
        }
    }

    /**
     * newLatLngBounds with an explicit size also works before the map view is laid out. A view
     * size of 0 falls back to the display size in pixels.
     */
    private void zoomToBestPosition(LatLngBounds.Builder builder, int result, Boolean animateCamera) throws Exception {

        int width = 0;
        int height = 0;
        View mapView = mSupportMapFragment.getView();
        if (mapView != null) {
            width = mapView.getWidth();
        }
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (mapView != null) {
            height = mapView.getHeight();
        }
        if (height <= 0) {
            height = getResources().getDisplayMetrics().heightPixels;
        }

        zoomToBestPosition(builder, result, animateCamera, width, height);
    }

    /**
     * Opens a subset preview of the cluster. The title is chosen from the items and the current
     * zoom, then appended to any fixed title this fragment was given.
     */
    @Override
    public boolean onClusterClick(Cluster<MediaItem> cluster) {

        DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(cluster.getItems()));

        String preferredAlbumName = TitleHelper.getBestTitleFromMapClick(dataHolder, mMap.getCameraPosition().zoom);
        String albumName = TitleHelper.getAppendedTitle(mBaseFixedTitle, preferredAlbumName);

        SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), albumName, true, "LATEST/SPLITSCREEN", getPivots(cluster.getPosition()));
        return true;
    }

    /**
     * Opens a details preview of the single clicked item.
     */
    @Override
    public boolean onClusterItemClick(MediaItem item) {

        DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<MediaItem>() {{ add(item); }});
        DetailsPreviewHelper.startActivity(mActivity, dataHolder.getId(),0, false, false);

        return true;
    }

    /**
     * Renders one cluster manager's markers. Placeholders are drawn first, and thumbnails are
     * loaded once a marker exists. Magic-dot renderers draw only small dots. Each renderer filters
     * its own item copy to the visible region on camera idle, and can draw intelligent paths
     * between markers in date order.
     */
    class MediaItemRenderer extends DefaultClusterRenderer<MediaItem> {

        private final ClusterManager<MediaItem> mClusterManager;
        private final CopyOnWriteArrayList<MediaItem> mMediaItemArrayList;
        private final boolean mMagicDots;
        /**
         * Visible items from the last onCameraIdle. It is null when this renderer should show
         * nothing.
         */
        private ArrayList<MediaItem> mIncludedMapItems;
        private final ArrayList<Polyline> polylines = new ArrayList<>();
        /**
         * Makes only the first render callback after each cluster() start the intelligent-path
         * job.
         */
        private boolean firstRenderEventAfterCluster = true;
        private CustomCap mPolylineCap = null;
        private int mPolylineColor = -1;
        /**
         * Set by invalidate. Pending path jobs check it and skip drawing once the renderer has
         * been replaced.
         */
        private boolean mInvalidated = false;

        /**
         * Shared handler for rendered clusters and single items: it starts the path job once per
         * clustering, then loads the thumbnail into the marker unless the marker already shows the
         * same content.
         */
        private void onClusterOrClusterItemRendered(Cluster<MediaItem> cluster, MediaItem onlyMediaItem) {

            if (!isAdded()) {
                return; // Fragment destroyed....
            }

            if (onlyMediaItem == null){
                return;
            }

            Marker invokedMarker = null;

            // A null marker means the item was reclustered or removed before this callback ran.
            invokedMarker = cluster == null ? getMarker(onlyMediaItem) : getMarker(cluster);

            if (invokedMarker == null){ // has already been removed and rendered again -> don't continue to render it anymore
                return;
            }


            //Important: change tag whenever the clusters itemSet changes.
            int key = onlyMediaItem.getThumbUri().hashCode() + (cluster != null ? cluster.getSize() : 1);
            Object tag = invokedMarker.getTag();
            if (tag != null && tag instanceof Integer && ((Integer) tag) == key) {
                return; // Nothing to do -> same rendered view
            }

            if (firstRenderEventAfterCluster) {
                firstRenderEventAfterCluster = false;
                if (mMagicDots) {
                    // Only one renderer per refresh triggers paths: the dots renderer when map
                    // items are hidden, otherwise the normal renderers.
                    if (! showMapItems()){
                        refreshPolylinesIntelligentMode();
                    }
                }
                else if (showMapItems()) {
                    refreshPolylinesIntelligentMode();
                }
            }

            if (mMagicDots) {
                // only the placeholder is needed and we don't alter its styling during updates
                return;
            }

            try {
                normalMapItemIcon(key, invokedMarker, mGlideResourceManager, mGlideFallbackErrorListener, onlyMediaItem, mBestImageWidth, mBestImageHeight, mMapItemStyleIsRounded, mMapItemStyleIsCircle, mMapItemRounding, cluster, mClusterImageView, mClusterItemImageView, mClusterIconGenerator, mClusterItemIconGenerator, false);
            }
            catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(MediaItem item, MarkerOptions markerOptions) {
            if (!isAdded()) {
                return; // Fragment destroyed....
            }
            if (mMagicDots) {
                markerOptions.zIndex(-1); // zIndex(-1) shall sort it below all other marker icons
                markerOptions.icon(magicDotMapIcon(mBestItemColor));
            }
            else {
                try {
                    // In numbers-only mode (best sizes 0), the placeholder shows "1"; otherwise
                    // the placeholder is empty until the thumbnail arrives.
                    String placeHolderText = mBestImageWidth != 0 && mBestImageHeight != 0 ? null : "1";
                    BitmapDescriptor descriptor = normalMapItemPlaceholderIcon(mClusterItemImageView, mClusterItemIconGenerator, placeHolderText);
                    markerOptions.icon(descriptor);
                }
                catch (Exception e) {
                    MyApplication.printStackTrace(e);
                }
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MediaItem> cluster, MarkerOptions markerOptions) {
            if (!isAdded()) {
                return; // Fragment destroyed....
            }
            if (mMagicDots) {
                markerOptions.zIndex(-1); // zIndex(-1) shall sort it below all other marker icons
                markerOptions.icon(magicDotMapIcon(mBestItemColor));
            }
            else {
                try {
                    // Cluster placeholders show the item count until the thumbnail replaces them.
                    String placeHolderText = String.valueOf(cluster.getSize());
                    BitmapDescriptor descriptor = normalMapItemPlaceholderIcon(mClusterImageView, mClusterIconGenerator, placeHolderText);
                    markerOptions.icon(descriptor);
                }
                catch (Exception e) {
                    MyApplication.printStackTrace(e);
                }
            }
        }


        //Decides what items deserve to be marked as cluster
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more items becomes a cluster marker, so two nearby items already
            // merge.
            return cluster.getSize() > 1;
        }

        @Override
        protected void onClusterItemRendered(MediaItem item, Marker marker) {
            onClusterOrClusterItemRendered(null, item);
        }

        @Override
        protected void onClusterRendered(Cluster<MediaItem> cluster, Marker marker) {
            // The cluster's first item as returned by getItems provides the thumbnail.
            onClusterOrClusterItemRendered(cluster, (new ArrayList<>(cluster.getItems())).get(0));
        }

        MediaItemRenderer(ClusterManager<MediaItem> manager, CopyOnWriteArrayList<MediaItem> mediaItems, boolean magicDots) {
            super(mActivity, mMap, manager);
            this.mClusterManager = manager;
            this.mMediaItemArrayList = mediaItems;
            this.mMagicDots = magicDots;

            // Colour and end cap are fixed when the renderer is built. That is why a map type
            // change rebuilds all renderers through refreshMapCluster.
            this.mPolylineColor = ContextCompat.getColor(MyApplication.get(), mBestItemColor == 0 ? R.color.mapPolylineColorBlack : R.color.mapPolylineColorWhite);
            try {
                BitmapDescriptor polyDesc = getCapIcon(MyApplication.get(), mPolylineColor, R.mipmap.cap_endcap_uncentered);
                // If the cap cannot be built, it stays null, and addPolyline then draws lines
                // without one.
                this.mPolylineCap = new CustomCap(polyDesc, 7);
            }
            catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }

        /**
         * Replaces the manager's items with those inside visibleRegion and reclusters. When map
         * items are hidden and this is not the dots renderer, the manager is only cleared, so no
         * markers remain.
         */
        public void onCameraIdle(LatLngBounds visibleRegion) {

            Log.d("MapsFragment", "onCameraIdle");

            if (mIsMainViewAndNotSubset) {
                ChronixHelper.clearChipGroup(mChronixChipGroup, mChronixScrollView);
            }

            // Cluster manager receives a list of clusterItem objects where to draw clusters.
            mIncludedMapItems = (showMapItems() || mMagicDots) ? new ArrayList<>() : null;

            for (MediaItem item : mMediaItemArrayList){

                LatLng position = item.getPosition();
                if (position == null) {
                    continue;
                }

                if (isInBounds(position, visibleRegion))
                {
                    if (mIncludedMapItems != null) {
                        mIncludedMapItems.add(item);
                    }
                }
            }

            mClusterManager.clearItems();
            if (mIncludedMapItems != null) {
                mClusterManager.addItems(new ArrayList<>(mIncludedMapItems));
            }
            // Reset before cluster() so the render callbacks of this pass start a new path job.
            firstRenderEventAfterCluster = true;
            mClusterManager.cluster();
        }

        /**
         * Draws lines between markers in date order for the INTELLIGENT mode. After 500 ms, the
         * current markers are snapshotted. A worker thread links each marker to the markers
         * holding the date neighbours of its items, drops the lines that cross others most, and
         * hands the rest back to the UI thread to draw.
         */
        private void refreshPolylinesIntelligentMode() {

            Log.d("MapsFragment", "refreshPolylinesIntelligentMode");

            boolean isIntelligentMode = getPolylinesMode().equals("INTELLIGENT");
            if (! isIntelligentMode) {
                if (polylines.size() > 0) {
                    removePolylines(polylines);
                }
                return;
            }

            // The delay lets the markers of this clustering pass settle before they are read; an
            // invalidated renderer stops here.
            new Handler().postDelayed(() -> {
                if (mInvalidated) {
                    return;
                }
                Collection<Marker> allClusterMarkers = new ArrayList<>(mClusterManager.getClusterMarkerCollection().getMarkers());
                Collection<Marker> allItemClusterMarkers = new ArrayList<>(mClusterManager.getMarkerCollection().getMarkers());

                // if there are more than X clusters we don't run this method
                if (allClusterMarkers.size() > MAX_CLUSTER_FOR_POLYLINES){
                    removePolylines(polylines);
                    return;
                }

                ArrayList<MediaItem> clonedMediaItemArray = new ArrayList<>(mMediaItemArrayList);
                if (clonedMediaItemArray.size() > MAX_ITEMS_FOR_POLYLINES) {
                    // Example: 15000 items with 800 visible falls back to the 800 visible items.
                    // If even the visible list exceeds 10000, no paths are drawn.
                    clonedMediaItemArray = mIncludedMapItems;
                }
                if (clonedMediaItemArray.size() > MAX_ITEMS_FOR_POLYLINES) {
                    removePolylines(polylines);
                    return;
                }

                final ArrayList<MediaItem> mediaItemArrayList = clonedMediaItemArray;

                Thread vectorsCreator = new Thread(() -> {
                    try {
                        // Sort descending
                        MediaItemSorter.simpleDateSortDescending(mActivity, mediaItemArrayList);

                        final ArrayList<LineClass> tmpClusterVectorList = new ArrayList<>();
                        final ArrayList<LineClass> tmpClusterVectorStartList = new ArrayList<>();
                        final ArrayList<LineClass> tmpClusterVectorEndList = new ArrayList<>();

                        // Remember the mapping from any mediaItem to the marker (cluster OR cluster item)
                        SparseArray<Marker> fromMediaItemToMarkerSparseArray = new SparseArray<>();

                        for (Marker thisClusterMarker : allClusterMarkers) {
                            Cluster<MediaItem> cluster = getCluster(thisClusterMarker);
                            if (cluster != null) {
                                ArrayList<MediaItem> includedMediaItemList = new ArrayList<>(cluster.getItems());
                                for (MediaItem mediaItem : includedMediaItemList) {
                                    int thisMediaItemHashCode = mediaItem.hashCode();
                                    fromMediaItemToMarkerSparseArray.put(thisMediaItemHashCode, thisClusterMarker); // remember HashCode instead of the item itself
                                }
                            }
                        }
                        for (Marker thisClusterItemMarker : allItemClusterMarkers) {
                            MediaItem mediaItem = getClusterItem(thisClusterItemMarker);
                            if (mediaItem != null) {
                                int thisMediaItemHashCode = mediaItem.hashCode();
                                fromMediaItemToMarkerSparseArray.put(thisMediaItemHashCode, thisClusterItemMarker); // remember HashCode instead of the item itself
                            }
                        }

                        for (Marker thisClusterMarker : allClusterMarkers) {
                            int thisClusterMarkerLowestIndexAtArray = -1;
                            int thisClusterMarkerHighestIndexAtArray = -1;

                            Cluster<MediaItem> cluster = getCluster(thisClusterMarker);
                            if (cluster != null) {
                                ArrayList<MediaItem> includedMediaItemList = new ArrayList<>(cluster.getItems());
                                for (MediaItem includedMediaItem : includedMediaItemList) { // Find the lowest and highest index of this cluster's items in the sorted list
                                    int index = mediaItemArrayList.indexOf(includedMediaItem);

                                    // Tracks the lowest and highest index of this cluster's items
                                    // in the sorted list, so the cluster links once to its newer
                                    // and once to its older neighbour.
                                    if (thisClusterMarkerHighestIndexAtArray == -1) {
                                        thisClusterMarkerHighestIndexAtArray = index;
                                    }
                                    else if (index > thisClusterMarkerHighestIndexAtArray) {
                                        thisClusterMarkerHighestIndexAtArray = index;
                                    }

                                    if (thisClusterMarkerLowestIndexAtArray == -1) {
                                        thisClusterMarkerLowestIndexAtArray = index;
                                    }
                                    else if (index < thisClusterMarkerLowestIndexAtArray) {
                                        thisClusterMarkerLowestIndexAtArray = index;
                                    }
                                }
                            }
                            if (thisClusterMarkerHighestIndexAtArray != -1) {
                                // The next older item's marker gets a line to this cluster. If
                                // that item has no marker (for example it is off screen), the line
                                // ends at its raw position and goes to the end list.
                                if (thisClusterMarkerHighestIndexAtArray + 1 < mediaItemArrayList.size()) {
                                    // There is an item above this, so draw a vert from up to down
                                    MediaItem mediaItem = mediaItemArrayList.get(thisClusterMarkerHighestIndexAtArray + 1);
                                    Marker secondClusterMarker = fromMediaItemToMarkerSparseArray.get(mediaItem.hashCode());

                                    if (secondClusterMarker == null) {
                                        LatLng secondClusterLocation = mediaItem.getPosition();
                                        if (secondClusterLocation != null) {
                                            tmpClusterVectorEndList.add(new LineClass(secondClusterLocation, thisClusterMarker));
                                        }
                                    }
                                    else {
                                        tmpClusterVectorList.add(new LineClass(secondClusterMarker, thisClusterMarker));
                                    }
                                }
                            }
                            if (thisClusterMarkerLowestIndexAtArray != -1) {
                                // Same for the next newer item; lines to an item without a marker
                                // go to the start list.
                                if (thisClusterMarkerLowestIndexAtArray > 0) {
                                    MediaItem mediaItem = mediaItemArrayList.get(thisClusterMarkerLowestIndexAtArray - 1);
                                    Marker firstClusterMarker = fromMediaItemToMarkerSparseArray.get(mediaItem.hashCode());

                                    if (firstClusterMarker == null) {
                                        LatLng firstClusterLocation = mediaItem.getPosition();
                                        if (firstClusterLocation != null) {
                                            tmpClusterVectorStartList.add(new LineClass(thisClusterMarker, firstClusterLocation));
                                        }
                                    }
                                    else {
                                        tmpClusterVectorList.add(new LineClass(thisClusterMarker, firstClusterMarker));
                                    }
                                }
                            }
                        }

                        // Single-item markers link to their two date neighbours in the same way.
                        for (Marker thisClusterItemMarker : allItemClusterMarkers) {
                            MediaItem mediaItem = getClusterItem(thisClusterItemMarker);

                            int indexAtArray = -1;
                            if (mediaItem != null) {
                                indexAtArray = mediaItemArrayList.indexOf(mediaItem); // scan for the index
                            }
                            if (indexAtArray != -1) {
                                if (indexAtArray < mediaItemArrayList.size() - 1) {
                                    // There is an item above this, so draw a vert from up to down
                                    int indexAtArray2 = indexAtArray + 1;
                                    MediaItem mediaItem2 = mediaItemArrayList.get(indexAtArray2);
                                    Marker secondClusterMarker = fromMediaItemToMarkerSparseArray.get(mediaItem2.hashCode());

                                    if (secondClusterMarker == null) {
                                        LatLng secondClusterLocation = mediaItem2.getPosition();
                                        if (secondClusterLocation != null) {
                                            tmpClusterVectorEndList.add(new LineClass(secondClusterLocation, thisClusterItemMarker));
                                        }
                                    }
                                    else {
                                        tmpClusterVectorList.add(new LineClass(secondClusterMarker, thisClusterItemMarker));
                                    }
                                }
                                if (indexAtArray > 0) {
                                    int indexAtArray2 = indexAtArray - 1;
                                    MediaItem mediaItem2 = mediaItemArrayList.get(indexAtArray2);
                                    Marker firstClusterMarker = fromMediaItemToMarkerSparseArray.get(mediaItem2.hashCode());

                                    if (firstClusterMarker == null) {
                                        LatLng firstClusterLocation = mediaItem2.getPosition();
                                        if (firstClusterLocation != null) {
                                            tmpClusterVectorStartList.add(new LineClass(thisClusterItemMarker, firstClusterLocation));
                                        }
                                    }
                                    else {
                                        tmpClusterVectorList.add(new LineClass(thisClusterItemMarker, firstClusterMarker));
                                    }
                                }
                            }
                        }

                        ArrayList<LineClass> polyLinesList = null;
                        ArrayList<LineClass> polyLineStartVectoList = null;
                        ArrayList<LineClass> polyLineEndVectoList = null;

                        // The worker blocks here until the UI thread has read the marker
                        // positions, because marker positions are read on the UI thread.
                        MySimpleWaiter signal = new MySimpleWaiter();
                        polyLinesList = new ArrayList<>();
                        polyLineStartVectoList = new ArrayList<>();
                        polyLineEndVectoList = new ArrayList<>();
                        ArrayList<LineClass> mTotalClusterVectorList = new ArrayList<>();

                        ArrayList<LineClass> finalPolyLineEndVectoList = polyLineEndVectoList;
                        ArrayList<LineClass> finalPolyLineStartVectoList = polyLineStartVectoList;
                        ArrayList<LineClass> finalPolyLinesList = polyLinesList;
                        mActivity.runOnUiThread(() -> {
                            try {
                                // marker positions are read on the UI thread
                                for (LineClass tmpClusterVector : tmpClusterVectorList) {
                                    finalPolyLinesList.add(tmpClusterVector.fillPositions());
                                }
                                for (LineClass tmpClusterVectorStart : tmpClusterVectorStartList) {
                                    finalPolyLineStartVectoList.add(tmpClusterVectorStart.fillPositions());
                                }
                                for (LineClass tmpClusterVectorEnd : tmpClusterVectorEndList) {
                                    finalPolyLineEndVectoList.add(tmpClusterVectorEnd.fillPositions());
                                }

                                // Only marker-to-marker lines take part in the crossing check;
                                // start and end lines do not.
                                mTotalClusterVectorList.addAll(finalPolyLinesList);
                            } catch (Exception e) {
                                MyApplication.printStackTrace(e);
                            } finally {
                                signal.signal();
                            }
                        });
                        signal.waitForSignal();

                        // sort them and see which ones were crossing most often
                        HashMap<Integer, LineClass> allLineClassesHashMap = new HashMap<>();
                        HashMap<Integer, Integer> mTotalSortedDynamicVectorList = new HashMap<>();
                        HashMap<Integer, ArrayList<LineClass>> mTotalCrossedVectorList = new HashMap<>();
                        int mTotalCrossings = 0;

                        int y = 0;
                        // Compares each pair once: with lines L0, L1 and L2, y=1 compares L0 with
                        // L1 and L2, y=2 compares L1 with L2, and y=3 is skipped.
                        for (LineClass dynamicVector : mTotalClusterVectorList) {
                            y++;
                            if (y == mTotalClusterVectorList.size()) {
                                continue;
                            }

                            for (LineClass dynamicVector2 : mTotalClusterVectorList.subList(y, mTotalClusterVectorList.size())) { //y incremented above by 1, already...
                                // Lines sharing an endpoint touch at that marker; this check keeps
                                // such pairs from counting as crossings.
                                if (dynamicVector == dynamicVector2
                                    || dynamicVector.firstLatLng.equals(dynamicVector2.firstLatLng)
                                    || dynamicVector.firstLatLng.equals(dynamicVector2.secondLatLng)
                                    || dynamicVector.secondLatLng.equals(dynamicVector2.secondLatLng)
                                    || dynamicVector.secondLatLng.equals(dynamicVector2.firstLatLng)
                                ){
                                    continue;
                                }
                                if (PointHelper.intersects(PointHelper.fromLatLngToPoint(dynamicVector.firstLatLng), PointHelper.fromLatLngToPoint(dynamicVector.secondLatLng), PointHelper.fromLatLngToPoint(dynamicVector2.firstLatLng), PointHelper.fromLatLngToPoint(dynamicVector2.secondLatLng))) {

                                    ++mTotalCrossings;

                                    allLineClassesHashMap.put(dynamicVector.hashCode(), dynamicVector);
                                    allLineClassesHashMap.put(dynamicVector2.hashCode(), dynamicVector2);

                                    // Per line, the number of crossings is counted and the crossed
                                    // partners are recorded.
                                    Integer crossings = mTotalSortedDynamicVectorList.get(dynamicVector.hashCode()); // Hashed lookup in a HashMap
                                    mTotalSortedDynamicVectorList.put(dynamicVector.hashCode(), (crossings == null ? 1 : ++crossings));

                                    Integer crossings2 = mTotalSortedDynamicVectorList.get(dynamicVector2.hashCode());
                                    mTotalSortedDynamicVectorList.put(dynamicVector2.hashCode(), (crossings2 == null ? 1 : ++crossings2));

                                    ArrayList<LineClass> crossingVectors = mTotalCrossedVectorList.get(dynamicVector.hashCode());
                                    if (crossingVectors == null) {
                                        crossingVectors = new ArrayList<>();
                                    }
                                    crossingVectors.add(dynamicVector2);
                                    mTotalCrossedVectorList.put(dynamicVector.hashCode(), crossingVectors);

                                    ArrayList<LineClass> crossingVectors2 = mTotalCrossedVectorList.get(dynamicVector2.hashCode());
                                    if (crossingVectors2 == null) {
                                        crossingVectors2 = new ArrayList<>();
                                    }
                                    crossingVectors2.add(dynamicVector);
                                    mTotalCrossedVectorList.put(dynamicVector2.hashCode(), crossingVectors2);
                                }
                            }
                        }

                        Set<Map.Entry<Integer, Integer>> mapsToSort = mTotalSortedDynamicVectorList.entrySet();
                        List<Map.Entry<Integer, Integer>> sortedList = new ArrayList<>(mapsToSort);
                        // Sort descending (most crossings at top) -> param1 and param2 swapped
                        Collections.sort(sortedList,
                                (o1, o2) -> (o2.getValue()).compareTo(o1.getValue()));

                        // Removes lines in order of most crossings first; entries whose count has
                        // dropped to zero or below are skipped.
                        for (Map.Entry<Integer, Integer> entry : sortedList) {

                            if (entry.getValue() <= 0) { // no crossings left for this vector
                                continue;
                            }

                            Integer vectorHashCode = entry.getKey();
                            LineClass searchedFor = allLineClassesHashMap.get(vectorHashCode);
                            int crossingsBeforeRemoval = mTotalCrossings;

                            // Each list is searched twice, so up to two equal copies of the line
                            // are removed from each.
                            if (polyLinesList.remove(searchedFor)) {
                                mTotalCrossings--; // 2x equal removes to catch duplicates
                            }
                            if (polyLinesList.remove(searchedFor)) {
                                mTotalCrossings--; // 2x equal removes to catch duplicates
                            }
                            if (polyLineStartVectoList.remove(searchedFor)) {
                                mTotalCrossings--; // 2x equal removes to catch duplicates
                            }
                            if (polyLineStartVectoList.remove(searchedFor)) {
                                mTotalCrossings--; // 2x equal removes to catch duplicates
                            }
                            if (polyLineEndVectoList.remove(searchedFor)) {
                                mTotalCrossings--; // 2x equal removes to catch duplicates
                            }
                            if (polyLineEndVectoList.remove(searchedFor)) {
                                mTotalCrossings--; // 2x equal removes to catch duplicates
                            }
                            if (mTotalCrossings < crossingsBeforeRemoval) {
                                // Example: 3 crossings in total, and this line held 2, leaves 1.
                                mTotalCrossings = crossingsBeforeRemoval - entry.getValue(); // all crossings still held by this vector are resolved
                            }

                            // the crossed vectors lose one crossing each
                            ArrayList<LineClass> crossedVectors = mTotalCrossedVectorList.get(vectorHashCode);
                            // Each partner of the removed line loses one crossing, so lines that
                            // only crossed it can be skipped later.
                            for (LineClass crossedVector : crossedVectors) {
                                Integer integer = mTotalSortedDynamicVectorList.get(crossedVector.hashCode());
                                mTotalSortedDynamicVectorList.put(crossedVector.hashCode(), --integer);
                            }
                            crossedVectors.remove(searchedFor);
                        }

                        // While crossings remain, the start and end lines are dropped as well.
                        if (mTotalCrossings > 0) {
                            polyLineStartVectoList.clear();
                            polyLineEndVectoList.clear();
                        }

                        ArrayList<LineClass> finalPolyLineEndVectoList1 = polyLineEndVectoList;
                        ArrayList<LineClass> finalPolyLineStartVectoList1 = polyLineStartVectoList;
                        ArrayList<LineClass> finalPolyLinesList1 = polyLinesList;
                        mActivity.runOnUiThread(() -> {
                            try {
                                // Old lines are removed even for an invalidated renderer; only
                                // adding new lines is skipped.
                                removePolylines(polylines);
                                if (!mInvalidated) {
                                    final ArrayList<Polyline> tmpPolylineList = new ArrayList<>();
                                    for (LineClass poly : finalPolyLinesList1) {
                                        Polyline tmpPoly = addPolyline(poly.firstLatLng, poly.secondLatLng, mPolylineColor, false);
                                        tmpPolylineList.add(tmpPoly);
                                    }
                                    for (LineClass poly : finalPolyLineStartVectoList1) {
                                        Polyline tmpPoly = addPolyline(poly.firstLatLng, poly.secondLatLng, mPolylineColor, false);
                                        tmpPolylineList.add(tmpPoly);
                                    }
                                    for (LineClass poly : finalPolyLineEndVectoList1) {
                                        Polyline tmpPoly = addPolyline(poly.firstLatLng, poly.secondLatLng, mPolylineColor, false);
                                        tmpPolylineList.add(tmpPoly);
                                    }

                                    polylines.addAll(tmpPolylineList);
                                }
                            }
                            catch (Exception e){
                                MyApplication.printStackTrace(e);
                            }
                        });
                    }
                    catch (Exception e) {
                        try {
                            MyApplication.printStackTrace(e);
                        }
                        catch (Exception e2){
                            MyApplication.printStackTrace(e2);
                        }
                    }
                });

                vectorsCreator.start();
            }, 500);
        }

        /**
         * Adds one geodesic segment of width 5 with the shared end cap. dotted switches to a 10 px
         * dash and 15 px gap pattern.
         */
        private Polyline addPolyline(LatLng from, LatLng to, int color, boolean dotted) {
            PolylineOptions o = new PolylineOptions().width(5).color(color).geodesic(true)
                    .add(from)
                    .add(to);
            if (mPolylineCap != null) {
                o.endCap(mPolylineCap);
            }

            if (dotted){
                o.pattern(Arrays.asList(new Dash(10), new Gap(15)));
            }
            return mMap.addPolyline(o);
        }

        /**
         * Called by refreshMapCluster before this renderer is dropped: removes its lines and makes
         * any pending path job skip drawing.
         */
        public void invalidate() {
            removePolylines(polylines);
            mInvalidated = true;
        }
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MediaItem> cluster) {
        onClusterClick(cluster);
    }

    @Override
    public void onClusterItemInfoWindowClick(MediaItem item) {
        onClusterItemClick(item);
    }

    /**
     * Clearing the saved position and the run counter makes the next refreshMapCluster fit all
     * items again.
     */
    @Subscribe
    public void onEvent(ResetZoomEvent event) {
        runs = 0;
        resetCameraPosition();
    }

    /**
     * Main view only. The file is first read as GPX; an XmlPullParserException falls back to KML,
     * and a KML failure falls back to KMZ. The stream is reopened for each attempt because the
     * previous attempt consumed it. Any other failure shows one toast.
     */
    @Subscribe
    public void onEvent(DrawLayerEvent event) {

        if (! mIsMainViewAndNotSubset) {
            return; // Top level fragment only
        }

        try {
            try {
                InputStream checkStr1 = UriHelper.openInputStreamForUri(mActivity, event.mKMLFileUri);
                final Gpx parsedGpx = new GPXParser().parse(checkStr1);

                int color = ContextCompat.getColor(mActivity, R.color.colorAccentOrange);
                PolylineOptions options = new PolylineOptions().width(4f).color(color).geodesic(false);

                try {

                    options.startCap(new CustomCap(getCapIcon(MyApplication.get(), color, R.mipmap.cap_startcap), 7));
                    options.endCap(new CustomCap(getCapIcon(MyApplication.get(), color, R.mipmap.cap_endcap), 7));
                }
                catch (Exception e){
                    MyApplication.printStackTrace(e);
                }

                LatLngBounds.Builder all = new LatLngBounds.Builder();
                int trackCounter = 0;
                List<Track> tracks = parsedGpx.getTracks();
                // Every point of every track and segment goes into a single polyline, and every
                // point also extends the bounds used to fit the camera.
                for (int i = 0; i < tracks.size(); i++) {
                    Track track = tracks.get(i);
                    List<TrackSegment> trackSegments = track.getTrackSegments();
                    for (int j = 0; j < trackSegments.size(); j++) {
                        TrackSegment trackSegment = trackSegments.get(j);
                        for (TrackPoint trackPoint : trackSegment.getTrackPoints()) {
                            LatLng point = new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude());
                            options.add(point);
                            all.include(point);
                            trackCounter++;
                        }
                    }
                }
                mImportedGPXPolylines.add(mMap.addPolyline(options));
                zoomToBestPosition(all, trackCounter, true); // animate
            }
            catch (XmlPullParserException e){
                MyApplication.printStackTrace(e);
                InputStream checkStr2 = UriHelper.openInputStreamForUri(mActivity, event.mKMLFileUri);
                KmlLayer kmlLayer;
                try {
                    kmlLayer = new KmlLayer(mMap, checkStr2, mActivity);
                }
                catch (Exception e1){
                    e1.printStackTrace();
                    InputStream checkStr3 = UriHelper.openInputStreamForUri(mActivity, event.mKMLFileUri);
                    kmlLayer = KMZHelper.createLayerFromKmz(mActivity, mMap, checkStr3);
                }
                LatLngBounds.Builder all = new LatLngBounds.Builder();
                int trackCounter = 0;
                kmlLayer.addLayerToMap();
                mImportedKMLZLayers.add(kmlLayer);

                // Calculate bounds for updating the camera accordingly to all imported objects - POINTS + POLYGONS
                for (KmlContainer container : kmlLayer.getContainers()){

                    for (KmlPlacemark placemark : container.getPlacemarks()){

                        Geometry geometry = placemark.getGeometry();

                        if (geometry.getGeometryType().equals("Point")){
                            all.include((LatLng) geometry.getGeometryObject());
                            trackCounter++;
                        }
                        else if (geometry.getGeometryType().equals("Polygon")) {
                            KmlPolygon kmlPolygon = (KmlPolygon) geometry;
                            List<LatLng> latLngList = kmlPolygon.getOuterBoundaryCoordinates();
                            for (LatLng latLng : latLngList){
                                all.include(latLng);
                                trackCounter++;
                            }
                        }
                    }

                    // Also the placemarks of the nested containers
                    for (KmlContainer container2 : container.getContainers()){

                        for (KmlPlacemark placemark : container2.getPlacemarks()){

                            Geometry geometry = placemark.getGeometry();

                            if (geometry.getGeometryType().equals("Point")){
                                all.include((LatLng) geometry.getGeometryObject());
                                trackCounter++;
                            }
                            else if (geometry.getGeometryType().equals("Polygon")) {
                                KmlPolygon kmlPolygon = (KmlPolygon) geometry;
                                List<LatLng> latLngList = kmlPolygon.getOuterBoundaryCoordinates();
                                for (LatLng latLng : latLngList){
                                    all.include(latLng);
                                    trackCounter++;
                                }
                            }
                        }
                    }
                }

                zoomToBestPosition(all, trackCounter, true); // animate

            }
        }
        catch (Exception e){
            MyApplication.toastSomething(new Exception(String.format("Error while processing the file. Please pass a valid GPX/KML or KMZ file. Error: %s", e)));
        }
    }

    /**
     * Removes every imported GPX path and KML/KMZ layer and empties both lists.
     */
    @Subscribe
    public void onEvent(ClearLayersEvent event) {

        if (mImportedGPXPolylines.size() > 0) {
            removePolylines(mImportedGPXPolylines);
        }

        for (KmlLayer layer : mImportedKMLZLayers) {
            layer.removeLayerFromMap();
        }
        mImportedKMLZLayers.clear();
    }


    @Subscribe
    public void onEvent(MapExportEvent event) {
        // EXPORT opens the exporter and SCREENSHOT starts screenshot mode; any other type does
        // nothing.
        switch (event.type){
            case "EXPORT":
                export();
                break;
            case "SCREENSHOT":
                takeScreenshot();
                break;
        }
    }

    @Subscribe
    public void onEvent(UpdateLoadingIndicatorEvent event) {
        // The update runs on the UI thread, so the event can be posted from any thread.
        mActivity.runOnUiThread(() -> {
            try {
                if (mMainLoadingProgressBar != null){
                    mMainLoadingProgressBar.setVisibility(BackgroundProcSupervisorHelper.canHideMainLoadingIndicator() ? View.INVISIBLE : View.VISIBLE);
                }
            }
            catch (Exception e){
                MyApplication.printStackTrace(e);
            }
        });
    }

    @Subscribe
    public void onEvent(ScreenRotationEvent event) {
        refreshPaddings();

        // Paddings are refreshed even for an undefined orientation; only the block state depends
        // on a defined one.
        if (event.orientation == -1) { // do nothing if orientation is undefined
            return;
        }

        boolean latestPhotosExpanded = (boolean) UserPreferencesHandler.readValue(mActivity, event.orientation == Configuration.ORIENTATION_LANDSCAPE ? "pref_latest_photos_block_landscape_expanded" : "pref_latest_photos_block_other_expanded");
        if (latestPhotosExpanded) {
            expandLatestPhotoBlock(null, null);
            new Handler().postDelayed(() -> updateLatestPhotos(true),0);
        }
        else {
            collapseLatestPhotoBlock(null, null);
        }
    }

    @Subscribe
    public void onEvent(MapPermissionGrantedEvent event) {
        refreshMapPermissions();
    }

    private void refreshMapType() {
        // Change the map type based on the user's selection.
        SetMapStyleRetValue value = MapHelper.refreshMapType(mActivity, mMap, mCustomTileOverlay);
        if (value != null) {
            mBestItemColor = value.color;
            mCustomTileOverlay = value.tileOverlay;

            if (value.maxZoom >= 0) { // manually set max zoom
                mMap.setMaxZoomPreference(value.maxZoom);
            }
            else { // reset max zoom
                mMap.resetMinMaxZoomPreference();
            }

            if (mMapCopyrightTextView != null) {
                mMapCopyrightTextView.setText(value.copyright != null ? value.copyright : "");
            }
        }
    }

    @Subscribe
    public void onEvent(MapTypeChangedEvent event) {
        // Change the map type based on the user's selection.
        refreshMapType();
        // Renderers read mBestItemColor when built, so they are rebuilt for the new colour.
        refreshMapCluster(); //to re-set colors
    }

    /**
     * Sizes change first so the rebuilt renderers use the new icon sizes.
     */
    @Subscribe
    public void onEvent(MapItemSizeChangedEvent event) {
        calculateClusterSizeAndBestImageSize(false);
        refreshMapCluster();
    }

    @Subscribe
    public void onEvent(MapItemStyleChangedEvent event) {
        calculateClusterSizeAndBestImageSize(false);
        initClusterRendererRes();
        refreshMapCluster();
    }

    @Subscribe
    public void onEvent(PathsModeChangedEvent event) {
        refreshMapCluster(); // Necessary for polylines
    }

    /**
     * Radius 0 removes the overlay right away. Otherwise an existing provider gets the new radius
     * before the data is rebuilt.
     */
    @Subscribe
    public void onEvent(MapHeatmapSizeChangedEvent event) {
        calculateHeatmapSize();

        if (mHeatmapRadius == 0) {
            // Remove Heatmap

            if (mHeatmapTileOverlay != null) {
                mHeatmapTileOverlay.remove();
                mHeatmapTileOverlay = null;
            }
        }
        else {
            if (mHeatmapTileProvider != null) {
                // Adjust Current
                mHeatmapTileProvider.setRadius(mHeatmapRadius);
            }

            refreshHeatmapAllMode();
        }
    }

    @Subscribe
    public void onEvent(MagicDotsChangedEvent event) {
        refreshMapCluster();
    }

    /**
     * Only grouping by country depends on resolved country names, so only that mode refreshes.
     */
    @Subscribe
    public void onEvent(GeoResolverFinishedEvent event) {
        if (!isAdded()) {
            return;
        }

        if (mMap != null && (boolean) UserPreferencesHandler.readValue(mActivity, "pref_map_never_cluster_diff_countries")) { // country names are needed to group the items
            mActivity.runOnUiThread(() -> {
               refreshMapCluster();
            });
        }
    }

    /**
     * Fits the camera to the event's items, or else to its single position. If nothing has a
     * position, the camera does not move.
     */
    @Subscribe
    public void onEvent(ShowOnMapEvent event) {

        if (mMap == null) {
            return;
        }

        try {
            LatLngBounds.Builder all = new LatLngBounds.Builder();
            int result = 0;
            if (event.mMediaItemArrayList != null) {
                for (MediaItem item : event.mMediaItemArrayList) {
                    if (item.getPosition() != null) {
                        all.include(item.getPosition());
                        result += 1;
                    }
                }
            }
            else if (event.position != null){
                all.include(event.position);
                result += 1;
            }

            if (result > 0) { // 1 or more known locations
                zoomToBestPosition(all, result, true);
            }
        }
        catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    @Subscribe
    public void onEvent(NavigateToMapPositionEvent event) {

        if (mMap == null) {
            return;
        }

        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(event.position, ZOOM_LEVEL_FOR_NAVIGATE_TO_POINT);
            mMap.animateCamera(cu);
        }
        catch (Exception e){
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Removes the highlighted marker from the map and clears both references.
     */
    public void removeHighlightedItem() {
        if (mHighlightedMarker != null) {
            try {
                mHighlightedMarker.remove();
                mHighlightedMarker = null;
                mHighlightedMediaItem = null;
            }
            catch (Exception e){
                MyApplication.printStackTrace(e);
            }
        }
    }

    /**
     * Public entry point for highlighting an item; the flag is passed on as updateVideos.
     */
    public void highlightMediaItem(MediaItem item, boolean updateLoadingIndicator) {
        updateHighlightedMarker(item, updateLoadingIndicator);
    }

    /**
     * Shows the item with a single large marker on top of all others. The marker is created once
     * and then moved. Its icon is reloaded only when the thumbnail changes, and the camera pans to
     * it, keeping zoom, tilt and bearing, when it is out of view.
     */
    private void updateHighlightedMarker(MediaItem item, boolean updateVideos) {
        try {
            if (item.getPosition() == null) {
                return;
            }

            if (mHighlightedMarker == null) {
                mHighlightedMarker = mMap.addMarker(new MarkerOptions().position(item.getPosition()));
                mHighlightedMarker.setZIndex(99999.0f);
            }
            else {
                mHighlightedMarker.setPosition(item.getPosition());
            }

            mHighlightedMediaItem = item;

            // Unlike cluster markers, the key has no size part; only the thumbnail decides whether
            // the icon is redrawn.
            int key = item.getThumbUri().hashCode();

            //Important: change tag whenever the clusters itemSet changes.
            Object tag = mHighlightedMarker.getTag();
            if (tag != null && tag instanceof Integer && ((Integer) tag) == key) {
                return; // Nothing to do -> same rendered view
            }

            try {
                BitmapDescriptor descriptor = normalMapItemPlaceholderIcon(mHighlightedMarkerImageView, mHighlightedMarkerIconGenerator, null);
                mHighlightedMarker.setIcon(descriptor);
            }
            catch (Exception e) {
                MyApplication.printStackTrace(e);
            }


            normalMapItemIcon(key, mHighlightedMarker, mGlideResourceManager, mGlideFallbackErrorListener, mHighlightedMediaItem, mBestImageWidthForHighlightedMarker, mBestImageHeightForHighlightedMarker, mMapItemStyleIsRounded, mMapItemStyleIsCircle, mMapItemRounding, null, null, mHighlightedMarkerImageView, null, mHighlightedMarkerIconGenerator, updateVideos);

            // Move the camera if the marker is not in view
            if (! isInBounds(item.getPosition(), null)) {
                try {
                    // Stay with previous zoom
                    CameraPosition cameraPosition = mMap.getCameraPosition();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(item.getPosition()).zoom(cameraPosition.zoom).tilt(cameraPosition.tilt).bearing(cameraPosition.bearing).build()));
                }
                catch (Exception e){
                    MyApplication.printStackTrace(e);
                }
            }
        }
        catch (Exception e){
            MyApplication.printStackTrace(e);
        }
    }
    
    /**
     * Black dot for colour 0, white dot otherwise.
     */
    public static BitmapDescriptor magicDotMapIcon(int color) {
        return BitmapDescriptorFactory.fromResource(color == 0 ? R.mipmap.magic_dot_black : R.mipmap.magic_dot_white);
    }

    /**
     * Clears the image first so the previous thumbnail is not captured in the new icon. A null
     * text gives an icon without a label.
     */
    public static BitmapDescriptor normalMapItemPlaceholderIcon(ImageView clusterImageView, IconGenerator clusterIconGenerator, String clusterText) {
        clusterImageView.setImageDrawable(null);  // Reset to optimize the view recycler
        return BitmapDescriptorFactory.fromBitmap(clusterText == null ? clusterIconGenerator.makeIcon() : clusterIconGenerator.makeIcon(clusterText));
    }

    /**
     * Loads a thumbnail and sets it as the marker icon, drawn through the cluster or single-item
     * generator. A cluster gets its count on top. When a best size is 0, the count icon is set
     * directly without any load. The marker tag becomes the key only after the icon is set, so the
     * duplicate check in onClusterOrClusterItemRendered matches only after a finished load.
     */
    public static void normalMapItemIcon(int key, Marker invokedMarker, RequestManager glideResourceManager, GlideFallbackErrorListener glideFallbackErrorListener, MediaItem onlyMediaItem, int bestImageWidth, int bestImageHeight, boolean isRounded, boolean isCircle, int rounding, Cluster cluster, ImageView clusterImageView, ImageView clusterItemImageView, IconGenerator clusterIconGenerator, IconGenerator clusterItemIconGenerator, boolean updateVideos) {

        if (bestImageWidth == 0 || bestImageHeight == 0) {
            try {
                clusterImageView.setImageDrawable(null); // Reset to optimize for the view recycler
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(cluster != null ? String.valueOf(cluster.getSize()) : "1"));
                invokedMarker.setIcon(descriptor);
                invokedMarker.setTag(key);
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
            return;
        }

        Picasso picassoObject;
        if ((picassoObject = onlyMediaItem.getPicasso()) != null) {

            RequestCreator requestCreator = picassoObject
                    .load(onlyMediaItem.getThumbUri())
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .resize(bestImageWidth,bestImageHeight);
            if (isRounded) {
                requestCreator = requestCreator.transform(new RoundedCornersTransformation(rounding, 0));
            }
            else if (isCircle) {
                // The same transformation as for rounded corners, with radius 150 to give a
                // circle.
                requestCreator = requestCreator.transform(new RoundedCornersTransformation(150, 0)); // Circle-Transformation
            }
            else {
                requestCreator = requestCreator.centerCrop();
            }

            if (!DataProviderSelectionDialogActivity.isLocalContentProvider) {
                requestCreator = requestCreator.stableKey(onlyMediaItem.getCacheKey(false));
            }
            requestCreator.error(R.drawable.ic_placeholder_error_grey_512dp);

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        Bitmap bmp;
                        if (cluster != null) {
                            clusterImageView.setImageBitmap(bitmap);
                            String clusterText = String.valueOf(cluster.getSize());
                            bmp = clusterIconGenerator.makeIcon(clusterText);
                        }
                        else {
                            clusterItemImageView.setImageBitmap(bitmap);
                            bmp = clusterItemIconGenerator.makeIcon();
                        }
                        invokedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                        invokedMarker.setTag(key);
                    }
                    catch (Exception e) {
                        MyApplication.printStackTrace(e);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    MyApplication.printStackTrace(e);
                }
            };
            //Picasso only keeps a WEAK reference to the targets, so keeping a strong reference here.
            //This is required to avoid the garbage collector from cleaning up the target.
            invokedMarker.setTag(target);
            requestCreator.into(target);
        }
        else {
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(true)
                    .override(bestImageWidth,bestImageHeight);
            if (isRounded) {
                requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(rounding));
            } else if (isCircle) {
                // A radius of 999 after CenterCrop rounds the thumbnail into a circle.
                requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(999)); // static Circle Transformation
            }
            else {
                requestOptions = requestOptions.centerCrop();
            }

            RequestManager requestManager = glideResourceManager.setDefaultRequestOptions(requestOptions);

            Object imageUri = onlyMediaItem.getThumbUri();
            if (! DataProviderSelectionDialogActivity.isLocalContentProvider) {
                // With updateVideos, the URI handed on is replaced by a fixed parsed value, and
                // neither the fallback listener nor the error drawable is attached below.
                if (updateVideos) {
                    imageUri = Uri.parse("xxx");
                }
                String cacheKey = onlyMediaItem.getCacheKey(false);
                GlideUrlNoToken model = new GlideUrlNoToken(onlyMediaItem, cluster != null ? clusterImageView : clusterItemImageView, (Uri)imageUri, cacheKey);

                imageUri = model;
            }
            RequestBuilder requestBuilder = requestManager.load(imageUri);

            if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
                requestBuilder = requestBuilder.thumbnail(0.2f); // Uses at least the outline and resizes it properly
            }

            if (! updateVideos) {

                if (!DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    requestBuilder = requestBuilder.listener(glideFallbackErrorListener);
                }
                else { // Local - assume it's broken if we can't find it
                    requestBuilder.error(R.drawable.ic_placeholder_error_grey_512dp);
                }
            }

            requestBuilder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    try {
                        Bitmap bmp;
                        if (cluster != null) {
                            clusterImageView.setImageDrawable(resource);
                            String clusterText = String.valueOf(cluster.getSize());
                            bmp = clusterIconGenerator.makeIcon(clusterText);
                        }
                        else {
                            clusterItemImageView.setImageDrawable(resource);
                            bmp = clusterItemIconGenerator.makeIcon();
                        }
                        invokedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                        invokedMarker.setTag(key);
                    }
                    catch (Exception e){
                        MyApplication.printStackTrace(e);
                    }
                }
            });
        }
    }

    /**
     * Tints a drawable with MULTIPLY and draws it into a bitmap of its intrinsic size, for use as
     * a polyline cap.
     */
    public BitmapDescriptor getCapIcon(Context context, int color, int drawable) {
        Drawable arrowShape = ContextCompat.getDrawable(context,drawable);
        arrowShape.setBounds(0, 0, arrowShape.getIntrinsicWidth(), arrowShape.getIntrinsicHeight());
        arrowShape.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Bitmap bitmap = Bitmap.createBitmap(arrowShape.getIntrinsicWidth(), arrowShape.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        arrowShape.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onPause() {
        // Saves before pausing, so the next restoreCameraPosition returns to this view.
        saveCameraPosition();
        super.onPause();
    }

    /**
     * A data change held back while another screen is in front, applied in onResume.
     */
    private DataChangedEvent backgroundDataChangedEvent = null;

    /**
     * A subset map ignores changes that did not come from a details or subset view. Changes from a
     * details view, or from a subset view while this is the main map, are deferred to onResume.
     * Anything else refreshes at once, and the main map first reloads the global list.
     */
    @Subscribe
    public void onEvent(DataChangedEvent dataChangedEvent) {

        if (!dataChangedEvent.fromDetailsView && !dataChangedEvent.fromSubsetView && !mIsMainViewAndNotSubset) { // Do nothing if it's a Subset-View
            return;
        }

        if (dataChangedEvent.fromDetailsView || (dataChangedEvent.fromSubsetView && mIsMainViewAndNotSubset)) {
            if (backgroundDataChangedEvent == null){
                backgroundDataChangedEvent = dataChangedEvent;
            }
            else {
                // Fold this one into existing one
                boolean tmp = backgroundDataChangedEvent.skipSort;
                // Folding uses AND, so a later event that needs sorting wins: true and false gives
                // false.
                backgroundDataChangedEvent.skipSort = tmp & dataChangedEvent.skipSort;
            }
            return;
        }

        if (mIsMainViewAndNotSubset) {
            // A subset map keeps its own list and only redraws it.
            mMediaItemArrayList = new CopyOnWriteArrayList<>(DataHolderSingleton.mediaDataArrayList);
        }

        mActivity.runOnUiThread(() -> {
            if (mMap != null) { // Only if there's an active mMap -> refresh it!
                refreshMapCluster();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the deferred change once and then discards it.
        if (backgroundDataChangedEvent != null) {

            if (mIsMainViewAndNotSubset) {
                mMediaItemArrayList = new CopyOnWriteArrayList<>(DataHolderSingleton.mediaDataArrayList);
            }

            mActivity.runOnUiThread(() -> {
                if (mMap != null) { // Only if there's an active mMap -> refresh it!
                    refreshMapCluster();
                }
            });

            backgroundDataChangedEvent = null;
        }
    }
}
