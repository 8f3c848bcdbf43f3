/*
 * Runs the main screen of a photo map app. It picks the media data provider: local storage,
 * Dropbox, Google Photos, Google Drive, PhotoPrism or OneDrive. It signs in to that provider and
 * starts one media loading task per refresh. The task's finish callback queues WorkManager
 * follow-up jobs for file metadata, Dropbox metadata and geo resolving. Progress and completion
 * travel as EventBus events, and those handlers update the drawer's busy indicator. The steps
 * share static state: the singletone instance, DataHolderSingleton's main list and
 * DataProviderSelectionDialogActivity's current provider name. Google sign-in runs as numbered
 * steps that hop between worker threads, activity results and permission results. The same
 * activity also handles search, location history import and GPX layer import, which rewrite item
 * positions.
 */
package com.obvevex.photos;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.obvevex.photos._framework.BaseAppTwoTimesExitActivity;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.filter.MediaItemSearchHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.common_sub.GeoResolverLoadingTask;
import com.obvevex.photos.data.loader.common_sub.GeoResolverLoadingWorker;
import com.obvevex.photos.data.loader.provider.BaseLoader;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper2;
import com.obvevex.photos.data.loader.provider.ProviderUtils;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.MediaLoadingTaskDropbox;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.sub.DropboxMetadataLoadingTask;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.sub.DropboxMetadataLoadingWorker;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.utils.DropboxHosts;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.utils.DropboxPicassoClient;
import com.obvevex.photos.data.loader.provider.cloud_google_drive.MediaLoadingTaskGoogleDrive;
import com.obvevex.photos.data.loader.provider.cloud_google_drive.utils.GoogleDriveFile;
import com.obvevex.photos.data.loader.provider.cloud_google_photos.MediaLoadingTaskGooglePhotos;
import com.obvevex.photos.data.loader.provider.cloud_onedrive.DefaultCallback;
import com.obvevex.photos.data.loader.provider.cloud_onedrive.MediaLoadingTaskOneDrive;
import com.obvevex.photos.data.loader.provider.cloud_photoprism.MediaLoadingTaskPhotoPrism;
import com.obvevex.photos.data.loader.provider.local_storage.MediaLoadingTaskLocalContentProvider;
import com.obvevex.photos.data.loader.provider.local_storage.sub.FileMetadataLoadingTask;
import com.obvevex.photos.data.loader.provider.local_storage.sub.FileMetadataLoadingWorker;
import com.obvevex.photos.data.loader.utils.DynamicUriHelper;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.dialogs.buy_more_reload_dialog.BuyMoreReloadDialog;
import com.obvevex.photos.dialogs.buy_more_reload_dialog.IBuyMoreReloadConfirmedListener;
import com.obvevex.photos.dialogs.filter_dialog_google_photos.GooglePhotosFilterDialog;
import com.obvevex.photos.dialogs.hidden_folders_dialog.HiddenFoldersDialog;
import com.obvevex.photos.dialogs.photoprism_connect_dialog.PhotoPrismConnectDialog;
import com.obvevex.photos.dialogs.procs_dialog.BackgroundProcSupervisorHelper;
import com.obvevex.photos.dialogs.status_dialog.StatusBSFragment;
import com.obvevex.photos.dialogs.status_dialog.StatusDialog;
import com.obvevex.photos.dialogs.sure_dialog.SureDialog;
import com.obvevex.photos.events.ClearLayersEvent;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.events.DrawLayerEvent;
import com.obvevex.photos.events.DropboxAccessTokenExpiredEvent;
import com.obvevex.photos.events.DropboxMetadataLoadingTaskFinishedEvent;
import com.obvevex.photos.events.DropboxMetadataLoadingTaskRefreshRequestEvent;
import com.obvevex.photos.events.FileMetadataLoadingTaskFinishedEvent;
import com.obvevex.photos.events.FileMetadataLoadingTaskRefreshRequestEvent;
import com.obvevex.photos.events.GeoResolverFinishedEvent;
import com.obvevex.photos.events.MapExportEvent;
import com.obvevex.photos.events.MapPermissionGrantedEvent;
import com.obvevex.photos.events.NavigateToMapPositionEvent;
import com.obvevex.photos.events.ProviderSelectedEvent;
import com.obvevex.photos.events.RefreshFinishedEvent;
import com.obvevex.photos.events.ResetZoomEvent;
import com.obvevex.photos.events.ScreenRotationEvent;
import com.obvevex.photos.events.SetLocationEventForSelectorHelper;
import com.obvevex.photos.events.SwitchDataProviderRequestEvent;
import com.obvevex.photos.events.UpdateLoadingIndicatorEvent;
import com.obvevex.photos.exceptions.DoNotReportError;
import com.obvevex.photos.feedback.FeedbackHelper;
import com.obvevex.photos.geocoder.GeocoderHelper;
import com.obvevex.photos.in_app_purchase.FreeTrialPurchaseHelper;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelperCallbackListener;
import com.obvevex.photos.location_history.LocationHistoryCacheHelper;
import com.obvevex.photos.location_history.LocationHistoryDataLists;
import com.obvevex.photos.location_history.LocationHistoryHelper;
import com.obvevex.photos.preferences.PreferencesAppActivity;
import com.obvevex.photos.preferences.handling.ChangedHelper;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewHelper;
import com.obvevex.photos.utils.ExternalAppHelper;
import com.obvevex.photos.utils.IDoneListener;
import com.obvevex.photos.utils.SystemSettingsHelper;
import com.obvevex.photos.utils.UriHelper;
import com.obvevex.photos.utils.UriPair;
import com.obvevex.photos.utils.WindowHelper;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor;
import com.obvevex.photos.utils.play_store.AppUpdateChecker;
import com.obvevex.photos.utils.play_store.MarketHelper;
import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.what3words.androidwrapper.What3WordsV3;
import com.what3words.javawrapper.response.ConvertToCoordinates;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The main activity, and the preference change listener for the whole default SharedPreferences
 * file. It is registered in onCreate and unregistered in onDestroy, and every key change is handed
 * to ChangedHelper, including the writes made by the drawer toggles below.
 */
