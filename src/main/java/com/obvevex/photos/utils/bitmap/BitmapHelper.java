/*
 * Loads a media item's image through Glide, turns it into a bitmap and stamps up to three text
 * lines into one of four corners: the date taken, the resolved location name and a caller-supplied
 * string. getBitmapWithInfo blocks its thread on a waiter while the Glide target converts the
 * drawable and hands it to drawInfoOnBitmap. drawInfoOnBitmap sizes the text through
 * calculateScalingFactor and stacks the lines with the four corner helpers. Each helper returns
 * the measured height of its line, and the caller uses that height to offset the next line.
 */
package com.obvevex.photos.utils.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.utils.GlideUrlNoToken;
import com.obvevex.photos.utils.MySimpleWaiter;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

public class BitmapHelper {
    /**
     * Returns the bitmap behind a BitmapDrawable as is, so the text is later drawn onto that same
     * object. Any other drawable is rendered into a new ARGB_8888 bitmap of its intrinsic size, or
     * into a 1x1 bitmap when it reports no positive size, as a ColorDrawable does.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        //create a bitmap from the drawable
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888); // Single color bitmap will be returned
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would not know what area to fill, so it is stretched over
        // the whole canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Position 0 to 3 selects the top left, top right, bottom left or bottom right corner. Returns
     * null if the load fails or does not finish within the one-second wait. If drawing throws, it
     * returns the bitmap without text.
     */
    public static Bitmap getBitmapWithInfo(final Activity activity, final MediaItem mediaItem, final int position, boolean dateTaken, boolean location, final String nameAndAlbums_plus_WindozeReservedChars, final int targetWidthPercent){
        final String additionalInfo = nameAndAlbums_plus_WindozeReservedChars;

        // A one-element array lets the anonymous target store the result, because captured locals
        // must be effectively final.
        final Bitmap[] bitmap = new Bitmap[1];
        //load as Drawable
        final RequestBuilder<Drawable> requestBuilder;

        // The memory cache is skipped on every request. Disk caching is turned off for the local
        // content provider and left automatic otherwise.
        RequestManager requestManager = GlideApp.with(activity)
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DataProviderSelectionDialogActivity.isLocalContentProvider ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
                );

        Uri uri = mediaItem.getUri();
        Object whatToLoad_forRequestBuilder = uri;

        // Remote providers load through a GlideUrlNoToken built from the item, its uri and its
        // cache key. Local content loads the uri directly.
        if(!DataProviderSelectionDialogActivity.isLocalContentProvider) {
            whatToLoad_forRequestBuilder = new GlideUrlNoToken(
                    mediaItem
                    , null
                    , uri
                    , mediaItem.getCacheKey(true)
            );
        }

        requestBuilder = requestManager
                .load(whatToLoad_forRequestBuilder);


