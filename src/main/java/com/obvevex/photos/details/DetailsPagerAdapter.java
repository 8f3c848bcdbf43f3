/*
 * Builds one ViewPager page per media item. Each page gets a layout chosen by preview mode, media
 * type and a subsampling preference, is filled with name, folder, dates, location, rating and
 * keyword chips, and loads its image through a subsampling view, the item's Picasso instance or
 * Glide. Each live page's info layout is kept in a position-keyed map: destroyItem drops it, and
 * taps post the whole map in a FullscreenToggleEvent. setMediaItemArrayList has to run before the
 * pager asks for getCount, since the list is null until then. destroy releases the Glide fallback
 * listener when the owner is finished with the adapter.
 */
package com.obvevex.photos.details;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.CompatDecoderFactory;
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageDecoder;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseActivity;
import com.obvevex.photos._framework.BaseAppActivity;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper2;
import com.obvevex.photos.data.loader.provider.ProviderUtils;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.details_menu.MenuHandler;
import com.obvevex.photos.dialogs.change_rating_dialog.ChangeRatingDialog;
import com.obvevex.photos.dialogs.keywords_dialog.KeywordsDialog;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.events.FullscreenToggleEvent;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.GlideUrlNoToken;
import com.obvevex.photos.utils.WindowHelper;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;
import com.obvevex.photos.utils.parser_formatter.LocationHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"unchecked", "CodeBlock2Expr"})
public class DetailsPagerAdapter extends PagerAdapter {
    // Shared by every subsampling page and applied only when the color-depth preference is on, so
    // tiles decode as ARGB_8888 through the Skia decoder.
    private static final CompatDecoderFactory IMPROVED_IMAGE_DECODER_FACTORY = new CompatDecoderFactory<>(SkiaImageDecoder.class, Bitmap.Config.ARGB_8888);
    // Pages are read from this list, not from the data holder's list; the options menu uses the
    // holder's list.
    private CopyOnWriteArrayList<MediaItem> mMediaItemArrayList;
    private AppCompatActivity mActivity;
    private boolean mIsPreview;
    private int mActionBarHeight = 0;
    // Holds the info layout of each instantiated page by position; the whole array goes out with
    // every FullscreenToggleEvent so the receiver can switch the overlays of all live pages at
    // once.
    private final SparseArray<View> viewsToToggle = new SparseArray<>();
    // Holds -1 until a preview page is tapped, then the id of the data holder pushed for the
    // details activity it opens.
    public int mChildDataHolderId = -1;
    private DataHolderSingleton.DataHolder mDataHolder;
    private RequestManager mGlideResourceManager;
    private GlideFallbackErrorListener mGlideFallbackErrorListener;
    // Read once here, so a change to the preference affects only adapters created later.
    private final Boolean mIncreasedImageQualityByColorDepth;

    public DetailsPagerAdapter(AppCompatActivity activity, DataHolderSingleton.DataHolder dataHolder, boolean isPreview) {
        mActivity = activity;
        mDataHolder = dataHolder;
        mIsPreview = isPreview;
        mGlideResourceManager = GlideApp.with(activity);
        // The last argument is null when the data holder has exactly one item and 100 otherwise.
        mGlideFallbackErrorListener = new GlideFallbackErrorListener(mActivity, mGlideResourceManager,true, isPreview, mDataHolder.getMediaDataArrayList().size() == 1 ? null : 100);
        // Action bar height is measured only for preview adapters and stays 0 otherwise.
        if (mIsPreview) mActionBarHeight = WindowHelper.getActionBarHeight(mActivity);
        mIncreasedImageQualityByColorDepth = (Boolean) UserPreferencesHandler.readValue(mActivity, "pref_increase_image_quality_color_depth");
    }

    // Because getItemPosition returns POSITION_NONE, this notify makes the pager destroy and
    // rebuild every page from the new list.
    public void setMediaItemArrayList(CopyOnWriteArrayList<MediaItem> mediaItemArrayList) {
        mMediaItemArrayList = mediaItemArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMediaItemArrayList.size();
    }

