/*
 * Bottom sheet that lets the user pick a Google Photos filter: all items excluding archived, all
 * items including archived, favorites only, or one album chosen from a grid. On creation it checks
 * the radio button that matches the stored "pref_google_photos_filter" value. It then loads the
 * albums on a background thread, first from the provider memory cache and otherwise through
 * loadAlbums, and attaches an AlbumsAdapter on the UI thread. Each preset choice and each album
 * tap is reported through onInputConfirmed and closes the sheet. The reload button refetches from
 * the network and skips the cache.
 */
package com.obvevex.photos.dialogs.filter_dialog_google_photos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseBottomSheetDialogFragment;
import com.obvevex.photos.data.loader.provider.AlbumsListCacheHelper;
import com.obvevex.photos.data.loader.provider.cloud_google_photos.MediaLoadingTaskGooglePhotos;
import com.obvevex.photos.data.model.Album;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.GridAutofitLayoutManager;

import java.util.ArrayList;

public class GooglePhotosFilterBSFragment extends BaseBottomSheetDialogFragment  {

    /**
     * Set only through newInstance. A fragment created any other way, for example when the
     * framework recreates it with its no-argument constructor, has no listener and dismisses
     * itself in onCreateView.
     */
    private IGooglePhotosFilterListener mGooglePhotosFilterListener = null;
    private AlbumsAdapter mAlbumsAdapter = null;
    /**
     * The last album tapped in the grid. It is reset to empty on reload, and each preset filter
     * passes it along as the caption.
     */
    private String mClickedAlbumId = "";
    private String mClickedAlbumName = "";

    public static GooglePhotosFilterBSFragment newInstance(IGooglePhotosFilterListener googlePhotosFilterListener) {
        GooglePhotosFilterBSFragment frag = new GooglePhotosFilterBSFragment();
        frag.mGooglePhotosFilterListener = googlePhotosFilterListener;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bs_dialog_google_photos_filter, container, false);

        // Without a listener no choice could be delivered, so the sheet closes at once, though it
        // still returns the inflated view as onCreateView requires.
        if(mGooglePhotosFilterListener == null) {
            dismiss();
            return view;
        }

        final RadioButton allExclArchivedButton = view.findViewById(R.id.allExclArchived);
        final RadioButton allInclArchivedButton = view.findViewById(R.id.allInclArchived);
        final RadioButton favoritesOnlyButton = view.findViewById(R.id.favoritesOnly);
        final RadioButton albumButton = view.findViewById(R.id.album);
        final Button reloadButton = view.findViewById(R.id.reloadButton);
        final ProgressBar loadingProgressBar = view.findViewById(R.id.loadingAlbumsProgressBar);
        final RecyclerView recyclerView = view.findViewById(R.id.albumsRecyclerView);

        //====Set current filter
        String currFilter = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_google_photos_filter");
        // Any stored value other than the three preset markers counts as an album. The button
        // label is then rebuilt from the albums string, ": " and the separately stored album name.
        if(currFilter != null) {
            switch (currFilter) {
                case "__ALL_EXCL_ARCHIVED__" -> allExclArchivedButton.setChecked(true);
                case "__ALL_INCL_ARCHIVED__" -> allInclArchivedButton.setChecked(true);
                case "__FAVORITES_ONLY__" -> favoritesOnlyButton.setChecked(true);
                default -> {
                    albumButton.setChecked(true);
                    albumButton.setText(MyApplication.get().getString(R.string.albums) + ": " +
                            UserPreferencesHandler.readValue(MyApplication.get(),
                                    "pref_google_photos_filter_album_name"));
                }
            }
        }
        //====

