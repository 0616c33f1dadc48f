/*
 * Plays the video at the URL passed in the KEY_VIDEO_URL extra, in a VideoView with standard media
 * controls. A progress bar stays visible until the player is prepared, and the activity closes
 * itself when playback completes.
 */
package com.evroren.lib.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.evroren.lib.BaseActivity;
import com.velrotor.ui.R;

public class VideoPlayerActivity extends BaseActivity {
    /**
     * Intent extra key that callers use to pass the video URL.
     */
    public static final String KEY_VIDEO_URL = "videoplayer.velrotor.url";

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        String videoUrl = getIntent().getStringExtra(KEY_VIDEO_URL);
        videoView.setVideoPath(videoUrl);

        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the video view positions the control bar relative to it.
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Playback is requested right after the path is set, and VideoView defers the actual start
        // until the media is prepared.
        videoView.start();
    }
}