public class MainAppActivity extends BaseAppTwoTimesExitActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Static handle to the live instance. It is set in onCreate only after the duplicate-launch
     * check has passed. onDestroy clears it only if it still points to this object, so destroying
     * an older instance never wipes a newer one.
     */
    public static MainAppActivity singletone;
    /**
     * These codes double as permission request codes for requestPermissions and, from 5 to 7, as
     * activity-result codes for the document pickers opened by selectFile.
     */
    public static final int RC_ASK_PERMISSION_STORAGE = 1;
    public static final int RC_ASK_PERMISSION_LOCATION = 2;
    /**
     * Combined request from askForStorageAndLocationPermission. onRequestPermissionsResult replays
     * it as the storage handler followed by the location handler.
     */
    public static final int RC_ASK_STORAGE_AND_LOCATION = 3;
    /**
     * Combined request from askForLocationAndStoragePermission. When fine location is granted, its
     * handler continues the Google Photos flow at step 3.
     */
    public static final int RC_ASK_LOCATION_AND_STORAGE = 4;
    public static final int RC_ASK_LOCATION_HISTORY_FILE = 5;
    public static final int RC_ASK_DRAW_LAYER_FILE = 6;
    public static final int RC_ASK_IMPORT_LAYER_FILE = 7;
    /**
     * Activity-result codes form their own set, separate from the permission request codes above.
     * Codes 0, 8, the place picker's 1 and the file pickers 5 to 7 must stay distinct from each
     * other; sharing a value with a permission code such as RC_ASK_PERMISSION_STORAGE does not clash.
     */
    private static final int RC_GOOGLE_SIGN_IN = 0;
    /**
     * Used when Google auth throws a recoverable exception that carries a consent intent. The
     * result re-enters step 2 of either the Drive or the Photos flow, depending on the current
     * provider.
     */
    private static final int RC_GOOGLE_REQUEST_AUTHORIZATION = 8;
    /**
     * Root layout that every Snackbar in this activity is anchored to. It is public, so other code
     * can anchor to it as well.
     */
    public View mMainLayout;
    private ProgressBar mBackgroundProcsProgressBar;
    private ImageView mBackgroundProcsDoneImageView;
    private ImageView mStatusImageView;
    /**
     * Set when a DataChangedEvent comes from the details or subset view, in place of updating the
     * indicators. In this file it is only written.
     */
    private boolean backgroundDataChanged = false;
    private TextView versionTextView;
    private ImageView purchaseImageView;
    private NavigationView mDrawer;
    /**
     * Cached once the first OneDrive login succeeds. Later refreshes and getRefreshedMediaItemUri
     * reuse it, and it stays null after a failed login.
     */
    private IOneDriveClient mOneDriveClient;
    /**
     * True only while refreshManually's synchronous call into _refresh is running. Only the
     * Dropbox branch reads it, to force a new OAuth login in place of reusing the stored token.
     */
    private boolean isMnaualRefresh=false;
    /**
     * Created in onCreate. It stays null if building it throws, and it is handed to
     * FreeTrialPurchaseHelper by the drawer's pro actions.
     */
    public InAppPurchaseHelper mInAppPurchaseHelper=null;
    /**
     * Remembers that a purchasedPro callback has already arrived. The thank-you message and reload
     * run only for a purchase reported on the first callback. For example, if the first callback
     * says false and a later one says true, no reload happens, because the flag was set by the
     * first.
     */
    private Boolean purchaseCallbackReceived=false;
    /**
     * The one provider loader currently in flight. Each _onRefreshWith... method sets it, and it
     * is cleared either by that loader's finish callback or by stopMediaLoadingTaskIfRunning.
     */
    public BaseLoader mRunningMediaLoadingTask;
    /**
     * Built on a worker thread in googleDrive_step_2_afterGoogleSign, and read by
     * getRefreshedMediaItemUri for Drive downloads.
     */
    private Drive mGoogleDriveService=null;
    /**
     * Passed to each loader's constructor and reset to true right after. A caller that sets it to
     * false therefore affects only the next loader built.
     */
    public boolean mCacheOnlyIfAvailable = true;
    /**
     * Google account used for token requests. It is filled by sign-in, by consent results, or
     * lazily in getRefreshedMediaItemUri.
     */
    public GoogleSignInAccount mGoogleSignInAccount = null;
    /**
     * Location history used to place Google Photos items. It is restored from cache, parsed from a
     * picked file, created empty, or extended in memory by a GPX import.
     */
    private LocationHistoryDataLists mLocationHistoryDataLists=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any use of this inherited field inside the base
        // class's onCreate already sees the value.
        rotationMode="main";
        super.onCreate(savedInstanceState);

        // A launcher tap that lands on an existing task creates a second, non-root instance with
        // MAIN/LAUNCHER. That instance finishes at once and returns before singletone, listeners
        // or EventBus registration are set up.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        singletone=this;

        try {
            // - lay out without limits, light navigation bar on O and up
            Window window = getWindow();

            // Lets the window draw under the status and navigation bars. The whole block sits in a
            // try, so a failure here is only logged and startup continues.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Asks for dark navigation bar icons, which the platform supports only from API 26
                // on.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
        catch (Exception e)
        {
            MyApplication.printStackTrace(e);
        }


        // From here on, every preference write, including the toggles in the drawer listener
        // below, calls onSharedPreferenceChanged on this activity.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // The layout must be inflated before any of the findViewById calls below, or they return
        // null.
        setContentView(R.layout.drawer);

        mMainLayout=findViewById(R.id.mainLayout);

        mDrawer = findViewById(R.id.drawer);

        // All of these views live in the first header of the NavigationView, not in the activity
        // layout, so they are looked up through getHeaderView(0).
        versionTextView = (TextView)mDrawer.getHeaderView(0).findViewById(R.id.versionTextView);
        purchaseImageView = (ImageView)mDrawer.getHeaderView(0).findViewById(R.id.proPacksImageView);
        mBackgroundProcsProgressBar= mDrawer.getHeaderView(0).findViewById(R.id.loadingProgressBar);
        mBackgroundProcsDoneImageView= mDrawer.getHeaderView(0).findViewById(R.id.backgroundProcessDoneImageView);
        mStatusImageView= mDrawer.getHeaderView(0).findViewById(R.id.statusImageView);


        // - show under the cutout on P and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes object is changed in place. Short-edge mode lets content extend into
            // the display cutout on API 28 and up.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }


        // - get data
        if (!DataHolderSingleton.dataLoaded)
        {
            Log.d("LEVLOG","The application was just stared or has been terminated. Reloading data...");  //NON-NLS

            // May open the provider selection screen instead of loading, when no provider has been
            // chosen yet.
            _refresh();

            displayStatusWarningsIfNeeded();
        }
        // - end get data


        mDrawer.setNavigationItemSelectedListener(
                item -> {
                    int id = item.getItemId();
                    if (id== R.id.pref_map_never_cluster_diff_countries)
                    {
                        // Reads the current boolean and stores its negation. The cast assumes the
                        // preference layer returns a Boolean for this key.
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_never_cluster_diff_countries", !(boolean)UserPreferencesHandler.readValue(MainAppActivity.this,"pref_map_never_cluster_diff_countries"));
                    }
                    else
                    if (id== R.id.pref_magic_dots)
                    {
                        // Same read, negate and write toggle as above, for the magic dots setting.
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_magic_dots", !(boolean)UserPreferencesHandler.readValue(MainAppActivity.this,"pref_magic_dots"));
                    }
                    else
                    if (id== R.id.pref_map_item_size_disabled)
                    {
                        // The strings written for pref_map_item_size must match the case labels in
                        // refreshDrawer; a new size needs both places changed, or its checkmark
                        // never shows.
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_item_size", "DISABLED");
                    }
                    else
                    if (id== R.id.pref_map_item_size_number)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_item_size", "NUMBER");
                    }
                    else
                    if (id== R.id.pref_map_item_size_small)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_item_size", "SMALL");
                    }
                    else
                    if (id== R.id.pref_map_item_size_normal)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_item_size", "NORMAL");
                    }
                    else
                    if (id== R.id.pref_map_item_size_large)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_item_size", "LARGE");
                    }
                    else
                    if (id== R.id.pref_map_item_style_normal)
                    {
                        // Style values NORMAL, ROUNDED and CIRCLE correspond to the three cases in
                        // refreshDrawer's style switch.
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_item_style", "NORMAL");
                    }
                    else
                    if (id== R.id.pref_map_item_style_rounded)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_item_style", "ROUNDED");
                    }
                    else
                    if (id== R.id.pref_map_item_style_circle)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_item_style", "CIRCLE");
                    }
                    else
                    if (id== R.id.pref_map_paths_mode_disabled)
                    {
                        // Path mode values DISABLED, ALL, INTELLIGENT and LOCATION_HISTORY
                        // correspond to the four cases in refreshDrawer's paths switch.
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_paths_mode", "DISABLED");
                    }
                    else
                    if (id== R.id.pref_map_paths_mode_all)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_paths_mode", "ALL");
                    }
                    else
                    if (id== R.id.pref_map_paths_mode_intelligent)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_paths_mode", "INTELLIGENT");
                    }
                    else
                    if (id== R.id.pref_map_paths_mode_location_history)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_paths_mode", "LOCATION_HISTORY");
                    }
                    else
                    if (id== R.id.pref_map_heatmap_size_disabled)
                    {
                        // Heatmap values DISABLED, XS, S, M, L and XL correspond to the six cases
                        // in refreshDrawer's heatmap switch.
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_heatmap_size", "DISABLED");
                    }
                    else
                    if (id== R.id.pref_map_heatmap_size_xs)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_heatmap_size", "XS");
                    }
                    else
                    if (id== R.id.pref_map_heatmap_size_s)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_heatmap_size", "S");
                    }
                    else
                    if (id== R.id.pref_map_heatmap_size_m)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_heatmap_size", "M");
                    }
                    else
                    if (id== R.id.pref_map_heatmap_size_l)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_heatmap_size", "L");
                    }
                    else
                    if (id== R.id.pref_map_heatmap_size_xl)
                    {
                        UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_map_heatmap_size", "XL");
                    }
                    else
                    if (id== R.id.action_hidden_folders)
                    {
                        // Called with no done listener; the dialog's result alone drives the cache
                        // clear and reload.
                        actionHiddenFolders(null);
                    }
                    else
                    if (id== R.id.action_google_photos_filter)
                    {
                        // The dialog hands back a filter and an album name. Both are stored, and
                        // the preference listener forwards each write to ChangedHelper.
                        new GooglePhotosFilterDialog(MainAppActivity.this, (filter, albumName) -> {
                            UserPreferencesHandler.writeValue(this, "pref_google_photos_filter", filter);
                            UserPreferencesHandler.writeValue(this, "pref_google_photos_filter_album_name", albumName);
                        });
                    }
                    else
                    if (id== R.id.take_screenshot)
                    {
                        // Screenshot and export both go out as one event type; the mode string
                        // tells the subscriber which one is meant.
                        EventBus.getDefault().post(new MapExportEvent("SCREENSHOT"));
                    }
                    else
                    if (id== R.id.export)
                    {
                        EventBus.getDefault().post(new MapExportEvent("EXPORT"));
                    }
                    else
                    if (id== R.id.draw_layer)
                    {
                        // The picked file comes back in onActivityResult under
                        // RC_ASK_DRAW_LAYER_FILE and is posted as a DrawLayerEvent. The picker
                        // opens only when storage permission is already granted.
                        selectFile(MainAppActivity.RC_ASK_DRAW_LAYER_FILE);
                    }
                    else
                    if (id== R.id.draw_clear_layers)
                    {
                        // Posts a ClearLayersEvent for the subscribers that draw layers.
                        EventBus.getDefault().post(new ClearLayersEvent());
                    }
                    else
                    if (id== R.id.action_all_settings)
                    {
                        startActivity(new Intent(this,PreferencesAppActivity.class));
                    }
                    else
                    if (id== R.id.action_feedback)
                    {
                        FeedbackHelper.onFeedbackAction(MainAppActivity.this, null, null);
                    }
                    else
                    if (id== R.id.action_pro)
                    {
                        try {
                            // Any exception from the purchase flow is shown as a toast rather than
                            // crashing the drawer click.
                            FreeTrialPurchaseHelper.clickHandler(MainAppActivity.this, mInAppPurchaseHelper);
                        }
                        catch (Exception ex)
                        {
                            MyApplication.toastSomething(ex);
                        }
                    }

                    // Runs for every menu item, including ones that open a dialog or another
                    // screen.
                    closeDrawer();

                    return true;
                });


        // Header text is a fixed literal, not read from the package info.
        versionTextView.setText("9.12.01");

        // The pro packs image in the header starts the same purchase flow as the drawer's pro
        // item, then closes the drawer.
        purchaseImageView.setOnClickListener(v -> {
            try {
                FreeTrialPurchaseHelper.clickHandler(MainAppActivity.this, mInAppPurchaseHelper);
                closeDrawer();
            }
            catch (Exception ex)
            {
                MyApplication.toastSomething(ex);
            }
        });


        // Tapping either the busy spinner or the done icon first requests an indicator update,
        // then opens the background process dialog.
        mBackgroundProcsProgressBar.setOnClickListener(view -> {
            updateLoadingIndicators();

            BackgroundProcSupervisorHelper.showDialog(MainAppActivity.this);
        });
        mBackgroundProcsDoneImageView.setOnClickListener(view -> {
            updateLoadingIndicators();

            BackgroundProcSupervisorHelper.showDialog(MainAppActivity.this);
        });

        // The status icon opens the status dialog, after the same indicator update.
        mStatusImageView.setOnClickListener(view -> {
            updateLoadingIndicators();

            new StatusDialog(MainAppActivity.this);
        });


        // - in-app purchase
        try {
            // The billing helper may call back on its own thread, so each callback body is posted
            // to the UI thread before it touches views or starts loaders.
            InAppPurchaseHelperCallbackListener callbackListener = new InAppPurchaseHelperCallbackListener() {
                @Override
                public void purchasedPro(Boolean purchased) {
                    runOnUiThread(() -> {
                        supportInvalidateOptionsMenu();
                        // When this activity is marked paused and a details screen instance
                        // exists, that screen is finished, so the user comes back to this one
                        // after the purchase.
                        if (isPaused && DetailsAppActivity.singletone!=null)
                        {
                            // - close the details view
                            try {
                                DetailsAppActivity.singletone.finish();
                            }
                            catch (Exception e_finish)
                            {
                                MyApplication.printStackTrace(e_finish);
                            }
                        }
                        // Reacts only to a purchase reported on the first callback; see
                        // purchaseCallbackReceived.
                        if (purchased && !purchaseCallbackReceived) {

                            // - notify the user
                            new Handler().postDelayed(() -> {
                                String trial = MainAppActivity.this.getString(R.string.thank_you_enjoy_your_time);
                                @SuppressLint("ShowToast")
                                final Snackbar rateSnackbar = Snackbar.make(mMainLayout, trial, 5000);
                                rateSnackbar.setAction(MainAppActivity.this.getString(android.R.string.ok), v -> rateSnackbar.dismiss());
                                WindowHelper.displaySnackbarWithBottomMargin(MainAppActivity.this, rateSnackbar);
                            }, 10000);
                            // - end notify the user

                            cancelRefreshIfRunning();

                            // For cloud providers the cached list is dropped and the main list
                            // emptied, then a manual reload follows. Local storage keeps its cache
                            // and only reloads.
                            if (!DataProviderSelectionDialogActivity.isLocalContentProvider) {
                                //clear the cache and data
                                MediaItemListCacheHelper.clearCachedMediaItemArrayList(DataProviderSelectionDialogActivity.currentProviderMemoryCache);

                                // Emptying the main list and posting DataChangedEvent shows the
                                // cleared state before the reload fills it again.
                                DataHolderSingleton.resetMainList();
                                EventBus.getDefault().post(new DataChangedEvent());
                            }


                            // Skipped without effect while BackgroundProcSupervisorHelper reports
                            // media loaders as still busy.
                            refreshManually();
                        }

                        // Set after every callback, purchased or not, so only the first one can
                        // trigger the reload above.
                        purchaseCallbackReceived = true;
                    });
                }
                @Override
                public void purchasedProPack(Boolean purchased) {

                    runOnUiThread(() -> {
                        // Unlike purchasedPro, this path runs on every purchased callback, with no
                        // first-call guard.
                        if (purchased) {

                            cancelRefreshIfRunning();

                            if (!DataProviderSelectionDialogActivity.isLocalContentProvider) {
                                // - ask whether to buy more or to clear the cache and reload
                                new BuyMoreReloadDialog(MainAppActivity.this, new IBuyMoreReloadConfirmedListener() {
                                    @Override
                                    public void onBuyMore() {
                                        FreeTrialPurchaseHelper.clickHandler(MainAppActivity.this, mInAppPurchaseHelper);
                                    }

                                    @Override
                                    public void onClearCacheAndReload() {
                                        MediaItemListCacheHelper.clearCachedMediaItemArrayList(DataProviderSelectionDialogActivity.currentProviderMemoryCache);
                                        DataHolderSingleton.resetMainList();
                                        EventBus.getDefault().post(new DataChangedEvent());

                                        // The reload is delayed by 1000 ms after the clear and the
                                        // DataChangedEvent are posted.
                                        new Handler().postDelayed(() -> refreshManually(), 1000);

                                    }
                                });
                            } else {
                                // Local storage skips the dialog and goes straight to clear and
                                // reload, with the same 1 s delay.
                                MediaItemListCacheHelper.clearCachedMediaItemArrayList(DataProviderSelectionDialogActivity.currentProviderMemoryCache);

                                DataHolderSingleton.resetMainList();
                                EventBus.getDefault().post(new DataChangedEvent());

                                new Handler().postDelayed(() -> refreshManually(), 1000);
                            }

                        }
                    });
                }
            };
            // The listener must exist before the helper is built. The purchase query then runs on
            // a named background thread, so onCreate does not block on billing.
            mInAppPurchaseHelper = new InAppPurchaseHelper(callbackListener);
            new Thread(() -> {
                Thread.currentThread().setName("getInAppPurchases");
                mInAppPurchaseHelper.getInAppPurchases(MainAppActivity.this);
            }).start();
        }
        catch (Exception ex)
        {
            MyApplication.printStackTrace(ex);
        }
        // - end in-app purchase


        EventBus.getDefault().register(this);


        // - see if update is available (asynchronously)
        if ((boolean)UserPreferencesHandler.readValue(this,"pref_check_app_update")) {
            new Thread(() -> {
                try {
                    Thread.currentThread().setName("Check for Updates Thread");
                    // - wait for like 5 seconds, let other things happen first...
                    Thread.sleep(5 * 1000);
                    // - end wait for like 5 seconds, let other things happen first...

                    if (AppUpdateChecker.getNewestVersionIfAvailable(MainAppActivity.this) != null) {
                        runOnUiThread(() -> {
                            String updateAvailable = this.getString(R.string.update_available);
                            @SuppressLint("ShowToast")
                            final Snackbar rateSnackbar = Snackbar.make(mMainLayout, updateAvailable, 4000);
                            rateSnackbar.setAction(this.getString(R.string.update), view -> {
                                rateSnackbar.dismiss();

                                MarketHelper.openMarket(MainAppActivity.this);
                            });
                            WindowHelper.displaySnackbarWithBottomMargin(MainAppActivity.this, rateSnackbar);
                        });
                    }
                }
                catch (Exception e)
                {
                    MyApplication.printStackTrace(e);
                }
            }).start();
        }
        // - end see if update is available (asynchronously)



        handleExtras(getIntent());
    }



    // - for get online files
    public UriPair getRefreshedMediaItemUri(MediaItem item) throws Exception {
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache)
        {
            case "OneDrive":
                return MediaLoadingTaskOneDrive.getRefreshedMediaItemUri(item, mOneDriveClient);
            case "Google Drive":
                return MediaLoadingTaskGoogleDrive.getRefreshedMediaItemUri(item, mGoogleDriveService);
            case "Google Photos":
                // - get signin account if it's not already set
                if (mGoogleSignInAccount==null) {
                    // Fills the account lazily, for example when this runs before the Photos
                    // sign-in steps have set it in this process.
                    mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
                }

                return MediaLoadingTaskGooglePhotos.getRefreshedMediaItemUri(item, MainAppActivity.getGoogleAccessToken(this, mGoogleSignInAccount));
            case "Dropbox":
                return null;
        }
        return null;
    }
    // - end for get online files



    @Override
    public void onNewIntent(Intent intent){
        setIntent(intent);//must store the new intent unless getIntent() will return the old one
        // Runs the same extras logic as onCreate for intents delivered to the existing instance.
        handleExtras(intent);
    }

    /**
     * Three cases: a null intent does nothing; a search_query extra starts a search; otherwise a
     * data URI or clip data is opened as a photo and the map moves to its EXIF location.
     */
    private void handleExtras(Intent intent){

        if (intent==null)
        {
            return;
        }


        Uri fileToOpen = intent.getData();
        ClipData clipdata = intent.getClipData();

        // - search query
        if (intent.hasExtra("search_query"))
        {
            String query = intent.getStringExtra("search_query");

            // - this intent is from a notification
            int notificationId = getIntent().getIntExtra("notification_id", -1);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes the notification that delivered the search, or calls cancel with -1 when the
            // extra is missing.
            notificationManager.cancel(notificationId);

            Log.d("LEVLOG", String.format("Searching '%s'...", query));
            // No SearchView or anchor is passed, so a search with no matches and no geocoded place
            // ends in a toast rather than a snackbar.
            MainAppActivity.search(this,query, null, null);
        }
        else
        // - end search query
        if (fileToOpen!=null || clipdata!=null) {

            // - read exif
            try
            {
                // A shared multi-selection uses only its first item.
                if (fileToOpen==null)
                {
                    //only the first item
                    fileToOpen = clipdata.getItemAt(0).getUri();
                }

                // A file without GPS data gives null; the exception raised next is caught below
                // and shown as a toast, so nothing navigates.
                final LatLng latLngFinal = ExifHelper.getLocation(this, fileToOpen);

                if (latLngFinal==null)
                {
                    throw new Exception(String.format("No location found for file %s",fileToOpen));
                }

                // - navigate after a short delay
                new Handler().postDelayed(() -> runOnUiThread(() -> EventBus.getDefault().post(new NavigateToMapPositionEvent(latLngFinal))), 1 * 1000);
            }
            catch (Exception e1)
            {
                MyApplication.toastSomething(e1);
            }
            // - end read exif

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Shared foreground flag on the application class; it is cleared here and set again in
        // onResume.
        MyApplication.uiInForeground=false;
    }

    @Override
    public void onResume() {
        super.onResume();

        MyApplication.uiInForeground = true;

        // - for dropbox login
        if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Dropbox"))
        {
            String accessToken = (String)UserPreferencesHandler.readValue(this, "pref_key_dropbox_access_token");
            if (accessToken == null || accessToken.length()==0) {
                accessToken = Auth.getOAuth2Token(); //generate Access Token
                if (accessToken != null) {
                    // Stored first, so the next normal refresh reuses it without a new login.
                    UserPreferencesHandler.writeValue(this, "pref_key_dropbox_access_token", accessToken);
                    //Initialize Dropbox Client
                    DbxRequestConfig config = DropboxHosts.requestConfig(MyApplication.get().getString(R.string.dropboxAppKey));
                    // The client is built from the app key and the new token, then handed to the
                    // Dropbox Picasso client before loading starts.
                    DbxClientV2 client = new DbxClientV2(config, accessToken);
                    DropboxPicassoClient.init(MyApplication.get(), client);

                    _onRefreshWithDropboxAccessToken(accessToken);
                }
            }
        }
        // - end for dropbox login


        // - add current location to location history file (asynchronously)
        new Thread(() -> LocationHistoryHelper.addLocationToLocationHistory(getApplicationContext())).start();
        // - end add current location to location history file
    }

    @Override
    public void onDestroy() {

        // Both registrations made in onCreate are undone here, before super.onDestroy.
        EventBus.getDefault().unregister(this);

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        if (singletone==this)
        {
            singletone = null;
        }

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer was already closed does the base
        // class handle back.
        if (closeDrawer()) { }
        else {
            // - let super decide
            super.onBackPressed();
            // - end let super decide
        }
    }


    /**
     * Refreshes the provider info and checkmarks before showing the drawer. Returns true only when
     * this call opened it, and false when it was already open or the layout is missing.
     */
    public boolean openDrawer() {

        refreshDataProviderInfoInDrawer();
        refreshDrawer();

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true only when the drawer was open and this call closed it; onBackPressed depends on
     * that result.
     */
    private boolean closeDrawer() { DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }
        else
        {
            return false;
        }
    }



    /**
     * Searches on a thread named Search. A query starting with three slashes is sent to what3words
     * and mapped to coordinates. Any other query filters a copy of the main list: matches open a
     * subset preview, and with no matches the query is geocoded to a map position. The last
     * fallback is a no-results snackbar or toast. Works with any Activity because it is static.
     */
    public static void search(Activity activity, final String query, SearchView searchView, View anchorView)
    {
        // Shown before the thread starts, so the user sees feedback even if the lookup takes a
        // while.
        MyApplication.toastSomething(activity.getString(R.string.searching,query), "info"); //updatable

        new Thread(() -> {
            Thread.currentThread().setName("Search");
            try
            {
                if (query.startsWith("///"))
                {
                    //what3words
                    ConvertToCoordinates res = new What3WordsV3(activity.getString(R.string.what3WordsAPIKey), activity).convertToCoordinates(query).execute();

                    // Both a successful response and non-null coordinates are required before
                    // navigating.
                    if (res.isSuccessful() && res.getCoordinates()!=null)
                    {
                        activity.runOnUiThread(() -> {
                            try {
                                Log.d("w3w.res.toString", res.toString());
                                Log.d("w3w.res.getCoordinates", res.getCoordinates().toString());

                                EventBus.getDefault().post(new NavigateToMapPositionEvent((new LatLng(res.getCoordinates().getLat(), res.getCoordinates().getLng()))));
                            }
                            catch (Exception nul)
                            {
                                MyApplication.toastSomething(nul);
                            }
                        });
                    }
                    else {
                        // getError may itself be missing, so the log call is guarded and any
                        // failure there is only printed.
                        try {
                            Log.e("what3words", res.getError().getMessage());
                        }
                        catch (Exception e)
                        {
                            MyApplication.printStackTrace(e);
                        }
                        MyApplication.toastSomething(activity.getString(R.string.search_no_results), "warning");
                    }

                }
                else {


                    // - filter
                    ArrayList<MediaItem> match = new ArrayList<>();
                    // Filtering runs over a copy, so changes to the shared main list during the
                    // search do not affect this loop.
                    ArrayList<MediaItem> list = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);


                    for (MediaItem mediaItem : list) {

                        if (MediaItemSearchHelper.filter(activity,mediaItem, query))
                            match.add(mediaItem);
                    }
                    // - end filter

                    activity.runOnUiThread(() -> {
                        try {
                            if (match.size() > 0) {
                                MyApplication.toastSomething(activity.getString(R.string.search_x_results, String.valueOf(match.size())), "success");

                                // - for multivisualize
                                int dataId = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(match)).getId();


                                // The last argument is a mode string passed through unchanged to
                                // the preview helper.
                                SubsetPreviewHelper.startActivity(activity,dataId, query, true, "LATEST/SPLITSCREEN");


                                // Clears and collapses the search field only when the caller
                                // supplied one.
                                if (searchView!=null) {
                                    searchView.setQuery("", false);
                                    searchView.setIconified(true);
                                }
                            }
                            else
                            {
                                // With no media matches, the query is treated as a place name. A
                                // position found moves the map after a no-results toast.
                                LatLng position = GeocoderHelper.reverseGeocode(query);
                                if (position != null) {
                                    MyApplication.toastSomething(R.string.search_no_results,"info"); //updatable

                                    EventBus.getDefault().post(new NavigateToMapPositionEvent(position));

                                } else {
                                    // For cloud providers with an anchor, a 6-second snackbar
                                    // offers to search in the provider's external app. Local
                                    // storage or a missing anchor gets a warning toast.
                                    if (!DataProviderSelectionDialogActivity.isLocalContentProvider && anchorView != null) {
                                        @SuppressLint("ShowToast")
                                        final Snackbar rateSnackbar = Snackbar.make(anchorView, activity.getString(R.string.search_no_results), 6 * 1000);
                                        rateSnackbar.setAction(activity.getString(R.string.action_open_external_app), view -> {
                                            rateSnackbar.dismiss();

                                            ExternalAppHelper.openExternalAppForSearch(activity,query);
                                        });

                                        //cancel other toasts if needed
                                        MyApplication.cancelToastIfNeeded();

                                        WindowHelper.displaySnackbarWithBottomMargin(activity, rateSnackbar);
                                    } else {
                                        MyApplication.toastSomething(activity.getString(R.string.search_no_results), "warning"); //updatable
                                    }
                                }
                            }
                        }
                        catch (Exception e2)
                        {
                            MyApplication.toastSomething(e2);
                        }
                    });
                }
            }
            catch (Exception e)
            {
                MyApplication.toastSomething(e);
            }
        }).start();
    }



    // - CLICK HANDLERS

    public static void openExternalApp(Activity activity) {
        try {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(ProviderUtils.getExternalAppPackageName());
            if (launchIntent != null) {
                activity.startActivity(launchIntent);//null pointer check in case package name was not found
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(ProviderUtils.getExternalAppURL()));
                activity.startActivity(intent);
            }

        }
        catch (Exception e)
        {
            MyApplication.toastSomething(e);
        }
    }



    /**
     * Without a provider, the selection screen is shown.
     */
    private void switchDataProvider()
    {
        switchDataProvider(null);
    }
    /**
     * Stops all loading, forgets the stored and in-memory provider, marks the data unloaded and
     * posts the empty list. It then either selects the given provider directly or opens the
     * selection screen.
     */
    private void switchDataProvider(String provider)
    {
        cancelRefreshIfRunning();

        // An empty string means no provider, which is exactly what _refresh checks to decide that
        // the user must choose one.
        UserPreferencesHandler.writeValue(this,"pref_data_provider", "");

        DataProviderSelectionDialogActivity.currentProviderMemoryCache="";
        DataHolderSingleton.dataLoaded=false;
        DataHolderSingleton.resetMainList();
        EventBus.getDefault().post(new DataChangedEvent());

        if (provider!=null) {

            DataProviderSelectionDialogActivity.providerSelected(this, provider);
        }
        else
        {
            startActivity(new Intent(this, DataProviderSelectionDialogActivity.class));
        }

    }


    /**
     * Stores the folder list chosen in the dialog, stops loading, drops the provider cache and the
     * main list, then reloads. doneListener runs right after the reload is started, not after it
     * ends.
     */
    public void actionHiddenFolders(final IDoneListener doneListener)
    {
        new HiddenFoldersDialog(MainAppActivity.this, list -> {
            UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_hidden_folders",list);
            // - cancel loading if running
            cancelRefreshIfRunning();

            MediaItemListCacheHelper.clearCachedMediaItemArrayList(DataProviderSelectionDialogActivity.currentProviderMemoryCache);
            DataHolderSingleton.resetMainList();
            EventBus.getDefault().post(new DataChangedEvent());


            refreshManually();

            if (doneListener!=null)
            {
                doneListener.done();
            }
        });
    }

    // - CLICK HANDLERS

    protected boolean needToAskForStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return (ContextCompat.checkSelfPermission(MainAppActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainAppActivity.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainAppActivity.this, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return (ContextCompat.checkSelfPermission(MainAppActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(MainAppActivity.this, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED);
            } else {
                return (ContextCompat.checkSelfPermission(MainAppActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * True only when neither fine nor coarse location is granted; a device with just coarse
     * granted returns false.
     */
    protected boolean needToAskForLocationPermission() {
        return (ContextCompat.checkSelfPermission(MainAppActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }

    // Storage & Location
    protected void askForStorageAndLocationPermission() {


        // On API 33 and up the rationale check keys on READ_MEDIA_IMAGES; older levels key on
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainAppActivity.this,
                    Manifest.permission.READ_MEDIA_IMAGES)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                @SuppressLint("ShowToast")
                final Snackbar rationaleSnackbar = Snackbar.make(mMainLayout, getString(R.string.permission_needed_external_storage), Snackbar.LENGTH_INDEFINITE);
                rationaleSnackbar.setAction(getString(R.string.action_settings), view -> {
                    rationaleSnackbar.dismiss();

                    SystemSettingsHelper.openAppSettings(MainAppActivity.this);
                });
                WindowHelper.displaySnackbarWithBottomMargin(MainAppActivity.this, rationaleSnackbar);
            } else {

                // Request the permission. A callback method
                // onRequestPermissionsResult()
                // will be called in the code to handle the user's response.
                ActivityCompat.requestPermissions(MainAppActivity.this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.ACCESS_MEDIA_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        MainAppActivity.RC_ASK_STORAGE_AND_LOCATION);
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainAppActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                @SuppressLint("ShowToast")
                final Snackbar rationaleSnackbar = Snackbar.make(mMainLayout, getString(R.string.permission_needed_external_storage), Snackbar.LENGTH_INDEFINITE);
                rationaleSnackbar.setAction(getString(R.string.action_settings), view -> {
                    rationaleSnackbar.dismiss();

                    SystemSettingsHelper.openAppSettings(MainAppActivity.this);
                });
                WindowHelper.displaySnackbarWithBottomMargin(MainAppActivity.this, rationaleSnackbar);
            } else {

                // Request the permission. A callback method
                // onRequestPermissionsResult()
                // will be called in the code to handle the user's response.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(MainAppActivity.this,

                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_MEDIA_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            MainAppActivity.RC_ASK_STORAGE_AND_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(MainAppActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            MainAppActivity.RC_ASK_STORAGE_AND_LOCATION);
                }

            }
        }
    }

    /**
     * Same structure as askForStorageAndLocationPermission, but the rationale check keys on fine
     * location and the request goes out under code 4. That code's handler continues the Google
     * Photos flow.
     */
    protected void askForLocationAndStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainAppActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                @SuppressLint("ShowToast")
                final Snackbar rationaleSnackbar = Snackbar.make(mMainLayout, getString(R.string.permission_needed_location), Snackbar.LENGTH_INDEFINITE);
                rationaleSnackbar.setAction(getString(R.string.action_settings), view -> {
                    rationaleSnackbar.dismiss();

                    SystemSettingsHelper.openAppSettings(MainAppActivity.this);
                });
                WindowHelper.displaySnackbarWithBottomMargin(MainAppActivity.this, rationaleSnackbar);
            } else {

                // Request the permission. A callback method
                // onRequestPermissionsResult()
                // will be called in the code to handle the user's response.
                ActivityCompat.requestPermissions(MainAppActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.ACCESS_MEDIA_LOCATION},
                        MainAppActivity.RC_ASK_LOCATION_AND_STORAGE);

            }
        } else{
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainAppActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                @SuppressLint("ShowToast")
                final Snackbar rationaleSnackbar = Snackbar.make(mMainLayout, getString(R.string.permission_needed_location), Snackbar.LENGTH_INDEFINITE);
                rationaleSnackbar.setAction(getString(R.string.action_settings), view -> {
                    rationaleSnackbar.dismiss();

                    SystemSettingsHelper.openAppSettings(MainAppActivity.this);
                });
                WindowHelper.displaySnackbarWithBottomMargin(MainAppActivity.this, rationaleSnackbar);
            } else {

                // Request the permission. A callback method
                // onRequestPermissionsResult()
                // will be called in the code to handle the user's response.

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(MainAppActivity.this,

                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_MEDIA_LOCATION},
                            MainAppActivity.RC_ASK_LOCATION_AND_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(MainAppActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MainAppActivity.RC_ASK_LOCATION_AND_STORAGE);
                }

            }
        }
    }


    /**
     * Does nothing while media loaders are still busy. The flag covers only the synchronous part
     * of _refresh, and the finally block clears it even if _refresh throws.
     */
    public void refreshManually() {

        if (!BackgroundProcSupervisorHelper.areMediaLoadersDone())
            return;


        isMnaualRefresh = true;
        try {
            _refresh();
        }
        finally
        {
            isMnaualRefresh = false;
        }
    }

    /**
     * Empty means no provider has been chosen, so the selection screen opens; any other name
     * invalidates the menu and starts the provider-specific refresh.
     */
    public void _refresh() {

        String provider = DataProviderSelectionDialogActivity.refreshMemoryCache(this);
        if (provider.isEmpty())
        {
            // - no data provider chosen, so let the user choose it
            startActivity(new Intent(this, DataProviderSelectionDialogActivity.class));
        }
        else {
            invalidateOptionsMenu();
            _refreshWithProvider(provider);
        }
    }

    /**
     * Dispatches on the provider's display name. These literals must match the names compared in
     * getRefreshedMediaItemUri, google_step_1_signIn and refreshDrawer. Every cloud branch also
     * records pref_last_cloud_provider; local storage does not.
     */
    private void _refreshWithProvider(String provider)
    {
        switch(provider)
        {
            case "Local Storage":

                // Missing storage permission leads to a request under code 3. When it is granted,
                // the result handler starts the local load.
                if (needToAskForStoragePermission()) {
                    askForStorageAndLocationPermission();
                } else {
                    _onRefreshWithLocalStoragePermission();
                }
                break;
            case "Dropbox":

                // A manual refresh clears the stored token and starts a fresh OAuth login;
                // onResume then picks up the new token and starts the loader.
                if (isMnaualRefresh) {
                    UserPreferencesHandler.writeValue(MainAppActivity.this, "pref_key_dropbox_access_token", "");
                    Auth.startOAuth2Authentication(this, getString(R.string.dropboxAppKey));
                }
                else {
                    String accessToken = (String)UserPreferencesHandler.readValue(this,"pref_key_dropbox_access_token");
                    if (accessToken!=null && accessToken.length()>0)
                        _onRefreshWithDropboxAccessToken(accessToken);
                    else
                        Auth.startOAuth2Authentication(this, getString(R.string.dropboxAppKey));
                }



                UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_last_cloud_provider", provider);
                break;
            case "Google Photos":

                // Both Google providers share step 1; it branches on currentProviderMemoryCache to
                // continue with the Drive or the Photos flow.
                google_step_1_signIn();

                UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_last_cloud_provider", provider);

                break;
            case "Google Drive":

                google_step_1_signIn();

                UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_last_cloud_provider", provider);
                break;
            case "PhotoPrism":

                // With a stored token, the download token is renewed on a worker thread before the
                // loader starts on the UI thread. A failure there shows a toast and no loader
                // starts.
                String accessToken = (String)UserPreferencesHandler.readValue(this,"pref_key_photoprism_access_token");
                if (accessToken!=null && accessToken.length()>0) {
                    new Thread(() -> {
                        try {
                            refreshPhotoPrismDownloadToken(this);


                            runOnUiThread(() -> _onRefreshWithPhotoPrismAccessToken(accessToken));
                        }
                        catch(Exception ex)
                        {
                            MyApplication.toastSomething(ex);
                        }
                    }).start();
                }
                else {
                    // - no photoprism access token yet, ask for the connection details
                    new PhotoPrismConnectDialog(this, (server_url, user_name, password, access_token) -> {
                        new Thread(() -> {
                            try {
                                final String accessTokenFinal = loginToPhotoPrism(MainAppActivity.this, user_name, password, access_token);


                                runOnUiThread(() -> _onRefreshWithPhotoPrismAccessToken(accessTokenFinal));
                            }
                            catch(Exception ex)
                            {
                                MyApplication.toastSomething(ex);
                            }
                        }).start();
                    });
                }


                UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_last_cloud_provider", provider);
                break;
            case "OneDrive":

// - for OneDrive
                if (mOneDriveClient == null) {

                        getOneDriveClient(MainAppActivity.this, new DefaultCallback<IOneDriveClient>() {
                            @Override
                            public void success(IOneDriveClient result) {
                                mOneDriveClient = result;
                                _onRefreshWithOneDriveClient(result);
                            }

                            @Override
                            public void failure(ClientException error) {
                                MyApplication.toastSomething(error);
                                _onRefreshWithOneDriveClient(null);
                            }
                        });
                }
                else
                    _onRefreshWithOneDriveClient(mOneDriveClient);

                UserPreferencesHandler.writeValue(MainAppActivity.this,"pref_last_cloud_provider", provider);
                    break;
// - end for OneDrive
            default:
        // An unrecognized provider name only produces a toast; no loader starts.
        MyApplication.toastSomething(new Exception(String.format("Unknown data provider: %s", provider)));
        }
    }




    /**
     * Returns the PhotoPrism session token and stores both it and the download token. A missing
     * token and password means guest mode: the config is fetched and the token becomes public. A
     * missing token with a password posts a session login and takes the token from the
     * X-Session-Id header. A given token is checked by fetching the config. Any non-200 status
     * throws with the response body.
     */
    public static String loginToPhotoPrism(Context context, String user_name, String password, String accessToken) throws Exception {

        // The URL comes from the application context, not from the context argument.
        String photoPrismUrl = (String)UserPreferencesHandler.readValue(MyApplication.get(), "pref_key_photoprism_url");

        if (accessToken==null || accessToken.isEmpty()) {

            if (password==null || password.isEmpty()) {

                //guest mode
                String configUrl = String.format("%s/api/v1/config", photoPrismUrl);

                Request requestConfig = new Request.Builder().url(configUrl).build();
                OkHttpClient client1 = new OkHttpClient.Builder().build();
                final Response responseConfig = client1.newCall(requestConfig).execute();

                if (responseConfig.code() != 200) {
                    throw new Exception(responseConfig.body().string());
                }
                // The guest token is stored only after the config request has returned 200.
                accessToken="public";
                UserPreferencesHandler.writeValue(context, "pref_key_photoprism_access_token", "public");


                String jsonResString = responseConfig.body().string();
                JSONObject jsonRes = new JSONObject(jsonResString);


                // getString throws if the config has no downloadToken, and that exception
                // propagates to the caller.
                String downloadToken = jsonRes.getString("downloadToken");

                UserPreferencesHandler.writeValue(context, "pref_key_photoprism_download_token", downloadToken);

                //also store in memory
                DynamicUriHelper.downloadToken = downloadToken;
            }
            else {


                // The session request sends JSON with UserName and Password.
                String loginUrl = String.format("%s/api/v1/session", photoPrismUrl);

                JSONObject postData = new JSONObject();
                postData.put("UserName", user_name);
                postData.put("Password", password);

                Request requestAuth = new Request.Builder().url(loginUrl).post(RequestBody.create(postData.toString(), MediaType.parse("application/json; charset=utf-8"))).build();
                // Only the login client sets 20-second connect, write and read timeouts; the
                // config requests use OkHttp's defaults.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
                Response responseAuth = null;

                responseAuth = client.newCall(requestAuth).execute();


                if (responseAuth.code() == 200) {
                    try {
                        accessToken = responseAuth.headers().get("X-Session-Id"); //this is the access token


                        if (accessToken == null) {
                            // The response is closed before throwing so its connection is
                            // released.
                            responseAuth.close();
                            throw new Exception("App Password seems required ('X-Session-Id' Header not found)");
                        }

                        UserPreferencesHandler.writeValue(context, "pref_key_photoprism_access_token", accessToken);


                        String resString = responseAuth.body().string();
                        String downloadToken;
                        // Accepts two response shapes: downloadToken nested in a config object, or
                        // at the top level. The fallback parses the saved body string again,
                        // because the body can be read only once.
                        try {
                            JSONObject jsonRes1 = new JSONObject(resString);


                            downloadToken = jsonRes1.getJSONObject("config").getString("downloadToken"); //fails if there is no config object
                        } catch (Exception e) {
                            JSONObject jsonRes = new JSONObject(resString);


                            downloadToken = jsonRes.getString("downloadToken");
                        }
                        UserPreferencesHandler.writeValue(context, "pref_key_photoprism_download_token", downloadToken);


                        //also store in memory
                        DynamicUriHelper.downloadToken = downloadToken;
                    } catch (Exception e) {
                        throw e;
                    }
                } else {
                    // A JSON body with an error field is reduced to that message; any other body
                    // is thrown as raw text.
                    String body = responseAuth.body().string();
                    try {
                        JSONObject jsonResponse = new JSONObject(body);
                        body = jsonResponse.getString("error");

                    } catch (Exception e) {

                    }
                    throw new Exception(body);
                }
            }
        }
        else{
            //access token is passed as argument

            String configUrl = String.format("%s/api/v1/config", photoPrismUrl);

            // In this branch the config is fetched without a session header, unlike
            // refreshPhotoPrismDownloadToken.
            Request requestConfig = new Request.Builder().url(configUrl).build();
            OkHttpClient client1 = new OkHttpClient.Builder().build();
            final Response responseConfig = client1.newCall(requestConfig).execute();

            if (responseConfig.code() != 200) {
            throw new Exception(responseConfig.body().string());
            }

            // The given token is stored only after the config request succeeds.
            UserPreferencesHandler.writeValue(context, "pref_key_photoprism_access_token", accessToken);


            String jsonResString = responseConfig.body().string();
            JSONObject jsonRes = new JSONObject(jsonResString);


            String downloadToken = jsonRes.getString("downloadToken");

            UserPreferencesHandler.writeValue(context, "pref_key_photoprism_download_token", downloadToken);

            //also store in memory
            DynamicUriHelper.downloadToken = downloadToken;
        }

        // In guest mode the returned token is the literal public.
        return accessToken;
    }


    /**
     * Renews only the download token, sending the stored access token as the X-Session-Id header.
     * It throws on any non-200 status. Called on a worker thread before the PhotoPrism loader
     * starts.
     */
    public static void refreshPhotoPrismDownloadToken(Context context) throws Exception
    {
        String photoPrismUrl = (String)UserPreferencesHandler.readValue(MyApplication.get(), "pref_key_photoprism_url");
        String accessToken = (String)UserPreferencesHandler.readValue(context, "pref_key_photoprism_access_token");

        String configUrl = String.format("%s/api/v1/config", photoPrismUrl);

        Request requestConfig = new Request.Builder().url(configUrl).addHeader("X-Session-Id", accessToken).build();
        OkHttpClient client1 = new OkHttpClient.Builder().build();
        final Response responseConfig = client1.newCall(requestConfig).execute();

        if (responseConfig.code() != 200) {
            throw new Exception(responseConfig.body().string());
        }



        String jsonResString = responseConfig.body().string();
        JSONObject jsonRes = new JSONObject(jsonResString);


        String downloadToken = jsonRes.getString("downloadToken");

        UserPreferencesHandler.writeValue(context, "pref_key_photoprism_download_token", downloadToken);

        //also store in memory
        DynamicUriHelper.downloadToken = downloadToken;
    }


    /**
     * Builds the local loader with a finish callback and a progress callback, then starts it. The
     * progress callback posts a DataChangedEvent on every tick. The finish callback clears
     * mRunningMediaLoadingTask, queues file metadata loading and posts a change if the loader
     * found any.
     */
    private void _onRefreshWithLocalStoragePermission() {
            mRunningMediaLoadingTask = new MediaLoadingTaskLocalContentProvider((thereWereChanges) -> {
                mRunningMediaLoadingTask = null;

                // - continue the chain with file metadata
                WorkManager.getInstance(MyApplication.get()).enqueue(
                        new OneTimeWorkRequest.Builder(FileMetadataLoadingWorker.class).build()
                );
                // - end continue the chain with file metadata


                if (thereWereChanges) {
                    EventBus.getDefault().post(new DataChangedEvent());
                }

                updateLoadingIndicators();
            }, (somethingChanged, progress, max, step) -> EventBus.getDefault().post(new DataChangedEvent()), false, mCacheOnlyIfAvailable);
            // Resetting right after construction limits a false cache flag to this one loader.
            mCacheOnlyIfAvailable = true;
            mRunningMediaLoadingTask.start();
        // The status string is set after start and before the indicators are refreshed.
        mRunningMediaLoadingTask.mStatus="Running";
            updateLoadingIndicators();
    }

    /**
     * Same pattern as the local loader, plus the access token. The finish callback queues both geo
     * resolving and Dropbox metadata loading, so they can run side by side.
     */
    private void _onRefreshWithDropboxAccessToken(String accessToken) {

        mRunningMediaLoadingTask = new MediaLoadingTaskDropbox((thereWereChanges) -> {
            mRunningMediaLoadingTask = null;

            // - continue the chain of processing loading items (workmanager)


            WorkManager.getInstance(MyApplication.get()).enqueue(
                    new OneTimeWorkRequest.Builder(GeoResolverLoadingWorker.class).build()
            );

            // The worker receives the token as input data under the key accessToken.
            WorkManager.getInstance(MyApplication.get()).enqueue(
                    new OneTimeWorkRequest.Builder(DropboxMetadataLoadingWorker.class)
                            .setInputData(new Data.Builder().putString("accessToken", accessToken).build())
                            .build()
            );

            // - end continue the chain of processing loading items (workmanager)

            if (thereWereChanges) {
                EventBus.getDefault().post(new DataChangedEvent());
            }

            updateLoadingIndicators();
        }, (somethingChanged, progress, max, step) -> EventBus.getDefault().post(new DataChangedEvent()), accessToken, false, mCacheOnlyIfAvailable);
        mCacheOnlyIfAvailable = true;
        mRunningMediaLoadingTask.start();
        mRunningMediaLoadingTask.mStatus="Running";
        updateLoadingIndicators();

    }

    /**
     * PhotoPrism's finish callback queues only geo resolving; no metadata worker follows.
     */
    private void _onRefreshWithPhotoPrismAccessToken(final String access_token) {

        mRunningMediaLoadingTask = new MediaLoadingTaskPhotoPrism((somethingChanged) -> {
            mRunningMediaLoadingTask = null;


            // - continue the chain with geo
            WorkManager.getInstance(MyApplication.get()).enqueue(
                    new OneTimeWorkRequest.Builder(GeoResolverLoadingWorker.class).build()
            );

            if (somethingChanged) {
                EventBus.getDefault().post(new DataChangedEvent());
            }

            updateLoadingIndicators();
        }, (somethingChanged, progress, max, step) ->
        {
            EventBus.getDefault().post(new DataChangedEvent());
        }, access_token, false, mCacheOnlyIfAvailable);
        mCacheOnlyIfAvailable = true;
        mRunningMediaLoadingTask.start();
        mRunningMediaLoadingTask.mStatus="Running";
        updateLoadingIndicators();

    }


    /**
     * Reuses the last signed-in account when there is one and goes straight to step 2 of Drive or
     * Photos. Otherwise it launches the sign-in screen with email scope, whose result returns
     * under RC_GOOGLE_SIGN_IN.
     */
    private void google_step_1_signIn() {
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (mGoogleSignInAccount!=null) {
            if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Drive"))
                googleDrive_step_2_afterGoogleSign(null, mGoogleSignInAccount);
            else
                googlePhotos_step_2_afterGoogleSign();
        }
        else{
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build());
            startActivityForResult(googleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
        }
    }

    /**
     * Builds a read-only Drive client for the account; no request is made here. A
     * google.drive.rootUrl system property, when set, replaces the default API root.
     */
    public static Drive getGoogleDriveService(Context context, final GoogleSignInAccount googleSignInAccount) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive.readonly"));
        credential.setSelectedAccount(googleSignInAccount.getAccount());
        NetHttpTransport transport = new NetHttpTransport();
        JsonFactory jsonFactory = new GsonFactory();
        return new Drive.Builder(transport, jsonFactory, credential)
                .setRootUrl(System.getProperty("google.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                .setApplicationName(context.getString(R.string.my_app_name))
                .build();
    }
    /**
     * Builds the Drive service and looks up the folder to scan on a worker thread. A non-empty
     * folder loads with its files. A missing or empty one only shows a toast and loads nothing.
     * Recoverable auth errors open the consent screen; other failures show a toast and load with
     * mayOmitFolderFiles true.
     */
    private void googleDrive_step_2_afterGoogleSign(Task<GoogleSignInAccount> task, GoogleSignInAccount googleSignInAccount)
    {
        try {
            if (googleSignInAccount == null) {
                // The task is only consulted when no account was passed. Its ApiException is
                // caught by the outer catch and shown as a toast.
                googleSignInAccount = task.getResult(ApiException.class);
            }

            // The parameter is reassigned above, so an effectively final copy is needed for the
            // lambda.
            final GoogleSignInAccount googleSignInAccountCopy = googleSignInAccount;

            new Thread(() -> {
                // Assigned on the worker thread; step 3 receives the service as an argument rather
                // than reading the field.
                mGoogleDriveService = getGoogleDriveService(this, googleSignInAccountCopy);

                try {
                    // - get the relevant folder and then read it
                    List<GoogleDriveFile> folderFiles = MediaLoadingTaskGoogleDrive.getDriveFolder(this, mGoogleDriveService);
                    if (folderFiles != null && folderFiles.size() > 0)
                        runOnUiThread(() -> {
                            googleDrive_step_3_load(mGoogleDriveService, folderFiles, false);
                        });
                    else
                        runOnUiThread(() -> {
                            // - folder not found
                            String folderToScanText = (String) UserPreferencesHandler.readValue(this, "pref_folder_to_scan");
                            // The message includes the configured folder name from
                            // pref_folder_to_scan.
                            MyApplication.toastSomething(new Exception(String.format("Folder %s not found in your Google Drive", folderToScanText)));
                        });
                }
                catch (UserRecoverableAuthIOException e)
                {
				// The consent result arrives under RC_GOOGLE_REQUEST_AUTHORIZATION and re-runs
				// step 2 with the last signed-in account.
				startActivityForResult(e.getIntent(), RC_GOOGLE_REQUEST_AUTHORIZATION);
			}
				catch (GoogleAuthIOException e) {
                    MyApplication.toastSomething(e.getCause());

                    runOnUiThread(() -> {
                        // - load without folder files
                        googleDrive_step_3_load(mGoogleDriveService, null, true);
                    });
                } catch (Exception e) {
                    MyApplication.toastSomething(e);
                    runOnUiThread(() -> {
                        // - load without folder files
                        googleDrive_step_3_load(mGoogleDriveService, null, true);
                    });
                }
            }).start();
            // - end get the relevant folder and then read it


        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Blocking call for a read-only Photos library token for the account's email. Callers in this
     * file invoke it from worker threads. It throws UserRecoverableAuthException when the user
     * still has to grant consent.
     */
    public static String getGoogleAccessToken(Context context, final GoogleSignInAccount googleSignInAccount) throws GoogleAuthException, IOException {

        return  GoogleAuthUtil.getToken(context,  new Account(googleSignInAccount.getEmail(), "com.google"), "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly");
    }

    /**
     * Removes a token from the Google auth cache, so the next getToken call obtains a new one.
     */
    public static void clearGoogleAuthToken(Context context, String accessToken) throws IOException, GoogleAuthException {
        GoogleAuthUtil.clearToken(context, accessToken);
    }

    /**
     * Requests a token on a worker thread only to surface auth problems before any dialog appears.
     * Success continues to step 3 with mayOmit false. Consent needed opens the consent screen.
     * Other errors show a toast and continue with mayOmit true.
     */
    private void googlePhotos_step_2_afterGoogleSign()
    {
        try {
            new Thread(() -> {

                try {
                    // - make sure a token can be obtained (may require user authorization)
                    getGoogleAccessToken(this, mGoogleSignInAccount);

                    runOnUiThread(() -> googlePhotos_step_3_askForLocationHistoryFile(false));
                }
                catch (UserRecoverableAuthException e)
                {
                    startActivityForResult(e.getIntent(), RC_GOOGLE_REQUEST_AUTHORIZATION);
                }
                catch (Exception e) {
                    MyApplication.toastSomething(e);
                    runOnUiThread(() -> googlePhotos_step_3_askForLocationHistoryFile(true));
                }
            }).start();


        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Same loader pattern as the other providers. folderFiles may be null, in which case
     * mayOmitFolderFiles is true. The finish callback queues geo resolving.
     */
    private void googleDrive_step_3_load(Drive googleDriveService, List<GoogleDriveFile> folderFiles, boolean mayOmitFolderFiles)
    {

        mRunningMediaLoadingTask = new MediaLoadingTaskGoogleDrive((somethingChanged) -> {
            mRunningMediaLoadingTask = null;

            WorkManager.getInstance(MyApplication.get()).enqueue(
                    new OneTimeWorkRequest.Builder(GeoResolverLoadingWorker.class).build()
            );

            if (somethingChanged) {
            EventBus.getDefault().post(new DataChangedEvent());
            }

            updateLoadingIndicators();
            }, (somethingChanged, progress, max, step) -> EventBus.getDefault().post(new DataChangedEvent()), googleDriveService, folderFiles, mayOmitFolderFiles, mCacheOnlyIfAvailable);
       mCacheOnlyIfAvailable = true;
        mRunningMediaLoadingTask.start();
        mRunningMediaLoadingTask.mStatus="Running";
        updateLoadingIndicators();
    }

    /**
     * Accounts listed in a comma-separated resource skip location history; the email is lowercased
     * and compared to each entry exactly. Other accounts use the cached history if present and go
     * to step 8. Without a cache, a dialog asks: OK starts the download guide, Later continues
     * with empty history, and Cancel stops the flow with nothing loaded.
     */
    private void googlePhotos_step_3_askForLocationHistoryFile(boolean mayOmitLocationHistoryDataLists)
    {
        // - PREPARE LOCATIONHISTORY
        if (mGoogleSignInAccount!=null && mGoogleSignInAccount.getEmail()!=null && new ArrayList<>(Arrays.asList(getString(R.string.accounts_to_exclude_for_location_history).split(","))).contains(mGoogleSignInAccount.getEmail().toLowerCase())) {
            googlePhotos_step_35_continueWithEmptyLocationHistory(mayOmitLocationHistoryDataLists);
        }
        else
        {
            // - load cached location history data lists
            mLocationHistoryDataLists = LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists();

            if (mLocationHistoryDataLists ==null) {
                new MaterialAlertDialogBuilder(MainAppActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.download_location_history_file_google_photos_title)
                        .setMessage(getString(R.string.use_location_history_or_not))
                        .setPositiveButton(android.R.string.ok, (dialogInterface12, i12) -> askToDownloadLocationHistoryFile(mayOmitLocationHistoryDataLists))
                        .setNegativeButton(R.string.later, (dialogInterface1, i1) ->
                        {
                            googlePhotos_step_35_continueWithEmptyLocationHistory(mayOmitLocationHistoryDataLists);
                        })

                        .setNeutralButton(android.R.string.cancel, (dialogInterface, i) -> {
                        })
                        .create()
                        .show();
            }
            else
            {
                googlePhotos_step_8_startRefresh(mayOmitLocationHistoryDataLists);
            }
        }
        // - end PREPARE LOCATIONHISTORY
    }


    // - download LocationHistory

    public void googlePhotos_step_35_continueWithEmptyLocationHistory(boolean mayOmitLocationHistoryDataLists)
    {
        // The empty history is also cached, so the next step 3 finds a cached list and skips its
        // dialog. That matters below: if location must first be granted, the code 4 handler
        // re-enters step 3, which then goes straight to step 8.
        mLocationHistoryDataLists = new LocationHistoryDataLists();
        LocationHistoryCacheHelper.saveCachedLocationHistoryDataLists(mLocationHistoryDataLists);

        //if no permission, it will show explanation dialogs
        if (needToAskForLocationPermission())
        {
            askForLocationAndStoragePermission();
        }
        else
        {
            googlePhotos_step_8_startRefresh(mayOmitLocationHistoryDataLists);
        }
    }
    /**
     * OK opens the Takeout page from resources in a browser and shows this same dialog again, so
     * the user can answer Done once the download finishes. Done moves on to picking the file;
     * Cancel ends the flow.
     */
    public void askToDownloadLocationHistoryFile(boolean mayOmitLocationHistoryDataLists)
    {


        // - 1 ask to download LocationHistory file

        new MaterialAlertDialogBuilder(MainAppActivity.this)
                .setCancelable(false)
                .setTitle(DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos") ? R.string.download_location_history_file_google_photos_title : R.string.download_location_history_file_title)
                .setMessage(DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos") ? R.string.download_location_history_file_google_photos_message : R.string.download_location_history_file_message)
                .setPositiveButton(android.R.string.ok, (dialogInterface1, i1) -> {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        browserIntent.setData(Uri.parse(getString(R.string.google_takeout_url)));
                        startActivity(browserIntent);


                        // - ask again, to be answered when done downloading the LocationHistory file
                        askToDownloadLocationHistoryFile(mayOmitLocationHistoryDataLists);
                    }
                    catch (Exception e)
                    {
                        MyApplication.toastSomething(e);
                    }

                })

                .setNegativeButton(R.string.done, (dialogInterface, i) -> {
                    try {
                        selectDownloadPathOfLocationHistory(mayOmitLocationHistoryDataLists);
                    }
                    catch (Exception e)
                    {
                        MyApplication.toastSomething(e);
                    }
                })
                .setNeutralButton(android.R.string.cancel, (dialogInterface, i) -> {
                })
                .create()
                .show();
        // - end 1 ask to download LocationHistory file

    }

    /**
     * Public entry point for GPX import; the picked file is parsed in onActivityResult under
     * RC_ASK_IMPORT_LAYER_FILE.
     */
    public void selectImportLayerFile()
    {
        selectFile(MainAppActivity.RC_ASK_IMPORT_LAYER_FILE);
    }


    /**
     * OK opens the picker under RC_ASK_LOCATION_HISTORY_FILE, or asks for storage permission
     * first. Cancel returns to the download dialog. Help opens the help page and then shows this
     * dialog again.
     */
    private void selectDownloadPathOfLocationHistory(boolean mayOmitLocationHistoryDataLists) {


        // - 2 select where the downloaded LocationHistory file is

        new MaterialAlertDialogBuilder(MainAppActivity.this)
                .setCancelable(false)
                .setTitle(R.string.pick_location_history_after_download_title)
                .setMessage(getString(R.string.pick_location_history_after_download_message))
                .setPositiveButton(android.R.string.ok, (dialogInterface1, i1) -> {
                    try {
                        if (needToAskForStoragePermission()) {
                            askForStorageAndLocationPermission();
                        } else {
                            selectFile(RC_ASK_LOCATION_HISTORY_FILE);
                        }

                    }
                    catch (Exception e)
                    {
                        MyApplication.toastSomething(e);
                    }
                })

                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    //back to downloading location history
                    askToDownloadLocationHistoryFile(mayOmitLocationHistoryDataLists);
                })
                .setNeutralButton(R.string.action_help, (dialogInterface, i) -> {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        browserIntent.setData(Uri.parse(getString(R.string.google_photos_help_url)));
                        startActivity(browserIntent);

                        //back to this after help
                        selectDownloadPathOfLocationHistory(mayOmitLocationHistoryDataLists);
                    }
                    catch (Exception e)
                    {
                        MyApplication.toastSomething(e);
                    }
                })
                .create()
                .show();
        // - end 2 select where the downloaded LocationHistory file is

    }
    /**
     * If storage permission is missing, only the permission is requested and no picker opens now.
     * The permission result continues with the location history picker for Google Photos or the
     * local load for local storage, not with the requestCode passed here. ACTION_OPEN_DOCUMENT
     * with persistable read permission lets the returned URI be read again later.
     */
    private void selectFile(final int requestCode) {
            if (needToAskForStoragePermission()) {
                askForStorageAndLocationPermission();
            } else {
                Intent intent = new Intent();
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);



                startActivityForResult(intent, requestCode);
            }
    }


    /**
     * Parses the picked history file on the progress dialog's worker. When the main list already
     * holds items, estimated positions are applied to a copy and the result becomes
     * ALREADY_APPLIED. On an empty list the result stays null, and postExecute triggers a manual
     * reload instead. A parse error shows a toast, reopens the picker and marks HAD_EXCEPTION.
     */
    private void parseLocationHistoryFile(final boolean mayOmitLocationHistoryDataLists, final InputStream zipFileInputStream, final Uri selectedLocationHistoryFileUri)
    {

        final GenericProgressDialogAsyncTask asyncTask = new GenericProgressDialogAsyncTask(MainAppActivity.this,R.string.parsing, getString(R.string.please_wait_while_parsing), 0,false ,new ProgressExecutor() {
            @Override
            public void execute(GenericProgressDialogAsyncTask asyncTask) {

                try {
                    mLocationHistoryDataLists = LocationHistoryHelper.parseLocationHistoryDataLists(MainAppActivity.this, asyncTask, zipFileInputStream, selectedLocationHistoryFileUri);

                    // - also apply location history to the already loaded media items
                    if (DataHolderSingleton.mediaDataArrayList.size() > 0) {
                        // Setting the title touches views, so it is posted to the UI thread.
                        runOnUiThread(() -> asyncTask.setTitle(getString(R.string.loading)));

                        EstimatedLocationHelper estimatedLocationHelper = new EstimatedLocationHelper(mLocationHistoryDataLists);
                        boolean resolverChanged = false; //track if any changes made. to avoid redundant writing to file
                        for (MediaItem mediaItem : new ArrayList<>(DataHolderSingleton.mediaDataArrayList)) {

                            // Cancelling stops the loop early; postExecute sees canceled and
                            // reopens the picker.
                            if (asyncTask.canceled)
                                return;


                            boolean result = estimatedLocationHelper.treatNextMediaItem(mediaItem);
                            if (result) {
                                resolverChanged = true;
                            }
                        }

                        // the proper save to file (when real change is made)
                        if (resolverChanged) {
                            // The cache is saved and DataChangedEvent is posted only when at least
                            // one item moved.
                            MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                            //notify
                            runOnUiThread(() -> EventBus.getDefault().post(new DataChangedEvent()));
                        }


                        asyncTask.result="ALREADY_APPLIED";
                    }
                }
                catch (Exception e1)
                {
                    MyApplication.toastSomething(e1);

                    //ask again for file
                    selectFile(RC_ASK_LOCATION_HISTORY_FILE);

                    // A non-null result stops postExecute from reloading after a failure.
                    asyncTask.result="HAD_EXCEPTION";
                }

            }

            @Override
            public void postExecuteUIThread(GenericProgressDialogAsyncTask asyncTask) {
                if (asyncTask.canceled)
                {
                    //ask again for file
                    selectFile(RC_ASK_LOCATION_HISTORY_FILE);
                }
                else if (asyncTask.result==null)//not already applied to main list
                    refreshManually();
            }
        });
        asyncTask.start();

    }


    /**
     * Fetches the token on a worker thread, then starts the Photos loader on the UI thread.
     * Consent needed opens the consent screen. Other errors show a toast and still start the
     * loader, with a null token.
     */
    private void googlePhotos_step_8_startRefresh(boolean mayOmitLocationHistoryDataLists) {

        new Thread(() -> {
            try {
                String accessToken = getGoogleAccessToken(this, mGoogleSignInAccount);

                // mLocationHistoryDataLists is read when the lambda runs on the UI thread, not
                // when the thread starts.
                runOnUiThread(() -> _onRefreshWithGooglePhotosTokenAndPathToLocationHistoryDataLists(mayOmitLocationHistoryDataLists, mLocationHistoryDataLists, accessToken));
            }
            catch (UserRecoverableAuthException e)
            {
                startActivityForResult(e.getIntent(), RC_GOOGLE_REQUEST_AUTHORIZATION);
            }
            catch (Exception e) {
                MyApplication.toastSomething(e);
                runOnUiThread(() -> _onRefreshWithGooglePhotosTokenAndPathToLocationHistoryDataLists(mayOmitLocationHistoryDataLists, mLocationHistoryDataLists, null));
            }
        }).start();
    }


    /**
     * The loader receives the history lists, the token and the mayOmit flag; its finish callback
     * queues geo resolving.
     */
    private void _onRefreshWithGooglePhotosTokenAndPathToLocationHistoryDataLists(boolean mayOmitLocationHistoryDataLists, final LocationHistoryDataLists locationHistoryDataLists, String accessToken) {

        mRunningMediaLoadingTask = new MediaLoadingTaskGooglePhotos((somethingChanged) -> {
            mRunningMediaLoadingTask = null;


            WorkManager.getInstance(MyApplication.get()).enqueue(
                    new OneTimeWorkRequest.Builder(GeoResolverLoadingWorker.class).build()
            );

            if (somethingChanged) {
                EventBus.getDefault().post(new DataChangedEvent());
            }


            updateLoadingIndicators();

        }, (somethingChanged, progress, max, step) -> EventBus.getDefault().post(new DataChangedEvent()), locationHistoryDataLists, accessToken, mayOmitLocationHistoryDataLists, mCacheOnlyIfAvailable);
        mCacheOnlyIfAvailable = true;
        mRunningMediaLoadingTask.start();
        mRunningMediaLoadingTask.mStatus="Running";
        updateLoadingIndicators();
    }

    /**
     * Two authenticators share the client id from resources: the consumer one with a read-only
     * OneDrive scope, and the work-account one with a fixed local redirect URL.
     */
    public static IClientConfig getOneDriveConfig()
    {
        // - for onedrive
        return DefaultClientConfig.createWithAuthenticators(
                new MSAAuthenticator() {
                    @Override
                    public String getClientId() {
                        return MyApplication.get().getString(R.string.oneDriveClientId);
                    }

                    @Override
                    public String[] getScopes() {
                        return new String[]{"onedrive.readonly"};
                    }
                },
                new ADALAuthenticator() {
                    @Override
                    public String getClientId() {
                        return MyApplication.get().getString(R.string.oneDriveClientId);
                    }

                    /**
                     * @return The redirect URL
                     */
                    @Override
                    protected String getRedirectUrl() {
                        return "https://localhost";
                    }
                }
        );
        // - end for onedrive
    }

    /**
     * Builds the config and starts the SDK login. The callback receives either the client or a
     * ClientException.
     */
    public static void getOneDriveClient(Activity activity, DefaultCallback<IOneDriveClient> callback)
    {
        IClientConfig _config = getOneDriveConfig();
        // - login
        new OneDriveClient
                .Builder()
                .fromConfig(_config)
                .loginAndBuildClient(activity, callback);
        // - end login
    }

    /**
     * The client may be null after a failed login; the loader is built with it anyway, and its
     * finish callback queues geo resolving.
     */
    private void _onRefreshWithOneDriveClient(IOneDriveClient client) {

        mRunningMediaLoadingTask = new MediaLoadingTaskOneDrive((somethingChanged) -> {
            mRunningMediaLoadingTask = null;


            WorkManager.getInstance(MyApplication.get()).enqueue(
                    new OneTimeWorkRequest.Builder(GeoResolverLoadingWorker.class).build()
            );

            if (somethingChanged) {
                EventBus.getDefault().post(new DataChangedEvent());
            }

            updateLoadingIndicators();

        }, (somethingChanged, progress, max, step) -> EventBus.getDefault().post(new DataChangedEvent()), client, mCacheOnlyIfAvailable);
        mCacheOnlyIfAvailable = true;
        mRunningMediaLoadingTask.start();
        mRunningMediaLoadingTask.mStatus="Running";
        updateLoadingIndicators();
    }

    /**
     * Fired when a provider has been chosen. It resets the map zoom, reshows status warnings and
     * rebuilds the menu before refreshing. isMnaualRefresh is false here, so Dropbox reuses a
     * stored token.
     */
    @Subscribe
    public void onEvent(ProviderSelectedEvent event) {
        //the data provider changed, reset zoom to default
        EventBus.getDefault().post(new ResetZoomEvent());

        displayStatusWarningsIfNeeded();

        supportInvalidateOptionsMenu();

        _refreshWithProvider(event.provider);
    }
    /**
     * Shows a toast and an indefinite snackbar. OK clears the stored token and restarts OAuth;
     * onResume then stores the new token and reloads.
     */
    @Subscribe
    public void onEvent(DropboxAccessTokenExpiredEvent event)
    {
        MyApplication.toastSomething(getString(R.string.dropbox_access_token_expired),"error");

        @SuppressLint("ShowToast")
        final Snackbar rateSnackbar = Snackbar.make(mMainLayout, getString(R.string.dropbox_access_token_expired), Snackbar.LENGTH_INDEFINITE);
        rateSnackbar.setAction(getString(android.R.string.ok), view -> {
            rateSnackbar.dismiss();

            UserPreferencesHandler.writeValue(MainAppActivity.this, "pref_key_dropbox_access_token", "");
            Auth.startOAuth2Authentication(this, getString(R.string.dropboxAppKey));
        });
        WindowHelper.displaySnackbarWithBottomMargin(MainAppActivity.this, rateSnackbar);
    }


    /**
     * Shows the status icon and a 4-second snackbar whose OK opens the status dialog when any
     * check fails. INVISIBLE rather than GONE keeps the icon's space in the header.
     */
    private void displayStatusWarningsIfNeeded() {

        if (!StatusBSFragment.isEverythingOk(this)) {
            //set status icon visibility
            mStatusImageView.setVisibility(View.VISIBLE);

            @SuppressLint("ShowToast")
            final Snackbar rateSnackbar = Snackbar.make(mMainLayout, R.string.status_issues, 4 * 1000);
            rateSnackbar.setAction(this.getString(android.R.string.ok), view -> {
                new StatusDialog(MainAppActivity.this);
                rateSnackbar.dismiss();
            });
            WindowHelper.displaySnackbarWithBottomMargin(MainAppActivity.this, rateSnackbar);
        }
        else {
            //set status icon visibility
            mStatusImageView.setVisibility(View.INVISIBLE); //invisible (for positioning)
        }
    }


    /**
     * Priority 1 delivers this before default-priority subscribers that receive the same event in
     * the same thread mode.
     */
    @Subscribe(priority = 1)
    public void onEvent(RefreshFinishedEvent event){
        updateLoadingIndicators();
    }

    /**
     * Sets menu visibility for the current provider and marks the one stored value in each
     * radio-style group. A stored value matching no case leaves that group's checkmarks as they
     * were.
     */
    public void refreshDrawer()
    {

        // Hidden folders apply only to local storage, and the album filter only to Google Photos.
        mDrawer.getMenu().findItem(R.id.action_hidden_folders).setVisible(DataProviderSelectionDialogActivity.isLocalContentProvider);
        mDrawer.getMenu().findItem(R.id.action_google_photos_filter).setVisible(DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos"));
        // Checked when at least one folder is hidden; the cast requires the preference layer to
        // return an ArrayList of strings.
        mDrawer.getMenu().findItem(R.id.action_hidden_folders).setChecked(((ArrayList<String>)UserPreferencesHandler.readValue(this,"pref_hidden_folders")).size() > 0);
        String googleFilter = (String)UserPreferencesHandler.readValue(this,"pref_google_photos_filter");
        // Checked for any set filter other than the all-items value.
        mDrawer.getMenu().findItem(R.id.action_google_photos_filter).setChecked((googleFilter!=null && !googleFilter.equals("__ALL_EXCL_ARCHIVED__")));

        mDrawer.getMenu().findItem(R.id.pref_map_never_cluster_diff_countries).setChecked((boolean)UserPreferencesHandler.readValue(this,"pref_map_never_cluster_diff_countries"));
        mDrawer.getMenu().findItem(R.id.pref_magic_dots).setChecked((boolean)UserPreferencesHandler.readValue(this,"pref_magic_dots"));

        // Switching on a String requires a non-null stored value; null would throw
        // NullPointerException.
        switch((String)UserPreferencesHandler.readValue(this,"pref_map_paths_mode"))
        {
            case "DISABLED":
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_disabled).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_all).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_intelligent).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_location_history).setChecked(false);
                break;
            case "ALL":
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_all).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_intelligent).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_location_history).setChecked(false);
                break;
            case "INTELLIGENT":
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_all).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_intelligent).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_location_history).setChecked(false);
                break;
            case "LOCATION_HISTORY":
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_all).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_intelligent).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_paths_mode_location_history).setChecked(true);
                break;
        }

        // Five size options; exactly one is checked when the stored value matches a case.
        switch((String)UserPreferencesHandler.readValue(this,"pref_map_item_size"))
        {
            case "DISABLED":
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_disabled).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_number).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_small).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_normal).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_large).setChecked(false);
                break;
            case "NUMBER":
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_number).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_small).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_normal).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_large).setChecked(false);
                break;
            case "SMALL":
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_number).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_small).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_normal).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_large).setChecked(false);
                break;
            case "NORMAL":
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_number).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_small).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_normal).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_large).setChecked(false);
                break;
            case "LARGE":
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_number).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_small).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_normal).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_size_large).setChecked(true);
                break;
        }

        // Three style options, handled the same way as the size group.
        switch((String)UserPreferencesHandler.readValue(this,"pref_map_item_style"))
        {
            case "NORMAL":
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_normal).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_rounded).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_circle).setChecked(false);
                break;
            case "ROUNDED":
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_normal).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_rounded).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_circle).setChecked(false);
                break;
            case "CIRCLE":
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_normal).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_rounded).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_item_style_circle).setChecked(true);
                break;
        }

        // Six heatmap sizes, handled the same way as the size group.
        switch((String)UserPreferencesHandler.readValue(this,"pref_map_heatmap_size"))
        {
            case "DISABLED":
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_disabled).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xs).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_s).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_m).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_l).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xl).setChecked(false);
                break;
            case "XS":
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xs).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_s).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_m).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_l).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xl).setChecked(false);
                break;
            case "S":
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xs).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_s).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_m).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_l).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xl).setChecked(false);
                break;
            case "M":
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xs).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_s).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_m).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_l).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xl).setChecked(false);
                break;
            case "L":
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xs).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_s).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_m).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_l).setChecked(true);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xl).setChecked(false);
                break;
            case "XL":
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_disabled).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xs).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_s).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_m).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_l).setChecked(false);
                mDrawer.getMenu().findItem(R.id.pref_map_heatmap_size_xl).setChecked(true);
                break;
        }

    }

    /**
     * Writes the provider name as the menu title and builds text such as Connected to Dropbox,
     * adding as followed by the account key when the key is non-empty. Only Google providers get a
     * disconnect button, and it asks for confirmation. The change button switches provider without
     * asking. Listeners are replaced each time the drawer opens, and errors become toasts.
     */
    private void refreshDataProviderInfoInDrawer() {
        try {

            mDrawer.getMenu().findItem(R.id.currentPhotoServiceItem).setTitle(DataProviderSelectionDialogActivity.currentProviderMemoryCache);

            boolean allowDisconnectButton = (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos") || DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Drive"));


            TextView infoTextView = mDrawer.getHeaderView(0).findViewById(R.id.dataProviderConnectedToInfoTextView);
            Button disconnectButton = mDrawer.getHeaderView(0).findViewById(R.id.dataProviderDisconnectButton);
            Button changeButton = mDrawer.getHeaderView(0).findViewById(R.id.changeDataProviderButton);


            String signInAccountSuffix = DataProviderSelectionDialogActivity.getProviderAccountKey(MyApplication.get(), DataProviderSelectionDialogActivity.currentProviderMemoryCache);
            if (!signInAccountSuffix.isEmpty())
            {
                signInAccountSuffix = " as "+signInAccountSuffix;
            }
            infoTextView.setText(String.format("Connected to %s%s", DataProviderSelectionDialogActivity.currentProviderMemoryCache, signInAccountSuffix));

            if (allowDisconnectButton) {
            disconnectButton.setText(String.format("Disconnect from %s",DataProviderSelectionDialogActivity.currentProviderMemoryCache));
            disconnectButton.setVisibility(View.VISIBLE);
            disconnectButton.setOnClickListener(v -> {
                new SureDialog(this,null, (dialog, whichButton) -> {
                        closeDrawer();
                        switchDataProvider();
                }, null);
            });
            }
            else
            disconnectButton.setVisibility(View.GONE);

            changeButton.setOnClickListener(v -> {
                DrawerLayout drawer =findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
                switchDataProvider();
            });
        }
        catch (Exception e)
        {
            MyApplication.toastSomething(e);
        }
    }



    /**
     * Signs out of the default Google sign-in client. The returned task is not awaited, so only
     * synchronous failures reach the toast.
     */
    public static void googleSignOut(Activity activity)
    {
        try {
            GoogleSignIn.getClient(activity,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()).signOut();
        }
        catch (Exception e)
        {
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Relays the metadata worker's refresh request as a DataChangedEvent.
     */
    @Subscribe
    public void onEvent(FileMetadataLoadingTaskRefreshRequestEvent event){
        EventBus.getDefault().post(new DataChangedEvent());
    }
    /**
     * Continues the local chain. Geo resolving is queued only when metadata changed, so a local
     * load whose metadata pass changes nothing never queues geo from this handler.
     */
    @Subscribe(priority = 1)
    public void onEvent(FileMetadataLoadingTaskFinishedEvent event){


        if (event.somethingChanged) {
            EventBus.getDefault().post(new DataChangedEvent());

            // - continue the chain with geo
            WorkManager.getInstance(MyApplication.get()).enqueue(
                    new OneTimeWorkRequest.Builder(GeoResolverLoadingWorker.class).build()
            );
        }

        updateLoadingIndicators();
    }
    @Subscribe
    public void onEvent(DropboxMetadataLoadingTaskRefreshRequestEvent event){
        EventBus.getDefault().post(new DataChangedEvent());
    }
    /**
     * No geo enqueue here, because Dropbox's loader callback already queued geo resolving next to
     * this metadata job.
     */
    @Subscribe(priority = 1)
    public void onEvent(DropboxMetadataLoadingTaskFinishedEvent event){


        if (event.somethingChanged) {
            EventBus.getDefault().post(new DataChangedEvent());
        }

        updateLoadingIndicators();
    }


    /**
     * Routes a provider switch requested elsewhere through the same reset as the drawer buttons.
     */
    @Subscribe
    public void onEvent(SwitchDataProviderRequestEvent event){


        switchDataProvider(event.provider);
    }


    @Subscribe(priority = 1)
    public void onEvent(GeoResolverFinishedEvent event){
        updateLoadingIndicators();
    }

    /**
     * Changes from the details or subset view only set the flag. Every other DataChangedEvent,
     * including each loader progress tick, refreshes the indicators. That refresh posts an
     * UpdateLoadingIndicatorEvent, not another DataChangedEvent, so it does not loop.
     */
    @Subscribe(priority = 1)
    public void onEvent(DataChangedEvent event){

        if (event.fromDetailsView || event.fromSubsetView)
        {
            backgroundDataChanged = true;

            return;
        }
        updateLoadingIndicators();

    }

    /**
     * s is the key that changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {


        ChangedHelper.onSharedPreferenceChanged(this, s);
    }



    /**
     * Cancellation is only a flag the loader is expected to check; this method does not wait for
     * it to stop, and it drops the reference at once.
     */
    public void stopMediaLoadingTaskIfRunning() {
        try {
            if (mRunningMediaLoadingTask != null) {
                mRunningMediaLoadingTask.mCancelRequest = true;
                mRunningMediaLoadingTask = null;
            }
        }
        catch(NullPointerException e){

        }
        catch(Exception e)
        {
            MyApplication.printStackTrace(e);
        }

        updateLoadingIndicators();
    }

    /**
     * Stops the media loader, then the file metadata, Dropbox metadata and geo tasks, in that
     * order. An exception from one of the later stops skips the stops after it. The indicators are
     * refreshed in every case.
     */
    public void cancelRefreshIfRunning()
    {
        try {
            // - stop file loader
            stopMediaLoadingTaskIfRunning();
            // - end stop file loader

            FileMetadataLoadingTask.stopIfRunning();

            DropboxMetadataLoadingTask.stopIfRunning();

            GeoResolverLoadingTask.stopIfRunning();
        }
        catch(NullPointerException e){

        }
        catch(Exception e)
        {
            MyApplication.printStackTrace(e);
        }

        updateLoadingIndicators();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The place picker's result is forwarded as an event even when data is null, for example
        // after a cancel.
        if (requestCode == DetailsAppActivity.REQUEST_PLACE_PICKER)
        {
            EventBus.getDefault().post(new SetLocationEventForSelectorHelper(data));
        }
        else if (requestCode==RC_GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            // Drive resolves the task inside its step 2; Photos resolves it here and shows the
            // status code text when sign-in fails.
            if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Drive"))
                googleDrive_step_2_afterGoogleSign(task, null);
            else
            {
                try {
                    mGoogleSignInAccount = task.getResult(ApiException.class);
                    googlePhotos_step_2_afterGoogleSign();
                }
                catch (ApiException apiException) {
                    MyApplication.toastSomething(new Exception(GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode())));
                } catch (Exception e) {
                    MyApplication.toastSomething(e);
                }
            }
        }
        else if (requestCode==RC_GOOGLE_REQUEST_AUTHORIZATION) {
            // After consent, the last signed-in account is preferred; the returned intent is the
            // fallback for either flow.
            if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Drive"))
            {
                GoogleSignInAccount signinaccount = GoogleSignIn.getLastSignedInAccount(this);
                if (signinaccount!=null)
                {
                    googleDrive_step_2_afterGoogleSign(null, signinaccount);
                }
                else
                {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    googleDrive_step_2_afterGoogleSign(task, null);
                }

            }
            else {
                mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
                if (mGoogleSignInAccount != null) {
                    googlePhotos_step_2_afterGoogleSign();
                }
                else
                {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                    try {
                        mGoogleSignInAccount = task.getResult(ApiException.class);

                        googlePhotos_step_2_afterGoogleSign();
                    } catch (ApiException e) {
                        MyApplication.toastSomething(e);
                    }
                }
            }
        }
        else if(requestCode==RC_ASK_LOCATION_HISTORY_FILE) {

            try {
                // A cancelled picker becomes a DoNotReportError, which the catch shows as a toast.
                if (resultCode != RESULT_OK) {
                    throw new DoNotReportError("No file selected");
                }

                //read location history file from uri
                final Uri uri = data.getData();

                // The history file always continues with mayOmit false.
                parseLocationHistoryFile(false, UriHelper.openInputStreamForUri(this, uri), uri);
            }
            catch (Exception e)
            {
                MyApplication.toastSomething(e);
            }
        }
        else if(requestCode==RC_ASK_DRAW_LAYER_FILE) {

            try {
                if (resultCode != RESULT_OK) {
                    throw new DoNotReportError("No file selected");
                }

                final Uri uri = data.getData();

                // The URI is passed on without being opened; the draw layer subscriber reads it.
                EventBus.getDefault().post(new DrawLayerEvent(uri));

            }
            catch (Exception e)
            {
                MyApplication.toastSomething(e);
            }
        }
        else if(requestCode==MainAppActivity.RC_ASK_IMPORT_LAYER_FILE) {

            try {
                if (resultCode != RESULT_OK) {
                    throw new DoNotReportError("No file selected");
                }

                //read layer file from uri
                final Uri uri = data.getData();

                // The stream is opened here, and the parser closes it once the tracks are read.
                parseImportLayerFile(UriHelper.openInputStreamForUri(this, uri), uri);

            }
            catch (Exception e)
            {
                MyApplication.toastSomething(e);
            }
        }
        else
            super.onActivityResult(requestCode,resultCode,data);

    }

    /**
     * Imports a GPX track and moves matching items. Every track point goes into the persistent
     * location history and into a temporary history holding only this file. Items are placed from
     * the temporary one alone, with estimated locations off. Changed items can also get their
     * files' location updated. The changed count decides between an info and a success toast, and
     * a manual reload follows any change.
     */
    private void parseImportLayerFile(final InputStream gpxInputStream, final Uri selectedGPXFileUri) {

        // The progress maximum is the main list size at the moment the dialog is built.
        final GenericProgressDialogAsyncTask asyncTask = new GenericProgressDialogAsyncTask(MainAppActivity.this,R.string.parsing, getString(R.string.please_wait_while_parsing), DataHolderSingleton.mediaDataArrayList.size(), true, new ProgressExecutor() {
            @Override
            public void execute(GenericProgressDialogAsyncTask asyncTask) {

                try {


                    // - prepare locationhistory
                    mLocationHistoryDataLists = LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists();
                    // Without a cached history, an empty one is created so the imported points
                    // still have somewhere to go.
                    if (mLocationHistoryDataLists == null) {

                        ArrayList<Long> tempTimestampsList = new ArrayList<>();
                        ArrayList<String> tempSpatialDataList = new ArrayList<>();
                        mLocationHistoryDataLists = new LocationHistoryDataLists(tempTimestampsList, tempSpatialDataList, false);
                    }
                    // - end prepare locationhistory



                    // - prepare temp locationhistory

                    ArrayList<Long> tempTimestampsList = new ArrayList<>();
                    ArrayList<String> tempSpatialDataList = new ArrayList<>();
                    LocationHistoryDataLists locationHistoryDataListsTemp = new LocationHistoryDataLists(tempTimestampsList, tempSpatialDataList, false);
                    // - end prepare temp locationhistory



                    // - parse imported gpx
                    List<Track> tracks;
                    // Try-with-resources on the existing stream closes it right after parsing,
                    // before positions are applied.
                    try (gpxInputStream) {
                        tracks = new GPXParser().parse(gpxInputStream).getTracks();
                    }

                    for (int i = 0; i < tracks.size(); i++) {
                        List<TrackSegment> segments = tracks.get(i).getTrackSegments();
                        for (int j = 0; j < segments.size(); j++) {
                            for (TrackPoint trackPoint : segments.get(j).getTrackPoints()) {

                                LatLng latLng = new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude());

                                // - add it to locationhistory
                                long timestamp = trackPoint.getTime().getMillis();

                                // Stored as longitude, a space, then latitude; a point at latitude
                                // 48.2 and longitude 16.37 becomes 16.37 48.2.
                                LocationHistoryHelper.insertIntoList(mLocationHistoryDataLists, timestamp, latLng.longitude + " " + latLng.latitude);

                                LocationHistoryHelper.insertIntoList(locationHistoryDataListsTemp, timestamp, latLng.longitude + " " + latLng.latitude);
                                // - end add it to locationhistory
                            }
                        }
                    }
                    // - end parse imported gpx


                    EstimatedLocationHelper estimatedLocationHelper = new EstimatedLocationHelper(locationHistoryDataListsTemp);
                    // Disabling estimation limits placement to what the imported track itself
                    // supports.
                    estimatedLocationHelper.mEstimatedLocationFeatureEnabled = false;



                    boolean resolverChanged = false; //track if any changes made. to avoid redundant writing to file
                    runOnUiThread(() -> asyncTask.setTitle(getString(R.string.action_changing)));
                    for (MediaItem mediaItem : new ArrayList<>(DataHolderSingleton.mediaDataArrayList)) {

                        if (asyncTask.canceled)
                            return;


                        boolean result = estimatedLocationHelper.treatNextMediaItem(mediaItem);
                        if (result==true) {
                            //modify file
                            if (DataProviderSelectionDialogActivity.isLocalContentProvider && (boolean)UserPreferencesHandler.readValue(MainAppActivity.this,"pref_modify_file_on_import_layer")) {
                                //update EXIF & XMP
                                try {
                                    MediaItemOperations.setLocation(MainAppActivity.this, mediaItem, mediaItem.getPosition());
                                } catch (Exception exif_save_ex) {
                                }
                            }

                            // Counter2 counts changed items, while counter, bumped below, counts
                            // every treated item.
                            asyncTask.increaseCounter2();
                            resolverChanged = true;
                        }
                        asyncTask.increaseCounter();



                        // The title is updated for each item, with treated, changed and total
                        // passed to the format in that order.
                        runOnUiThread(() ->
                        {
                            try {
                                asyncTask.setTitle(String.format(getString(R.string.changed_count_of_treating),asyncTask.getMCounter(),asyncTask.getMCounter2(), asyncTask.getMCount()));
                            }
                            catch (Exception e2)
                            {

                            }
                        });
                    }



                    // the proper save to file (when real change is made)
                    if (resolverChanged) {
                        MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();

                        //notify
                        runOnUiThread(() -> EventBus.getDefault().post(new DataChangedEvent()));
                    }


                    // Set on normal completion, cancel excepted; postExecute decides only by the
                    // changed count.
                    asyncTask.result="ALREADY_APPLIED";

                }
                catch (Exception e) {
                    MyApplication.toastSomething(e);

                    asyncTask.result="HAD_EXCEPTION";
                }
            }

            @Override
            public void postExecuteUIThread(GenericProgressDialogAsyncTask asyncTask) {

                // With zero changes only an info toast appears. Otherwise the cache is saved, the
                // count is shown as success and a manual reload follows.
                if (asyncTask.getMCounter2()<=0)
                {
                    MyApplication.toastSomething(String.format(getString(R.string.changed_count_of),asyncTask.getMCounter2(), asyncTask.getMCount()),"info");
                }
                else
                {
                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                    MyApplication.toastSomething(String.format(getString(R.string.changed_count_of),asyncTask.getMCounter2(), asyncTask.getMCount()),"success");
                    refreshManually();
                }

            }
        });
        asyncTask.start();
    }


    /**
     * Grant state is read again through checkSelfPermission rather than from grantResults. Code 3
     * runs the storage handler, then the location handler. Code 4 checks only fine location before
     * continuing Google Photos. Unknown codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case RC_ASK_PERMISSION_STORAGE: {
                // For Google Photos, storage was asked for on the way to picking a location
                // history file, so that picker is reopened. For local storage the load starts.
                // Nothing follows while storage is still denied.
                if (needToAskForStoragePermission()) {
                    MyApplication.toastSomething(getString(R.string.permission_denied),"error");
                } else if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Google Photos")) {
                    selectFile(RC_ASK_LOCATION_HISTORY_FILE);
                } else if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    _onRefreshWithLocalStoragePermission();
                }

                break;
            }
            case RC_ASK_PERMISSION_LOCATION: {
                // Fine location granted lets map subscribers enable location features.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    EventBus.getDefault().post(new MapPermissionGrantedEvent());
                }
                else
                {
                    MyApplication.toastSomething(getString(R.string.permission_denied),"error");
                }
                break;
            }
            case RC_ASK_STORAGE_AND_LOCATION: {
                // When both are denied, both handlers show their own denied toast.
                onRequestPermissionsResult(MainAppActivity.RC_ASK_PERMISSION_STORAGE,permissions,grantResults);
                onRequestPermissionsResult(MainAppActivity.RC_ASK_PERMISSION_LOCATION,permissions,grantResults);
                break;
            }
            case RC_ASK_LOCATION_AND_STORAGE: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    EventBus.getDefault().post(new MapPermissionGrantedEvent());


                    // Re-enters step 3. An empty history cached by step 35 sends it straight to
                    // step 8, and without a cache the history dialog appears.
                    googlePhotos_step_3_askForLocationHistoryFile(false);
                }
                else
                {
                    MyApplication.toastSomething(getString(R.string.permission_denied),"error");
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
            }
        }

    }


    /**
     * Posts an event rather than touching views, so it can be called from loader callbacks on any
     * thread.
     */
    public void updateLoadingIndicators()
    {
        EventBus.getDefault().post(new UpdateLoadingIndicatorEvent());
    }
    /**
     * Switches to the UI thread, then shows either the spinner or the done icon, depending on
     * whether all background processes report done.
     */
    @Subscribe
    public void onEvent(UpdateLoadingIndicatorEvent event){

        runOnUiThread(() -> {
            if (BackgroundProcSupervisorHelper.areDone(MainAppActivity.this)) {
                mBackgroundProcsProgressBar.setVisibility(View.INVISIBLE);
                mBackgroundProcsDoneImageView.setVisibility(View.VISIBLE);
            } else {
                mBackgroundProcsProgressBar.setVisibility(View.VISIBLE);
                mBackgroundProcsDoneImageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posts -1 as an initial rotation signal once the window is attached, before any real
        // orientation change.
        EventBus.getDefault().post(new ScreenRotationEvent(-1));
    }

    /**
     * The platform calls this only for configuration changes the activity handles itself. Only
     * landscape and portrait are forwarded; any other orientation value posts nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            EventBus.getDefault().post(new ScreenRotationEvent(newConfig.orientation));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            EventBus.getDefault().post(new ScreenRotationEvent(newConfig.orientation));
        }
    }


}
