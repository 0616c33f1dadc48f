/*
 * Plays one chat video full screen with ExoPlayer, streaming it over HTTP from the path passed in
 * the launch intent. openScreen starts the activity only when given an activity and a connection.
 * onCreate reads the path. onResume builds and starts a player when none exists and a path was
 * given, and onPause releases it. At most one player is held, and only while the screen is in the
 * foreground.
 */
package com.evroren.lib.ui.chat.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.utils.connection.AppConnection;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.velrotor.ui.R;

/**
 * Full-screen player of a video from a chat message, streamed from its remote URL.
 */
public class ChatPreviewVideoScreen extends BaseActivity {

    /**
     * Does nothing without an activity or without a connection.
     */
    public static void openScreen(@Nullable Activity activity, @Nullable String videoPath) {
        if (activity != null && AppConnection.hasConnection(false)) {
            Intent intent = new Intent(activity, ChatPreviewVideoScreen.class);
            // The extra is stored even when it is null. onResume then builds no player, and the
            // screen stays empty.
            intent.putExtra("EXTRA_VIDEO_PATH", videoPath);
            activity.startActivity(intent);
        }
    }

    private String videoPath;
    private SimpleExoPlayer player;

    @BindView(R.id.player_view)
    SimpleExoPlayerView simpleExoPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_preview_video_screen);
        ButterKnife.bind(this);

        getBundleExtra();
        addInitToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first check prevents a second player when one is already held. The second means no
        // player is built at all without a path.
        if (player == null && videoPath != null) {
            addInitPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is built again on resume, from the start of the video.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void getBundleExtra() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, videoPath stays null and no player is ever built.
        if (bundle != null) {
            videoPath = bundle.getString("EXTRA_VIDEO_PATH");
        }
    }

    private void addInitToolbar() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addInitPlayer() {
        simpleExoPlayerView.requestFocus();
        // Track selection adapts to the bandwidth measured by the meter.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
        simpleExoPlayerView.setPlayer(player);
        // This is set before prepare, so playback begins as soon as enough is buffered.
        player.setPlayWhenReady(true);
        // The app name is sent as the HTTP user agent. The null handler and null listener mean no
        // load events are reported.
        player.prepare(new ExtractorMediaSource(Uri.parse(videoPath),
                new DefaultHttpDataSourceFactory(getString(R.string.app_name)), new DefaultExtractorsFactory(), null, null));
    }
}
