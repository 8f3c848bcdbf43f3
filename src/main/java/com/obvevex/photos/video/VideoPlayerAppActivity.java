/*
 * Full-screen video player activity built on ExoPlayer. onCreate reads the URI and any saved
 * position and play state into fields, and onStart builds a player from those fields. onStop
 * copies the player's position and state back into the fields before releasing it, and
 * onSaveInstanceState writes the same fields into the bundle. A missing URI ends the activity
 * before any player is made.
 */
package com.obvevex.photos.video;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseAppActivity;

/**
 * Plays the video given as String extra "uri" (a content, file or http(s) URI). The player lives
 * from onStart to onStop; position and play state survive a stop and a rotation. The toolbar shows
 * and hides with the player's controls.
 */
public class VideoPlayerAppActivity extends BaseAppActivity {
    private static final String STATE_POSITION = "position";
    private static final String STATE_PLAY_WHEN_READY = "playWhenReady";

    private StyledPlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    private String mUri;
    /**
     * Start position in milliseconds for the next player; refreshed whenever a player is released
     * or state is saved.
     */
    private long mPlaybackPosition = 0;
    private boolean mPlayWhenReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rotationMode = "full";
        forceDark = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mPlayerView = findViewById(R.id.player);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        mUri = getIntent().getStringExtra("uri");
        if (mUri == null || mUri.isEmpty()) {
            MyApplication.toastSomething(R.string.details_not_found, "error");
            finish();
            return;
        }

        // Defaults are the start of the video and playing, the same as for a fresh launch.
        if (savedInstanceState != null) {
            mPlaybackPosition = savedInstanceState.getLong(STATE_POSITION, 0);
            mPlayWhenReady = savedInstanceState.getBoolean(STATE_PLAY_WHEN_READY, true);
        }

        // The listener receives the controller's visibility, which is handed straight to the
        // toolbar, so the toolbar appears only with the controls.
        mPlayerView.setControllerVisibilityListener(toolbar::setVisibility);
    }

    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // While a player exists it holds the current values; after onStop the fields already hold
        // them, copied in by releasePlayer.
        if (mPlayer != null) {
            mPlaybackPosition = mPlayer.getCurrentPosition();
            mPlayWhenReady = mPlayer.getPlayWhenReady();
        }
        outState.putLong(STATE_POSITION, mPlaybackPosition);
        outState.putBoolean(STATE_PLAY_WHEN_READY, mPlayWhenReady);
        super.onSaveInstanceState(outState);
    }

    private void initializePlayer() {
        // Prevents a second player if onStart runs again without a release, and skips playback
        // when no URI was given.
        if (mUri == null || mPlayer != null)
            return;

        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Playback errors are only toasted; the player stays attached to the view.
                MyApplication.toastSomething(error);
            }
        });
        mPlayerView.setPlayer(mPlayer);

        // The second argument is the start position, so a restored position resumes playback
        // there.
        mPlayer.setMediaItem(MediaItem.fromUri(mUri), mPlaybackPosition);
        mPlayer.setPlayWhenReady(mPlayWhenReady);
        mPlayer.prepare();
    }

    private void releasePlayer() {
        if (mPlayer == null)
            return;

        // Saved before release so the next onStart resumes at the same position and play state.
        mPlaybackPosition = mPlayer.getCurrentPosition();
        mPlayWhenReady = mPlayer.getPlayWhenReady();
        // The view is detached first so it no longer refers to the player being released.
        mPlayerView.setPlayer(null);
        mPlayer.release();
        mPlayer = null;
    }
}
