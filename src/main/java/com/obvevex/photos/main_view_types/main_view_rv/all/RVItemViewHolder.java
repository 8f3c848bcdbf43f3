/*
 * View holder for one media thumbnail cell. The constructor looks up views that a given layout may
 * lack, and bind fills the ones it found from a MediaItem, loading the thumbnail through the base
 * class. setActivated shows the check mark that marks the cell as selected.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.loader.provider.ProviderUtils;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;
import com.obvevex.photos.utils.parser_formatter.SizeFormatter;

public class RVItemViewHolder extends RVViewHolderBaseClass {
    private ImageView media_checked;
    private ImageView media_is_video;
    private ImageView no_location;

    private TextView mTextViewTitle;
    private TextView mTextViewSize;
    private TextView mTextViewDate;
    private ImageView mImageView;
    private TextView mTextViewRating;
    private TextView mTextViewRating5;

    private Boolean isRatingView;


    public RVItemViewHolder(View item_layout, ClickListener clickListener) {
        super(item_layout, clickListener);
        // Define click listener for the ViewHolder's View.
        main_view = itemView.findViewById(R.id.item_layout);

        media_checked = itemView.findViewById(R.id.media_checked);
        media_is_video = itemView.findViewById(R.id.media_is_video);
        no_location = itemView.findViewById(R.id.no_location);

        mTextViewTitle = itemView.findViewById(R.id.title);
        mTextViewSize = itemView.findViewById(R.id.text_size);
        mTextViewRating = itemView.findViewById(R.id.text_rating);
        mTextViewRating5 = itemView.findViewById(R.id.text_rating5);

        mImageView = itemView.findViewById(R.id.image);

        // Clicks are wired unconditionally, so this holder calls the listener it was given on
        // every tap.
        super.setViewsClickListener(this);

    }

    public void bind(Context context, RequestManager glide, GlideFallbackErrorListener listener, MediaItem mediaItem) {
        // A null item leaves the views showing whatever was bound before.
        if(mediaItem == null){
            return;
        }
        if(media_is_video != null){
            // media type 0 is video
            media_is_video.setVisibility(mediaItem.getMediaType() == MediaItem.MediaType.VIDEO && ProviderUtils.shouldShowVideoPlayIcon() ? View.VISIBLE : View.GONE);
        }

        if(no_location != null){
            // The no-location marker is shown when the item has no position.
            no_location.setVisibility(mediaItem.getPosition() == null ? View.VISIBLE : View.GONE);
        }

        useGlide(context, glide, listener, mediaItem, mImageView);

        if(mTextViewTitle != null){
            mTextViewTitle.setText(mediaItem.getName());
        }
        if(mTextViewSize != null){
            Long sizeValue = mediaItem.getSize();
            // A null size leaves the previous text; a formatting failure clears the text and
            // reports the exception via toastSomething.
            if (sizeValue != null) {
                try {
                    String sizeStr = SizeFormatter.humanReadableByteCount(sizeValue, false);
                    mTextViewSize.setText(sizeStr);
                } catch (Exception e) {
                    mTextViewSize.setText("");
                    MyApplication.toastSomething(e);
                }
            }
        }
        if(mTextViewDate != null){
            if(mediaItem.getDateTaken() != null){
                String dateTimeFormatted = DateTimeFormatter.getFormattedDateTime(mediaItem.getDateTaken(), true);
                mTextViewDate.setText(dateTimeFormatted);
            }else {
                mTextViewDate.setText("");
            }
        }
        if(mTextViewRating != null && mTextViewRating5 != null){
            // Null or negative ratings hide both views. A rating of exactly 5 uses the separate
            // rating5 view: 5 shows "5 ★" there, while 3 shows "3 ★" in the regular rating view.
            if(mediaItem.getRating() == null || mediaItem.getRating() < 0){
                mTextViewRating.setVisibility(View.GONE);
                mTextViewRating5.setVisibility(View.GONE);
            }else {
                if(mediaItem.getRating() == 5){
                    mTextViewRating.setVisibility(View.GONE);
                    mTextViewRating5.setVisibility(View.VISIBLE);
                    mTextViewRating5.setText(String.format("%s ★", mediaItem.getRating()));
                }else {
                    mTextViewRating.setVisibility(View.VISIBLE);
                    mTextViewRating5.setVisibility(View.GONE);
                    mTextViewRating.setText(String.format("%s ★", mediaItem.getRating()));
                }
            }
        }
    }


    /**
     * Shows the check overlay while the cell is selected and hides it otherwise.
     */
    @Override
    public void setActivated(Boolean activated) {
        if(media_checked != null){
            media_checked.setVisibility(activated ? View.VISIBLE : View.GONE);
        }
    }
}
