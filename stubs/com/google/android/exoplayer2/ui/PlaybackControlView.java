// Stand-in for ExoPlayer 2.x's PlaybackControlView: only the listener of its visibility, which
// SimpleExoPlayerView reports.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private PlaybackControlView() {
    }
}
