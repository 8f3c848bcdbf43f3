/*
 * Shows one media item given by URI, taken from the launching intent's data or its first clip
 * item, with toolbar actions for delete and info. The item is a MediaItem built from that URI and
 * the intent's MIME type. Glide loads the image into a zoomable view, and tapping a video item
 * opens the video player. refreshInfo sets the title from the item's name and shows a video
 * marker.
 */
package com.obvevex.photos.details_standalone;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseAppActivity;
import com.obvevex.photos.data.loader.provider.ProviderUtils;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.dialogs.delete_dialog.DeleteDialog;
import com.obvevex.photos.dialogs.file_info_dialog.InfoDialogBuilder;
import com.obvevex.photos.video.VideoPlayerAppActivity;

public class DetailsStandaloneAppActivity extends BaseAppActivity {
    private MediaItem mMediaItem;
    private Toolbar mToolbar;
    private PhotoView mPhotoView;
    private ImageView media_is_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so it is already in place when the base class's onCreate
        // runs.
        this.rotationMode = "full";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_standalone);

        mToolbar = findViewById(R.id.toolbar);
        mPhotoView = findViewById(R.id.main_standalone_image);
        media_is_video = findViewById(R.id.media_is_video);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String mimeType = getIntent().getType();
        Uri data = getIntent().getData();
        ClipData clipData = getIntent().getClipData();

        // Either a data URI or clip data is required; without both, an error is toasted and the
        // activity closes.
        if (data == null && clipData == null){
            MyApplication.toastSomething(R.string.details_not_found, "error");
            finish();
            return;
        }
        // The data URI takes precedence, and only the first clip item is ever used.
        String uri = data != null ? data.toString() : clipData.getItemAt(0).getUri().toString();

        // 0 = video, 1 = image
        byte mediaType = mimeType != null && !mimeType.contains("image") ? MediaItem.MediaType.VIDEO : MediaItem.MediaType.IMAGE;

        // The media type above counts any MIME type lacking "image" as video and a missing type as
        // image: "video/mp4" gives VIDEO, null gives IMAGE.
        this.mMediaItem = new MediaItem(uri, "", mediaType, mimeType);
        Uri finalUri = data == null ? clipData.getItemAt(0).getUri() : data;
        // The memory cache is skipped, and a thumbnail at 20% of the target size shows while the
        // full image loads.
        GlideApp.with(this)
                .setDefaultRequestOptions(new RequestOptions().skipMemoryCache(true))
                .load(finalUri)
                .thumbnail(0.2F)
                .into(mPhotoView);

        // Taps on images do nothing. For videos the item's URI is passed to the player, and any
        // failure is toasted.
        mPhotoView.setOnPhotoTapListener((view, x, y) -> {
            try {
                if (mMediaItem.getMediaType() == MediaItem.MediaType.VIDEO) {
                    Intent playInVideoIntent = new Intent(this, VideoPlayerAppActivity.class);
                    playInVideoIntent.putExtra("uri", mMediaItem.getUri().toString());
                    startActivity(playInVideoIntent);
                }
            } catch (Exception ex) {
                MyApplication.toastSomething(ex);
            }
        });

        refreshInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_standalonedetails, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // A failed delete is toasted and the screen stays open. On success the activity
            // finishes and also calls onBackPressed.
            new DeleteDialog(this, ((dialog, which) -> {
                try {
                    MediaItemOperations.deleteMedia(this, mMediaItem);
                } catch (Exception ex) {
                    MyApplication.toastSomething(ex);
                    return;
                }
                finish();
                onBackPressed();

            }));
        } else if (item.getItemId() == R.id.action_info) {
            new InfoDialogBuilder(this, mMediaItem);
        } else {
            // Other items, including home/up, go to the base class, yet the method returns true in
            // every case.
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void refreshInfo() {
        if (getSupportActionBar() != null){
            String title = this.mMediaItem.getName();
            getSupportActionBar().setTitle(title);
        }

        // The marker needs both a video item and the provider setting; INVISIBLE keeps its layout
        // space when hidden.
        if (mMediaItem.getMediaType() == MediaItem.MediaType.VIDEO && ProviderUtils.shouldShowVideoPlayIcon()) {
            media_is_video.setVisibility(View.VISIBLE);
        } else {
            media_is_video.setVisibility(View.INVISIBLE);
        }
    }

}
