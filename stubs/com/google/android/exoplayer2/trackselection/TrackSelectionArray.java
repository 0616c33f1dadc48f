// Stand-in for ExoPlayer 2.x's TrackSelectionArray: the selected tracks reported to Player.EventListener.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