    // Reporting every page as gone forces a full rebuild on each notifyDataSetChanged, which is
    // how rating, keyword and menu changes reach the pages.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    // Inflates the page, adds it to the container and returns the view itself as the page key,
    // which isViewFromObject checks by identity.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaItem mediaItem;
        // prevent ArrayIndexOutOfBoundsException
        try {
            mediaItem = mMediaItemArrayList.get(position);
        } catch (ArrayIndexOutOfBoundsException exception) {
            // When the list has shrunk below this position, no view is added and null is returned
            // as the key.
            return null;
        }
        boolean showExifFeatures = mediaItem.canStoreExif();

        // We only load the large image in fullscreen mode if it allows exif tags in the first place
        boolean isLargeImage = showExifFeatures && DataProviderSelectionDialogActivity.isLocalContentProvider && !mIsPreview && (boolean) UserPreferencesHandler.readValue(mActivity, "pref_increase_image_quality_subsampling");
        boolean displayLocation = mediaItem.getPosition() != null;
        boolean showRating = mediaItem.canStoreExif();
        boolean showKeywords = mediaItem.canStoreExif();
        LayoutInflater inflater =  LayoutInflater.from(container.getContext());
        // Preview mode wins over everything, then video, then the subsampling choice. A video in
        // preview therefore gets the preview layout, and a video in fullscreen gets the video
        // layout.
        View view = inflater.inflate(mIsPreview ? R.layout.details_content_peview : mediaItem.getMediaType() == MediaItem.MediaType.VIDEO ? R.layout.details_content_video : (isLargeImage ? R.layout.details_content_subsampling : R.layout.details_content_normal), null);
        container.addView(view);

        View layoutInfo = view.findViewById(R.id.detailsContentInfoLayout);

        // Registered before the fullscreen check, so a page that starts hidden is still switched
        // by later toggle events.
        viewsToToggle.put(position, layoutInfo);

