// Stand-in for ExoPlayer 2.x's DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

/**
 * Keeps the factory but selects no tracks, unlike ExoPlayer.
 */
public class DefaultTrackSelector extends TrackSelector {
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
