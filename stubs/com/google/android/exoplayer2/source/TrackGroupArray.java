// Stand-in for ExoPlayer 2.x's TrackGroupArray: the tracks reported to Player.EventListener.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
