/*
 * Wires one pre-roll ad into this view's player callbacks and a touch handler, then starts
 * playback. When the media is prepared, impression and start pings are sent and the listener hears
 * the start. On completion, the complete ping is sent. A finished tap opens the first
 * click-through URL in a new task, sends clickTracking and tells the listener. failed only hands
 * an error code to the listener.
 */
package com.torviren.ad;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.task.TrackingTask;
import com.torviren.ad.task.TrackingTask.TrackingType;
import com.torviren.ad.utils.Utils;

/**
 * A VideoView that plays a pre-roll ad (see BFIOPreRoll.playWithPreRoll) and reports it to the listener.
 */
public class VideoViewIO extends VideoView {

	public VideoViewIO(Context context) {
		super(context);
	}

	public VideoViewIO(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Plays the ad's first media file; a touch opens its first click-through URL. */
	public void startPreRoll(final BFIOInterstitalAd ad, final BFIOPreRoll.PreRollAdListener listener) {
		// The tracking tasks get the application context, which outlives this view, because they
		// keep running on their own threads after the callback returns.
		final Context context = getContext().getApplicationContext();
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Utils.execute(new TrackingTask(ad, TrackingType.impression, context));
				Utils.execute(new TrackingTask(ad, TrackingType.start, context));
				listener.onPreRollStarted();
			}
		});
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Utils.execute(new TrackingTask(ad, TrackingType.complete, context));
				listener.onPreRollCompleted();
			}
		});
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP acts, so a tap fires once instead of on both down and up. An ad
				// with no click-through URL ignores the tap.
				if (event.getAction() == MotionEvent.ACTION_UP && !ad.getClickThrough().isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickThrough().get(0)));
					// Without FLAG_ACTIVITY_NEW_TASK, startActivity throws when the view's context
					// is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
					Utils.execute(new TrackingTask(ad, TrackingType.clickTracking, context));
					listener.onPreRollClicked();
				}
				// Returning true consumes every touch event, including the taps that do nothing.
				return true;
			}
		});
		// The listeners are already set at this point, so a prepare that finishes quickly still
		// reaches onPrepared. An empty media list makes get(0) throw here.
		setVideoURI(Uri.parse(ad.getMediaFiles().get(0)));
		start();
	}

	public void failed(BFIOErrorCode errorCode, BFIOPreRoll.PreRollAdListener listener) {
		listener.onFailed(errorCode);
	}
}