        // A page created while the action bar is hidden starts with its info hidden, matching the
        // pages already on screen.
        if (mActivity instanceof BaseAppActivity && FullscreenHelper.isFullscreen((BaseActivity) mActivity)) {
            layoutInfo.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.textViewTitle)).setText(mediaItem.getName());
        TextView textViewFolder = view.findViewById(R.id.textViewFolder);
        // A null or empty folder name falls back to
        // DataProviderSelectionDialogActivity.currentProviderMemoryCache.
        String folderName = (mediaItem.getFolderName() == null || mediaItem.getFolderName().isEmpty()) ? DataProviderSelectionDialogActivity.currentProviderMemoryCache : mediaItem.getFolderName();
        textViewFolder.setText(folderName);
        ((TextView) view.findViewById(R.id.textViewDate)).setText(DateTimeFormatter.getFormattedDateTime(mediaItem.getDateTaken(), false));

        TextView textViewDateRelative = view.findViewById(R.id.textViewDateRelative);
        // Any failure here, including a null date taken, is only logged, and the relative-date
        // text keeps its layout default.
        try {
            textViewDateRelative.setText(TimeAgo.using(mediaItem.getDateTaken().getTimeInMillis(), MyApplication.timeAgoMessages));
        } catch (Exception exception) {
            MyApplication.printStackTrace(exception);
        }

        ImageView placeImage = view.findViewById(R.id.imageViewPlace);
        if (!displayLocation || mediaItem.getPosition() == null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            if (placeImage != null) placeImage.setVisibility(View.INVISIBLE);
        } else {
            if (placeImage != null) {
                // The place icon is made visible only outside fullscreen; otherwise it keeps its
                // layout visibility.
                if (mActivity instanceof BaseAppActivity && !FullscreenHelper.isFullscreen((BaseActivity) mActivity))
                    placeImage.setVisibility(View.VISIBLE);
                if (mediaItem.isGeoLocationEstimated()) {
                    TextView txtEstLoc = view.findViewById(R.id.textViewEstimatedLocation);
                    txtEstLoc.setVisibility(View.VISIBLE);
                }

                TextView txtLocation = view.findViewById(R.id.textViewResolvedLocation);
                String resolvedLocation = mediaItem.getResolvedLocationName();
                // Without a resolved place name, preview shows nothing, while the full view falls
                // back to formatted GPS coordinates.
                if (resolvedLocation == null || resolvedLocation.isEmpty()) {
                    if (mIsPreview) {
                        resolvedLocation = "";
                    } else {
                        resolvedLocation = LocationHelper.formatGPSLocationString(mediaItem.getPosition());
                    }
                }
                txtLocation.setText(resolvedLocation);

                if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    TextView txtAltitude = view.findViewById(R.id.textViewAltitude);
                    // Only for local content: after 250 ms the altitude is read on a new
                    // background thread, and the text is set back on the UI thread because views
                    // may only be changed there. A null altitude leaves the text as it was.
                    new Handler().postDelayed(() -> {
                        try {
                            new Thread(() -> {
                                Double altitude = ExifHelper.getAltitude(mActivity, mediaItem);
                                if (altitude != null)
                                    mActivity.runOnUiThread(() -> {
                                        txtAltitude.setText(LocationHelper.formatAltitude(altitude));
                                    });
                            }).start();
                        } catch (Exception exception) {
                            MyApplication.printStackTrace(exception);
                        }
                    }, 250);
                }
            }
        }

        View rating_view = view.findViewById(R.id.rating_view);
        if (!showRating) {
            if (rating_view != null) {
                rating_view.setVisibility(View.INVISIBLE);
            }
        } else if (rating_view != null) {
            ImageButton imgRating = view.findViewById(R.id.img_rating);
            TextView txtRating = view.findViewById(R.id.txt_rating);

            rating_view.setVisibility(View.VISIBLE);
            try {
                // A rating of 4 or more shows the filled heart; 3, a negative value or null shows
                // the outline.
                imgRating.setImageResource(mediaItem.getRating() != null && mediaItem.getRating() >= 4 ? R.drawable.ic_favorite_48dp : R.drawable.ic_favorite_border_48dp);
            } catch (Exception exception) {
                MyApplication.printStackTrace(exception);
            }
            // Opens the rating dialog. setRating runs first, so if it throws, the text and icon
            // are not updated past the catch, which restores the item's current rating text and
            // shows the error as a toast.
            imgRating.setOnClickListener(v -> {
                ChangeRatingDialog changeRatingDialog = new ChangeRatingDialog(mActivity, newRating -> {
                    try {
                        MediaItemOperations.setRating(mActivity, mediaItem, newRating);
                        txtRating.setText(mediaItem.getRating().toString());
                        try {
                            imgRating.setImageResource(mediaItem.getRating() != null && mediaItem.getRating() >= 4 ? R.drawable.ic_favorite_48dp : R.drawable.ic_favorite_border_48dp);
                        } catch (Exception exception) {
                            MyApplication.printStackTrace(exception);
                        }
                        // The cache save and the DataChangedEvent happen only after the new rating
                        // was stored and shown.
                        MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                        EventBus.getDefault().post(new DataChangedEvent(true, false, false));
                    } catch (Exception exception) {
                        if (mediaItem.getRating() != null && mediaItem.getRating() >= 0) {
                            txtRating.setText(mediaItem.getRating().toString());
                        }
                        MyApplication.toastSomething(exception);
                    }
                });
            });
            // Null or negative ratings display as "0".
            if (mediaItem.getRating() != null && mediaItem.getRating() >= 0) {
                txtRating.setText(mediaItem.getRating().toString());
            } else {
                txtRating.setText("0");
            }
        }

        Log.d("LEVLOG", String.format("Loading full media with uri '%s'", mediaItem.getUri()));

        /* Use the configured SubsamplingScaleImageView for fullscreen mode */
        if (isLargeImage) {
            SubsamplingScaleImageView photoViewSubs = view.findViewById(R.id.photoView);

            // Rotation comes from the image's EXIF orientation, because this view decodes the file
            // itself from the URI.
            photoViewSubs.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

            if (mIncreasedImageQualityByColorDepth) {
                photoViewSubs.setBitmapDecoderFactory(IMPROVED_IMAGE_DECODER_FACTORY);
            }

            // Every callback is empty, so load errors here show nothing extra.
            photoViewSubs.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onImageLoaded() {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoadError(Exception e) {

                }

                @Override
                public void onTileLoadError(Exception e) {

                }

                @Override
                public void onPreviewReleased() {

                }
            });

            photoViewSubs.setImage(ImageSource.uri(mediaItem.getUri()));

            // In preview, a tap plays a video, or opens the full details activity on a new data
            // holder that holds a copy of the current list, starting at this position. Outside
            // preview, it posts a fullscreen toggle.
            photoViewSubs.setOnClickListener(v -> {
                if (mIsPreview) {
                    if (mediaItem.getMediaType() == MediaItem.MediaType.VIDEO) {
                        DetailsAppActivity.startVideoActivity(mActivity, mediaItem);
                    } else {
                        DataHolderSingleton.DataHolder holder = DataHolderSingleton.pushNewDataHolder(mDataHolder.getSortMode(), new CopyOnWriteArrayList<>(mDataHolder.getMediaDataArrayList()));
                        DetailsHelper.startActivity(mActivity, holder.getId(), position);
                        mChildDataHolderId = holder.getId();
                    }
                } else {
                    // Puts this page's entry back if it was deleted from the map, so its info
                    // layout is switched along with the others.
                    if (viewsToToggle.get(position) == null) {
                        viewsToToggle.put(position, layoutInfo);
                    }
                    EventBus.getDefault().post(new FullscreenToggleEvent(viewsToToggle, true));
                }
            });

            if (mIsPreview) {
                // Long press exists only in preview and anchors the options menu to the folder
                // text.
                photoViewSubs.setOnLongClickListener(v -> {
                    showOptionsMenu(textViewFolder, position);
                    return true;
                });
            }
        } else {
            PhotoView photoView = view.findViewById(R.id.photoView);

            // Doubles whatever maximum zoom PhotoView had, allowing deeper zoom than its default.
            photoView.setMaximumScale(photoView.getMaximumScale() * 2.0f);

            Picasso picasso = mediaItem.getPicasso();

            // If picasso is set, use it to load the image
            if (picasso != null) {
                // The item's own Picasso instance receives the URI string with "(f)" appended.
                RequestCreator requestCreator = picasso.load(mediaItem.getUri() + "(f)");
                // Local images neither read nor write Picasso's memory cache; remote images may be
                // read from it but are never stored in it.
                if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                } else {
                    requestCreator.memoryPolicy(MemoryPolicy.NO_STORE);
                }
                if (mIsPreview) {
                    requestCreator.centerCrop();
                    // Each dimension falls back to 250 while the container is unmeasured. For
                    // example, a 1080 x 0 container resizes to 1080 x 250.
                    requestCreator.resize(container.getMeasuredWidth() > 0 ? container.getMeasuredWidth() : 250, container.getMeasuredHeight() > 0 ? container.getMeasuredHeight() : 250);
                }
                requestCreator.placeholder(R.drawable.ic_placeholder_baseline_image_search_grey_512);
                // Remote items are cached under the item's full-size cache key instead of their
                // URI.
                if (!DataProviderSelectionDialogActivity.isLocalContentProvider) requestCreator.stableKey(mediaItem.getCacheKey(true));
                requestCreator.error(R.drawable.ic_placeholder_error_grey_512dp);
                requestCreator.into(photoView);
            } else { // Picasso is not set, use Glide
                // The memory cache is always skipped; the disk cache is used only for remote
                // items.
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DataProviderSelectionDialogActivity.isLocalContentProvider ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC);
                if (mIsPreview) options.centerCrop();
                options.placeholder(R.drawable.ic_placeholder_baseline_image_search_grey_512);
                // setDefaultRequestOptions changes the shared manager's defaults and returns that
                // manager, so every later load through mGlideResourceManager uses these options.
                RequestManager glideResourceManager = mGlideResourceManager.setDefaultRequestOptions(options);
                RequestBuilder<Drawable> builder;
                RequestBuilder thumbnailBuilder;
                Uri uri = mediaItem.getUri();
                Object model = uri;

                if (!DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    // Remote loads go through GlideUrlNoToken with the item, the target view, the
                    // URI and the full-size cache key.
                    model = new GlideUrlNoToken(mediaItem, photoView, uri, mediaItem.getCacheKey(true));
                }

                builder = glideResourceManager.load(model);

                // Local items use a 20% scaled copy of the same request as the thumbnail; remote
                // items load a separate thumbnail from the thumb URI with the non-full-size cache
                // key.
                if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    thumbnailBuilder = builder.thumbnail(0.2f);
                } else {
                    thumbnailBuilder = builder.thumbnail(glideResourceManager
                            .load(new GlideUrlNoToken(mediaItem, photoView, mediaItem.getThumbUri(), mediaItem.getCacheKey(false))));
                }

                // Remote requests get the shared fallback listener. Local requests get the error
                // drawable and a listener whose callbacks return false, which leaves Glide's
                // default handling in place.
                if (!DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    thumbnailBuilder = thumbnailBuilder.listener(mGlideFallbackErrorListener);
                } else {
                    thumbnailBuilder.error(R.drawable.ic_placeholder_error_grey_512dp);
                    thumbnailBuilder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
                }

                thumbnailBuilder.into(photoView);
            }

            // Same tap behaviour as the subsampling branch, for PhotoView pages.
            photoView.setOnViewTapListener((view1, x, y) -> {
                if (mIsPreview) {
                    if (mediaItem.getMediaType() == MediaItem.MediaType.VIDEO) {
                        DetailsAppActivity.startVideoActivity(mActivity, mediaItem);
                    } else {
                        DataHolderSingleton.DataHolder holder = DataHolderSingleton.pushNewDataHolder(mDataHolder.getSortMode(), new CopyOnWriteArrayList<>(mDataHolder.getMediaDataArrayList()));
                        DetailsHelper.startActivity(mActivity, holder.getId(), position);
                        mChildDataHolderId = holder.getId();
                    }
                } else {
                    if (viewsToToggle.get(position) == null) {
                        viewsToToggle.put(position, layoutInfo);
                    }
                    EventBus.getDefault().post(new FullscreenToggleEvent(viewsToToggle, true));
                }
            });

            if (mIsPreview) {
                photoView.setOnLongClickListener(v -> {
                    showOptionsMenu(textViewFolder, position);
                    return true;
                });
            }
        }

        // Shows keyword chips only for items that can store EXIF: a faint "#" add chip first,
        // followed by one chip per keyword.
        ChipGroup chipGroup = view.findViewById(R.id.chipGroupKeywords);
        if (!showKeywords) {
            if (chipGroup != null) chipGroup.setVisibility(View.INVISIBLE);
        } else if (chipGroup != null) {
            chipGroup.removeAllViews();
            Chip chipAdd = new Chip(mActivity);
            chipAdd.setText("#");
            chipAdd.setAlpha(0.3f);

            chipGroup.addView(chipAdd);

            ArrayList<String> keywordsArr = new ArrayList<>();

            String keywordsString = mediaItem.getKeywords();
            if (keywordsString != null && !keywordsString.trim().isEmpty()) {
                // Keywords are split on ";" and blank entries are dropped. For example, "sea;;sun"
                // becomes ["sea", "sun"]. Surrounding spaces are kept, so " sun" stays " sun".
                keywordsArr = new ArrayList<>(Arrays.asList(keywordsString.split(";")));
                // Iterating a clone lets entries be removed from the real list without a
                // ConcurrentModificationException; remove drops the first equal entry.
                for (String str : (ArrayList<String>) keywordsArr.clone()) {
                    if (str.trim().isEmpty()) keywordsArr.remove(str);
                }

                for (String keyword : (ArrayList<String>) keywordsArr.clone()) {
                    if (!keyword.trim().isEmpty()) {
                        Chip newChip = newKeywordChip(mediaItem, chipGroup, keywordsArr, keyword);
                        newChip.setAlpha(0.5f);
                        chipGroup.addView(newChip);
                    } else {
                        keywordsArr.remove(keyword);
                    }
                }
            }

            // This one list is shared by the add chip and all keyword chips of the page, so each
            // add or remove writes the full current keyword set.
            chipAdd.setTag(keywordsArr);

            chipAdd.setOnClickListener(v -> {
                onAddKeywordClicked(mediaItem, (ArrayList<String>) v.getTag(), chipGroup, chipAdd);
            });
        }

        View videoIcon = view.findViewById(R.id.media_is_video);
        if (videoIcon != null) {
            // The play icon is shown only for videos, and only when ProviderUtils allows it.
            if (mediaItem.getMediaType() == MediaItem.MediaType.VIDEO && ProviderUtils.shouldShowVideoPlayIcon()) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }



    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the page views themselves, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry keeps destroyed pages out of later FullscreenToggleEvents.
        viewsToToggle.delete(position);
        container.removeView((View) object);
    }

    // The popup menu is chosen by provider type. A chosen entry is passed to MenuHandler with the
    // data holder's item at this position and notifyDataSetChanged as its callback, so every page
    // is rebuilt after the action. Failures appear as toasts.
    private void showOptionsMenu(View textViewFolder, int position) {
        try {
            PopupMenu popupMenu = new PopupMenu(mActivity, textViewFolder, Gravity.START);
            popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
                try {
                    MenuHandler.onClick(mActivity, item, mDataHolder, mDataHolder.getMediaDataArrayList().get(position), this::notifyDataSetChanged);
                } catch (Exception exception) {
                    MyApplication.toastSomething(exception);
                }
                return true;
            });
            Menu menu = popupMenu.getMenu();
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(DataProviderSelectionDialogActivity.isLocalContentProvider ? R.menu.menu_details_local : R.menu.menu_details_cloud, menu);
            popupMenu.show();
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    // The chip itself does nothing when tapped; only its close icon acts, by removing this
    // keyword.
    private Chip newKeywordChip(MediaItem mediaItem, ChipGroup chipGroup, ArrayList<String> keywordsArr, String keyword) {
        Chip chipKeyword = new Chip(mActivity);
        chipKeyword.setText(keyword);
        chipKeyword.setClickable(false);
        chipKeyword.setCheckable(false);
        chipKeyword.setFocusable(false);
        chipKeyword.setCloseIconVisible(true);
        chipKeyword.setOnCloseIconClickListener((View view2) ->
                onRemoveKeywordClicked(mediaItem, chipGroup, chipKeyword, keywordsArr, keyword));
        return chipKeyword;
    }

    // The keyword leaves the shared list before the ";"-joined string is written. The chip is
    // removed only after the write returned. For example, ["sea", "sun"] minus "sea" is stored as
    // "sun".
    private void onRemoveKeywordClicked(MediaItem mediaItem, ChipGroup chipGroup, Chip chipKeyword, ArrayList<String> keywordsArr, String keyword) {
        try {
            keywordsArr.remove(keyword);
            MediaItemOperations.setKeywords(mActivity, mediaItem, TextUtils.join(";", keywordsArr));
            MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
            chipGroup.removeView(chipKeyword);
        } catch (Exception exception) {
            MyApplication.toastSomething(exception);
        }
    }

    // A keyword already in the list (exact match) is ignored. A new one is stored first, then its
    // chip goes in and the add chip is removed and re-added, so "#" ends up last.
    private void onAddKeywordClicked(MediaItem mediaItem, ArrayList<String> keywordsArr, ChipGroup chipGroup, Chip chipAdd) {
        KeywordsDialog keywordsDialog = new KeywordsDialog(mActivity, keyword -> {
            try {
                if (!keywordsArr.contains(keyword)) {
                    keywordsArr.add(keyword);
                    MediaItemOperations.setKeywords(mActivity, mediaItem, TextUtils.join(";", keywordsArr));
                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                    Chip newChip = newKeywordChip(mediaItem, chipGroup, keywordsArr, keyword);
                    chipGroup.removeView(chipAdd);
                    chipGroup.addView(newChip);
                    chipGroup.addView(chipAdd);
                }
            } catch (Exception exception) {
                MyApplication.toastSomething(exception);
            }
        }, R.string.add_keyword);
    }

    // Call this when the adapter is no longer used, so the shared fallback listener can release
    // what it holds.
    public void destroy() {
        if (mGlideFallbackErrorListener != null) {
            mGlideFallbackErrorListener.destroy();
        }
    }


}
