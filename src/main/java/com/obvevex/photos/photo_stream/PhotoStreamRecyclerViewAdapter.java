/*
 * Feeds a horizontal strip from the DataHolder's media list, which is read again on every bind,
 * click and count instead of being copied. A full bind loads the thumbnail through Glide, sets the
 * video badge and applies the selection alpha. A bind whose payloads hold PAYLOAD_CURRENT changes
 * only the alpha, so a caller can move selectedPosition and notify with that payload without
 * reloading thumbnails. A click looks up the holder's current adapter position and posts it with
 * its item on the default EventBus.
 */
package com.obvevex.photos.photo_stream;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.ProviderUtils;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.events.PhotoStreamItemSelectedEvent;
import com.obvevex.photos.main_view_types.main_view_rv.all.RVViewHolderBaseClass;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Horizontal strip of thumbnails over a DataHolder's items. A tap posts a
 * PhotoStreamItemSelectedEvent tagged with the source given here; the item at selectedPosition is
 * drawn fully opaque, the others dimmed. Rebinding with the "current" payload redraws only that
 * selection state.
 */
public class PhotoStreamRecyclerViewAdapter extends RecyclerView.Adapter<PhotoStreamRecyclerViewAdapter.PhotoStreamViewHolder> {
    private static final String PAYLOAD_CURRENT = "current";
    private static final float ALPHA_SELECTED = 1.0f;
    private static final float ALPHA_NOT_SELECTED = 0.5f;

    private final Activity mActivity;
    private final DataHolderSingleton.DataHolder mDataHolder;
    private final String mSource;
    private final RequestManager mGlideResourceManager;
    private final GlideFallbackErrorListener mGlideFallbackErrorListener;

    /**
     * Set from outside. Its start value of -1 matches no row, so every item is dimmed until one is
     * chosen. Changing it redraws nothing by itself: the affected rows must be notified.
     */
    public int selectedPosition = -1;

    public PhotoStreamRecyclerViewAdapter(Activity activity, DataHolderSingleton.DataHolder dataHolder, String source) {
        this.mActivity = activity;
        this.mDataHolder = dataHolder;
        this.mSource = source;
        // No collect mode, so the listener starts no thread and needs no destroy.
        this.mGlideResourceManager = GlideApp.with(activity);
        this.mGlideFallbackErrorListener = new GlideFallbackErrorListener(activity, mGlideResourceManager, false);
    }

    @NonNull
    @Override
    public PhotoStreamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_photo_stream_item, parent, false);
        PhotoStreamViewHolder holder = new PhotoStreamViewHolder(view);
        view.setOnClickListener(v -> {
            // Read when the click happens, not when the row was bound, so the position stays right
            // after items move. It is NO_POSITION while the holder has no valid position.
            int position = holder.getAdapterPosition();
            List<MediaItem> mediaItems = mDataHolder.getMediaDataArrayList();
            // The list may have shrunk since the last layout, so the size check keeps get from
            // throwing.
            if (position != RecyclerView.NO_POSITION && position < mediaItems.size())
                EventBus.getDefault().post(new PhotoStreamItemSelectedEvent(position, mediaItems.get(position), mSource));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoStreamViewHolder holder, int position) {
        List<MediaItem> mediaItems = mDataHolder.getMediaDataArrayList();
        // Same guard as the click listener: the shared list can be shorter than the count
        // RecyclerView last saw. The holder then keeps its old image and alpha.
        if (position >= mediaItems.size())
            return;
        MediaItem mediaItem = mediaItems.get(position);

        // media type 0 is video
        Byte mediaType = mediaItem.getMediaType();
        // A null media type hides the badge, as does a non-video item or ProviderUtils turning the
        // play icon off.
        holder.mMediaIsVideo.setVisibility(mediaType != null && mediaType == MediaItem.MediaType.VIDEO && ProviderUtils.shouldShowVideoPlayIcon() ? View.VISIBLE : View.GONE);

        RVViewHolderBaseClass.useGlide(mActivity, mGlideResourceManager, mGlideFallbackErrorListener, mediaItem, holder.mImageView);

        bindSelection(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoStreamViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any payload list without PAYLOAD_CURRENT falls back to the full bind, including the
        // empty list from a plain notify.
        if (payloads.contains(PAYLOAD_CURRENT))
            bindSelection(holder, position);
        else
            onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataHolder.getMediaDataArrayList().size();
    }

    private void bindSelection(PhotoStreamViewHolder holder, int position) {
        // Only the thumbnail is dimmed. With selectedPosition 3, row 3 gets alpha 1.0 and row 4
        // gets 0.5.
        holder.mImageView.setAlpha(position == selectedPosition ? ALPHA_SELECTED : ALPHA_NOT_SELECTED);
    }

    static class PhotoStreamViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageView;
        final ImageView mMediaIsVideo;

        PhotoStreamViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in details_photo_stream_item. A missing id leaves its field
            // null, and the first bind that uses it throws.
            mImageView = itemView.findViewById(R.id.photoStreamImageView);
            mMediaIsVideo = itemView.findViewById(R.id.media_is_video);
        }
    }
}