        final MySimpleWaiter mySimpleWaiter = new MySimpleWaiter();
        // The no-argument CustomTarget requests the original image size, so the text is scaled
        // against full-resolution pixels.
        requestBuilder.into(new CustomTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                // Signalling in finally releases the waiting thread even when conversion or
                // drawing throws. In that case the exception is only logged.
                try {
                    bitmap[0] = drawableToBitmap((Drawable) resource);
                    drawInfoOnBitmap(activity, mediaItem, bitmap[0], position, dateTaken, location, additionalInfo, targetWidthPercent);
                } catch (Exception e) {
                    MyApplication.printStackTrace(e);
                } finally {
                    mySimpleWaiter.signal();
                }
            }
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // On failure bitmap[0] stays null, and that null is what the caller receives.
                mySimpleWaiter.signal();
            }
            @Override
            public void onLoadCleared(Drawable placeholder) {}
        });
        // Waits at most 1000 ms; if the target has not fired by then, whatever bitmap[0] holds at
        // that moment is returned.
        mySimpleWaiter.waitForSignal(1000L);

        return bitmap[0];
    }

    /**
     * Both factors use targetWidthPercent as the goal, once against width and once against height,
     * and the smaller wins. For example, a reference text of 350x40 at size 50 on a 1000x800
     * bitmap with 50 percent and 2 lines gives a width factor of 50/35≈1.43. The height factor is
     * 50/(100/(800/160))=2.5, so the result is 1.43.
     */
    private static float calculateScalingFactor(Bitmap bitmap, int targetWidthPercent, int scalingFactor_referenceTextSize, int overallHeightLinesIncludingNameAndAlbumsIfMax2) {
        String referenceText = "AbCdEfGhIjKlMnO";
        Paint referencePaint = new Paint();
        referencePaint.setTextSize(scalingFactor_referenceTextSize);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Rect bounds = new Rect();
        referencePaint.getTextBounds(referenceText, 0, referenceText.length(), bounds);
        int referenceTextWidth = bounds.width();
        int referenceTextHeight = bounds.height();

        //calc. target width (% of photo width)
        float percentTextWidthOfPhoto = (100 / ((float) bitmapWidth / referenceTextWidth));
        // A factor above 1 enlarges the text; below 1 shrinks it to reach the target share.
        float scalingFactor_forTargetWidth = targetWidthPercent / percentTextWidthOfPhoto;

        //calc. target height (% of photo height), each line counted twice
        float percentTextHeightOfPhoto = (100 / ((float) bitmapHeight / (referenceTextHeight * (overallHeightLinesIncludingNameAndAlbumsIfMax2 * 2))));
        float scalingFactor_forTargetHeight = targetWidthPercent / percentTextHeightOfPhoto;

        return Math.min(scalingFactor_forTargetWidth, scalingFactor_forTargetHeight);
    }


    //draw date, location and additional info into the chosen corner of the bitmap
    private static void drawInfoOnBitmap(final Activity activity, MediaItem mediaItem, Bitmap bitmap, int position, boolean dateTaken, boolean location, String additionalInfo, int targetWidthPercent) {
        int textColor = activity.getResources().getColor(R.color.textColorOnColored);
        boolean b_dateTaken = dateTaken && mediaItem.getDateTaken() != null;
        boolean b_location = location && mediaItem.getPosition() != null;
        boolean b_additionalInfo = additionalInfo != null;

        // Counts only lines that will actually be drawn, from 0 to 3. A flag with a missing value
        // is not counted.
        int overallHeightLinesIncludingNameAndAlbumsIfMax2 = b_dateTaken ? 1 : 0;
        if(b_location)
            overallHeightLinesIncludingNameAndAlbumsIfMax2++;
        if(b_additionalInfo)
            overallHeightLinesIncludingNameAndAlbumsIfMax2++;
        // The final text size is 50 times the factor, so on the example above it is about 71
        // pixels.
        float scalingFactor_referenceTextSize = 50;
        float scalingFactor = calculateScalingFactor(bitmap, targetWidthPercent, (int) scalingFactor_referenceTextSize, overallHeightLinesIncludingNameAndAlbumsIfMax2);

        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(scalingFactor_referenceTextSize * scalingFactor);
        // The side margin is 5 percent of the width, for example 50 pixels on a 1000-pixel-wide
        // bitmap.
        int xMargin = bitmap.getWidth() / 20;
        // The first baseline sits one text size below the side margin, so the top line keeps that
        // margin, and spacing grows with the text size, so the layout keeps its proportions on any
        // resolution.
        int yMargin = xMargin + (int) textPaint.getTextSize();
        // Spacing scales with the text, so a factor of 1.43 gives 42 pixels between lines.
        int lineSpacing = (int) (30 * scalingFactor);

        //set text
        String strDate = null;
        if(b_dateTaken)
            strDate = DateTimeFormatter.getFormattedDateTime(mediaItem.getDateTaken(), false);
        // dateHeight stays 0 when no date is drawn or position is outside 0 to 3. The next line
        // then gets no extra spacing.
        int dateHeight = 0;
        if(b_dateTaken) {
            // Top corners receive the absolute baseline. Bottom corners receive an offset upward
            // from the bottom, and the first line's offset is 0.
            if (position == 0) { // top left
                dateHeight += drawTopLeft(bitmap, xMargin, canvas, textPaint, strDate, yMargin);
            } else if (position == 1) { // top right
                dateHeight += drawTopRight(bitmap, xMargin, canvas, textPaint, strDate, yMargin);
            } else if (position == 2) { // bottom left
                dateHeight += drawBottomLeft(bitmap, xMargin, canvas, textPaint, strDate, 0);
            } else if (position == 3) { // bottom right
                dateHeight += drawBottomRight(bitmap, xMargin, canvas, textPaint, strDate, 0);
            }
        }

        String strLocation = null;
        if(b_location)
            strLocation = mediaItem.getResolvedLocationName();
        int locationHeight = 0;
        if(b_location) {
            if (position == 0) { // top left
                // In top corners, the location baseline moves down by the date's measured height
                // plus one line spacing when a date was drawn.
                locationHeight += drawTopLeft(bitmap, xMargin, canvas, textPaint, strLocation, yMargin + dateHeight + (dateHeight > 0 ? lineSpacing : 0));
            } else if (position == 1) { // top right
                locationHeight += drawTopRight(bitmap, xMargin, canvas, textPaint, strLocation, yMargin + dateHeight + (dateHeight > 0 ? lineSpacing : 0));
            } else if (position == 2) { // bottom left
                // In bottom corners the offset pushes the location above the date, so lines stack
                // upward from the bottom edge.
                locationHeight += drawBottomLeft(bitmap, xMargin, canvas, textPaint, strLocation, dateHeight + (dateHeight > 0 ? lineSpacing : 0));
            } else if (position == 3) { // bottom right
                locationHeight += drawBottomRight(bitmap, xMargin, canvas, textPaint, strLocation, dateHeight + (dateHeight > 0 ? lineSpacing : 0));
            }
        }



        if(b_additionalInfo) {
            // spacing only if a line was drawn before
            int spacing = (dateHeight > 0 ? lineSpacing : 0) + (locationHeight > 0 ? lineSpacing : 0);
            if (position == 0) { // top left
                drawTopLeft(bitmap, xMargin, canvas, textPaint, additionalInfo, yMargin + dateHeight + locationHeight + spacing);
            } else if (position == 1) { // top right
                drawTopRight(bitmap, xMargin, canvas, textPaint, additionalInfo, yMargin + dateHeight + locationHeight + spacing);
            } else if (position == 2) { // bottom left
                // Uses the same stacking rule as the location: the extra text sits above both
                // earlier lines, each separated by one spacing.
                drawBottomLeft(bitmap, xMargin, canvas, textPaint, additionalInfo, dateHeight + locationHeight + spacing);
            } else if (position == 3) { // bottom right
                drawBottomRight(bitmap, xMargin, canvas, textPaint, additionalInfo, dateHeight + locationHeight + spacing);
            }
        }
    }

    /**
     * Draws with its baseline at yMargin and its left edge at xMargin. The returned bounds height
     * depends on the actual glyphs, so a line with descenders reserves more room.
     */
    private static int drawTopLeft(Bitmap bitmap, int xMargin, Canvas canvas, Paint textPaint, String pasteText, int yMargin) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(pasteText, 0, pasteText.length(), textBounds);
        int textHeight = textBounds.height();
        canvas.drawText(pasteText, xMargin, yMargin, textPaint);
        return textHeight; // for possible use by caller
    }

    /**
     * Right-aligns the text by subtracting its measured width and the margin from the bitmap
     * width.
     */
    private static int drawTopRight(Bitmap bitmap, int xMargin, Canvas canvas, Paint textPaint, String pasteText, int yMargin) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(pasteText, 0, pasteText.length(), textBounds);
        int textHeight = textBounds.height();
        canvas.drawText(pasteText, bitmap.getWidth() - textBounds.width() - xMargin, yMargin, textPaint);
        return textHeight; // for possible use by caller
    }

    /**
     * The baseline sits at height minus textHeight minus the offset. With a height of 800, a text
     * height of 40 and an offset of 0, that baseline is 760.
     */
    private static int drawBottomLeft(Bitmap bitmap, int xMargin, Canvas canvas, Paint textPaint, String pasteText, int yMargin) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(pasteText, 0, pasteText.length(), textBounds);
        int textHeight = textBounds.height();
        canvas.drawText(pasteText, xMargin, bitmap.getHeight() - textHeight - yMargin, textPaint);
        return textHeight; // for possible use by caller
    }

    /**
     * Combines the right alignment of drawTopRight with the bottom baseline of drawBottomLeft.
     */
    private static int drawBottomRight(Bitmap bitmap, int xMargin, Canvas canvas, Paint textPaint, String pasteText, int yMargin) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(pasteText, 0, pasteText.length(), textBounds);
        int textHeight = textBounds.height();
        canvas.drawText(pasteText, bitmap.getWidth() - textBounds.width() - xMargin, bitmap.getHeight() - textHeight - yMargin, textPaint);
        return textHeight; // for possible use by caller
    }
}