        //====Album loading
        recyclerView.setHasFixedSize(true);
        // The layout manager takes the album_cluster_size dimension as its item size.
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(MyApplication.get(),
                -1, mActivity.getResources().getDimension(R.dimen.album_cluster_size)));

        loadingProgressBar.setVisibility(View.VISIBLE);

        // Loading runs off the UI thread because it may block on the sign-in lookup and the
        // network fetch. Only setting the adapter and hiding the progress bar are posted back to
        // the UI thread.
        new Thread(() -> {
            try {
                ArrayList albums = AlbumsListCacheHelper
                        .restoreCachedAlbumsArrayList(DataProviderSelectionDialogActivity.currentProviderMemoryCache);

                // A null result means nothing is cached for the current provider. loadAlbums then
                // fetches the list and fills the cache for the next opening.
                if(albums == null)
                    albums = loadAlbums();

                // The adapter is built on the worker thread, but its click callback runs on the UI
                // thread. There it labels and checks the album button, records the album, reports
                // the album's id and title, and closes the sheet.
                mAlbumsAdapter = new AlbumsAdapter(albums, album -> {

                    //Show the selected album on the album button
                    albumButton.setText(MyApplication.get().getString(R.string.albums) +
                            ": " + album.getTitle());
                    //...and check it
                    albumButton.setChecked(true);

                    mClickedAlbumId = album.getId();
                    mClickedAlbumName = album.getTitle();
                    //Set album
                    mGooglePhotosFilterListener.onInputConfirmed(mClickedAlbumId, mClickedAlbumName);
                    GooglePhotosFilterBSFragment.this.dismiss();
                });
                mActivity.runOnUiThread(() -> recyclerView.setAdapter(mAlbumsAdapter));
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
                MyApplication.toastSomething("Error while loading your albums: " + e.toString(), "error");
            }
            finally {
                // Running in finally hides the spinner whether loading succeeded or threw.
                mActivity.runOnUiThread(() -> loadingProgressBar.setVisibility(View.GONE));
            }
        }).start();
        //====End "Album loading"

        reloadButton.setOnClickListener(v -> {
            reloadClicked(mActivity, albumButton, loadingProgressBar);
        });

        // These listeners are attached after the setChecked calls above, so restoring the saved
        // filter does not fire them. Only a change by the user reports a filter and dismisses the
        // sheet.
        allExclArchivedButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mGooglePhotosFilterListener.onInputConfirmed("__ALL_EXCL_ARCHIVED__", mClickedAlbumName);
                dismiss();
            }
        });

        allInclArchivedButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mGooglePhotosFilterListener.onInputConfirmed("__ALL_INCL_ARCHIVED__", mClickedAlbumName);
                dismiss();
            }
        });

        favoritesOnlyButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mGooglePhotosFilterListener.onInputConfirmed("__FAVORITES_ONLY__", mClickedAlbumName);
                dismiss();
            }
        });

        // Checking the album option reports nothing by itself; a filter is set only when an album
        // in the grid is tapped.
        albumButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                MyApplication.toastSomething("Please select an Album", "info");
        });

        return view;
    }


    //=================================================Loading albums BEGIN
    private void reloadClicked(Activity activity,
                               RadioButton albumButton, ProgressBar progressBar) {
        // There is nothing to reload until the first load has created the adapter, so a tap before
        // then is ignored.
        if(mAlbumsAdapter == null) return;
        // The grid and the album label are emptied first, so stale albums do not show while the
        // new fetch runs.
        mAlbumsAdapter.mAlbums.clear();
        mAlbumsAdapter.notifyDataSetChanged();
        albumButton.setText(MyApplication.get().getString(R.string.albums));
        mClickedAlbumId = "";
        mClickedAlbumName = "";
        progressBar.setVisibility(View.VISIBLE);

        // The fetch goes straight to loadAlbums without restoring from the cache, and loadAlbums
        // rewrites the cache. The results are appended on the UI thread to the same list the
        // adapter holds.
        new Thread(() -> {
            try {
                ArrayList<Album> albums = loadAlbums();
                activity.runOnUiThread(() -> {
                    mAlbumsAdapter.mAlbums.addAll(albums);
                    mAlbumsAdapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                MyApplication.toastSomething("Error while loading your albums: " + e.toString(), "error");
            }
            finally {
                activity.runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            }
        }).start();
    }

    /**
     * Returns the account's albums and requires a Google sign-in. If the shared MainAppActivity
     * instance has no account yet, the last signed-in account is looked up and stored there; if
     * there is none at all it throws, and both callers catch that and show a toast. The list is
     * saved to the current provider's memory cache before it is returned, which lets onCreateView
     * skip the network the next time.
     */
    private ArrayList<Album> loadAlbums() throws Exception {
        //====Make sure a signed-in Google account is available
        if (MainAppActivity.singletone.mGoogleSignInAccount == null) {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(MyApplication.get());
            if(googleSignInAccount == null) throw new Exception("No Global Signed in Account found");
            else MainAppActivity.singletone.mGoogleSignInAccount = googleSignInAccount;
        }
        //====
        ArrayList<Album> albums = MediaLoadingTaskGooglePhotos
                .loadAlbums(MainAppActivity.getGoogleAccessToken(MyApplication.get(),
                        MainAppActivity.singletone.mGoogleSignInAccount));
        AlbumsListCacheHelper.saveCachedAlbumsArrayList(albums,
                DataProviderSelectionDialogActivity.currentProviderMemoryCache);
        return albums;
    }
    //=================================================Loading albums END

}
