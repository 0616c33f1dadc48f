// Stand-in for ExoPlayer 2.x's Timeline: the media structure reported to Player.EventListener.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
