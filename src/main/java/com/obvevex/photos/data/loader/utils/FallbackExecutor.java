/*
 * Reloads images whose Glide load failed by first asking for fresh URIs for their media items and
 * then restarting the load with the same display options. Both entry points do the refresh on a
 * new thread, store any refreshed URIs back into the MediaItem, and post the Glide request to the
 * activity's UI thread; if the activity has been collected by then, nothing is loaded.
 * useFallbackForMediaItem handles one item through MainAppActivity's per-item refresh, while
 * useFallbackForMediaItemList refreshes a collected batch in one Google Photos call and matches
 * the results back to entries by position.
 */
package com.obvevex.photos.data.loader.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.loader.provider.cloud_google_photos.MediaLoadingTaskGooglePhotos;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.utils.GlideUrlNoToken;
import com.obvevex.photos.utils.UriPair;
import com.obvevex.photos.utils.glide_transformations.GrayscaleTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class FallbackExecutor {


    public static void useFallbackForMediaItem(WeakReference<Activity> mActivity, RequestManager glideResourceManager, final MediaItem mediaItem, ImageView imageView, Target target, boolean useFullSizeUri, boolean centerCrop, boolean greyscale, Integer overrideWidth, Integer overrideHeight){

        new Thread(() -> {

            // Defaults used when no refresh happens or it fails: the existing thumbnail URI with
            // the thumbnail cache key.
            Uri potentialNewUri = mediaItem.getThumbUri();
            boolean potentialNewUseFullSizeUri = false;
            boolean isFallbackSlowProvider = MainAppActivity.singletone != null;

            // Without a MainAppActivity instance no refresh is attempted and the old thumbnail is
            // retried.
            if (isFallbackSlowProvider) {

                try {
                    UriPair newUriPair = MainAppActivity.singletone.getRefreshedMediaItemUri(mediaItem);

                    if (newUriPair != null) {
                        mediaItem.setUri(newUriPair.uri);
                        mediaItem.setThumbUri(newUriPair.thumbnailUri);
                        // The stored URIs are replaced so later loads use them; e.g. with
                        // useFullSizeUri true the refreshed full URI is loaded under the full-size
                        // cache key.
                        potentialNewUri = useFullSizeUri ? newUriPair.uri : newUriPair.thumbnailUri;
                        potentialNewUseFullSizeUri = useFullSizeUri;
                    }
                } catch (Exception e) {
                    // A failed refresh is only logged; the load still goes ahead with the old
                    // thumbnail URI.
                    Log.d("Glide Fallback", "Error");
                }

            }

            final Uri finalNewUri = potentialNewUri;
            boolean finalUseFullSizeUri = potentialNewUseFullSizeUri;

            Activity activity = mActivity.get();
            // The activity is held weakly, so a closed screen drops the reload instead of posting
            // to it.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {

                RequestOptions requestOptions = new RequestOptions()
                        .skipMemoryCache(true);


                // Greyscale is applied only together with center crop; greyscale alone gets no
                // transformation.
                if(greyscale && centerCrop) {
                    requestOptions = requestOptions.transforms(new CenterCrop(), new GrayscaleTransformation());
                }
                else if(centerCrop) {
                    requestOptions = requestOptions.centerCrop();
                }

                // setDefaultRequestOptions changes the defaults of the passed manager itself, so
                // these options stay on it for loads started through it afterwards.
                RequestManager glideResourceManagerWithOption = glideResourceManager.setDefaultRequestOptions(requestOptions);

                // GlideUrlNoToken carries the media item and view, so a failure reported to
                // GlideFallbackErrorListener.onLoadFailed can be mapped back to them.
                RequestBuilder<Drawable> requestBuilder = glideResourceManagerWithOption.load(new GlideUrlNoToken(mediaItem, imageView, finalNewUri, mediaItem.getCacheKey(finalUseFullSizeUri)));

                // The size is overridden only when both width and height are given.
                if(overrideWidth != null && overrideHeight != null) {
                    requestBuilder = requestBuilder.override(overrideWidth, overrideHeight);
                }

                requestBuilder.error(R.drawable.ic_placeholder_error_grey_512dp);

                // For a full-size retry with a view, the thumbnail URI is loaded alongside and
                // shown until the full image arrives.
                if (finalUseFullSizeUri && imageView != null) {

                    RequestBuilder<Drawable> thumbnailRequestBuilder = glideResourceManagerWithOption.load(new GlideUrlNoToken(mediaItem, imageView, mediaItem.getThumbUri(), mediaItem.getCacheKey(false)));

                    if(overrideWidth != null && overrideHeight != null) {
                        thumbnailRequestBuilder = thumbnailRequestBuilder.override(overrideWidth, overrideHeight);
                    }

                    requestBuilder = requestBuilder.thumbnail(thumbnailRequestBuilder);
                }


                requestBuilder
                        .into(target);

            });
        }).start();

    }

    public static void useFallbackForMediaItemList(WeakReference<Activity> mActivity, RequestManager glideResourceManager, final ArrayList<CollectionEntry> mCollectedEntries, boolean useFullSizeUri, boolean centerCrop, boolean greyscale, Integer overrideWidth, Integer overrideHeight){

        new Thread(() -> {

            // Without a MainAppActivity instance the whole batch is dropped and nothing is
            // reloaded.
            if(MainAppActivity.singletone != null){

                ArrayList<UriPair> newUriPairs = null;
                try {
                    // create item list
                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                    for(CollectionEntry entry : mCollectedEntries){
                        mediaItems.add(entry.mediaItem);
                    }

                    // Only the Google Photos provider is handled; any other provider throws, and
                    // the catch below turns that into dropping the batch.
                    switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache) {
                        case "Google Photos":
                            // Falls back to the last signed-in Google account and stores it on
                            // MainAppActivity; with none, the batch is abandoned.
                            if(MainAppActivity.singletone.mGoogleSignInAccount == null){
                                GoogleSignInAccount gUser = GoogleSignIn.getLastSignedInAccount(MyApplication.get());
                                if(gUser != null){
                                    MainAppActivity.singletone.mGoogleSignInAccount = gUser;
                                }
                                else {
                                    throw new Exception("No Global Signed in Account found");
                                }
                            }
                            String accessToken = MainAppActivity.getGoogleAccessToken(MyApplication.get(), MainAppActivity.singletone.mGoogleSignInAccount);
                            // One request refreshes every item, and the result is read in the same
                            // order as mediaItems.
                            newUriPairs = MediaLoadingTaskGooglePhotos.getRefreshedMediaItemListUri(mediaItems, accessToken);
                            break;
                        default:
                            throw new UnsupportedOperationException();
                    }
                } catch (Exception e) {
                    // Any failure here, including the token fetch, ends the thread without
                    // reloading any entry.
                    Log.d("Glide Fallback", "Error");
                    e.printStackTrace();
                    return;
                }



                // index pairs each entry with the UriPair at the same position, e.g. the third
                // entry uses newUriPairs.get(2).
                int index = -1;
                for(CollectionEntry collectionEntry : mCollectedEntries){
                    index++;

                    Uri potentialNewUri = collectionEntry.mediaItem.getThumbUri();
                    boolean potentialNewUseFullSizeUri = false;
                    Uri newUri;
                    Uri newThumbnailUri;

                    // If the refresh returned no list, each entry is retried with its existing
                    // thumbnail URI.
                    if(newUriPairs != null) {



                        UriPair newUriPair = newUriPairs.get(index);

                        if(newUriPair == null){

                            // An entry with no refreshed pair is skipped and gets no reload at
                            // all.
                            continue;
                        }

                        else {
                            potentialNewUri = useFullSizeUri ? newUriPair.uri : newUriPair.thumbnailUri;
                            potentialNewUseFullSizeUri = useFullSizeUri;

                            newUri = newUriPair.uri;
                            newThumbnailUri = newUriPair.thumbnailUri;

                            collectionEntry.mediaItem.setUri(newUri);
                            collectionEntry.mediaItem.setThumbUri(newThumbnailUri);
                        }
                    }

                    final Uri finalNewUri = potentialNewUri;
                    boolean finalUseFullSizeUri = potentialNewUseFullSizeUri;


                    Activity activity = mActivity.get();
                    if (activity == null) {
                        // A collected activity ends the loop, so the remaining entries are never
                        // posted.
                        return;
                    }
                    // Each entry posts its own UI task, building the same options as
                    // useFallbackForMediaItem.
                    activity.runOnUiThread(() -> {

                        RequestOptions requestOptions = new RequestOptions()
                                .skipMemoryCache(true);

                        if(greyscale && centerCrop) {
                            requestOptions = requestOptions.transforms(new CenterCrop(), new GrayscaleTransformation());
                        }
                        else if(centerCrop) {
                            requestOptions = requestOptions.centerCrop();
                        }

                        RequestManager glideResourceManagerWithOption = glideResourceManager.setDefaultRequestOptions(requestOptions);

                        // An entry whose view was cleared by clearEntriesUsingImageView is not
                        // loaded into its target.
                        if(collectionEntry.imageView == null){
                            Log.d("Glide Fallback", "Target null, it probably has been cleared since the view has been recycled");
                            glideResourceManagerWithOption.downloadOnly();
                        }
                        else {
                            RequestBuilder<Drawable> requestBuilder = glideResourceManagerWithOption.load(new GlideUrlNoToken(collectionEntry.mediaItem, collectionEntry.imageView, finalNewUri, collectionEntry.mediaItem.getCacheKey(finalUseFullSizeUri)));

                            if(overrideWidth != null && overrideHeight != null) {
                                requestBuilder = requestBuilder.override(overrideWidth, overrideHeight);
                            }

                            requestBuilder.error(R.drawable.ic_placeholder_error_grey_512dp);

                            if (finalUseFullSizeUri && collectionEntry.imageView != null) {

                                RequestBuilder<Drawable> thumbnailRequestBuilder = glideResourceManagerWithOption.load(new GlideUrlNoToken(collectionEntry.mediaItem, collectionEntry.imageView, collectionEntry.mediaItem.getThumbUri(), collectionEntry.mediaItem.getCacheKey(false)));

                                if(overrideWidth != null && overrideHeight != null) {
                                    thumbnailRequestBuilder = thumbnailRequestBuilder.override(overrideWidth, overrideHeight);
                                }

                                requestBuilder = requestBuilder.thumbnail(thumbnailRequestBuilder);
                            }


                            requestBuilder
                                    .into(collectionEntry.target);
                        }
                    });

                }

            }

        }).start();

    }
}
