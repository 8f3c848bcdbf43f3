/*
 * View holder for the show-more cell: a thumbnail of one media item with a count over it, plus a
 * check mark for selection.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.obvevex.photos.R;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;

public class RVShowMoreViewHolder extends RVViewHolderBaseClass {

    private ImageView media_checked;
    private TextView mTextViewShowMore;
    private ImageView mImageView;

    public RVShowMoreViewHolder(View item_layout, ClickListener clickListener) {
        super(item_layout, clickListener);
        // Define click listener for the ViewHolder's View.
        main_view = itemView.findViewById(R.id.main_layout);

        mTextViewShowMore = itemView.findViewById(R.id.show_more_text_view);

        mImageView = itemView.findViewById(R.id.image);

        media_checked = itemView.findViewById(R.id.media_checked);

        super.setViewsClickListener(this);

    }

    /**
     * The thumbnail loads the same way as in item cells. The count shows as plain digits, e.g. 12
     * gives "12". The layout must contain show_more_text_view, since it is used without a null
     * check.
     */
    public void bind(Context context, RequestManager glide, GlideFallbackErrorListener listener, MediaItem mediaItem, int item_count) {
        useGlide(context, glide, listener, mediaItem, mImageView);
        mTextViewShowMore.setText(String.valueOf(item_count));
    }


    /**
     * Same selection overlay rule as the item cells.
     */
    @Override
    public void setActivated(Boolean activated) {
        if(media_checked != null){
            media_checked.setVisibility(activated ? View.VISIBLE : View.GONE);
        }
    }
}
