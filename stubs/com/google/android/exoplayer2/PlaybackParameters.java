// Stand-in for ExoPlayer 2.x's PlaybackParameters: the playback speed reported to Player.EventListener.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
