/*
 * Base view holder for the list's cells. It stores a click listener, sends clicks on main_view to
 * it together with the adapter position, and provides the shared thumbnail loader. Subclasses
 * assign main_view before calling setViewsClickListener, and override setActivated to show
 * selection.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.utils.GlideUrlNoToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class RVViewHolderBaseClass extends RecyclerView.ViewHolder {
    private ClickListener clickListener;

    public View main_view;

    public RVViewHolderBaseClass(View item_view, ClickListener clickListener) {
        super(item_view);
        this.clickListener = clickListener;
    }

    /**
     * Uses Picasso when the media item supplies one, otherwise the given Glide RequestManager. Any
     * exception is reported with toastSomething and leaves the ImageView as it was.
     */
    public static void useGlide(Context context, RequestManager glide, GlideFallbackErrorListener listener, MediaItem mediaItem, ImageView imageView){
        try{
            Picasso picasso = mediaItem.getPicasso();
            if(picasso != null){

                RequestCreator requestCreator = picasso.load(mediaItem.getThumbUri())
                        .placeholder(R.drawable.ic_placeholder_baseline_image_search_grey_512)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .fit().centerCrop();

                // For non-local providers, Picasso caches by the item's cache key instead of the
                // thumbnail URI.
                if(!DataProviderSelectionDialogActivity.isLocalContentProvider){
                    requestCreator.stableKey(mediaItem.getCacheKey(false));
                }

                requestCreator.error(R.drawable.ic_placeholder_error_grey_512dp);

                requestCreator.into(imageView);
            }else{
                // setDefaultRequestOptions replaces the RequestManager's defaults for its later
                // loads too. Local providers load the thumbnail URI directly; others wrap it in
                // GlideUrlNoToken with the cache key.
                RequestBuilder<Drawable> requestBuilder = glide.setDefaultRequestOptions(new RequestOptions().skipMemoryCache(true)
                        .placeholder(R.drawable.ic_placeholder_baseline_image_search_grey_512).centerCrop())
                        .load(DataProviderSelectionDialogActivity.isLocalContentProvider ? mediaItem.getThumbUri() : new GlideUrlNoToken(mediaItem, imageView, mediaItem.getThumbUri(), mediaItem.getCacheKey(false)));

                if(DataProviderSelectionDialogActivity.isLocalContentProvider){
                    // Local loads first show a preview at 20% of the full size.
                    requestBuilder = requestBuilder.thumbnail(0.2f);
                }

                // Recycled holders reuse the same ImageView, so the listener's entries for it are
                // cleared before the listener is attached. This path sets no error drawable.
                if(!DataProviderSelectionDialogActivity.isLocalContentProvider && listener != null){
                    listener.clearEntriesUsingImageView(imageView);
                    requestBuilder = requestBuilder.listener(listener);
                }else {
                    requestBuilder.error(R.drawable.ic_placeholder_error_grey_512dp);
                }

                requestBuilder.into(imageView);
            }
        }catch (Exception e){
            MyApplication.toastSomething(e);
        }
    }

    /**
     * No-op by default; holders with a check mark override it.
     */
    public void setActivated(Boolean activated){

    }

    public void registerClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //Interface to send callbacks
    public interface ClickListener{
        void onItemClick(int position, RVViewHolderBaseClass v);
        void onItemLongClick(int position, RVViewHolderBaseClass v);
    }

    /**
     * The listener is read when the click happens, so a later registerClickListener takes effect.
     * getAdapterPosition() can be -1 while the adapter is updating. The long-click handler returns
     * true to consume the press, so no normal click follows.
     */
    public void setViewsClickListener(RVViewHolderBaseClass holder) {
        main_view.setOnClickListener((v) -> {
            clickListener.onItemClick(getAdapterPosition(), holder);
        });
        main_view.setOnLongClickListener((v) -> {
            clickListener.onItemLongClick(getAdapterPosition(), holder);
            return true;
        });
    }


}
