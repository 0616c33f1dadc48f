// Stand-in for ExoPlayer 2.x's SimpleExoPlayerView: a plain FrameLayout (it draws no video) that holds its player
// and the visibility of its playback controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private int controllerVisibility = View.VISIBLE;
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Only stores the player; ExoPlayer's view also binds its video output and playback
        // controls to it.
        this.player = player;
    }

    public void hideController() {
        if (controllerVisibility != View.GONE) {
            controllerVisibility = View.GONE;
            if (controllerVisibilityListener != null) {
                controllerVisibilityListener.onVisibilityChange(controllerVisibility);
            }
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }
}
