/*
 * Plays a video interstitial ad full screen and reports its life cycle to the rest of the app. One
 * of the setup methods builds a video view, a centered spinner and a top-left countdown, and
 * onStart begins playback of the ad's first media file. onPrepared hides the spinner, computes
 * quartile seconds, schedules the close button and starts a background VideoProgressTracker. That
 * tracker fires quartile tracking and pushes countdown text through the handler. On completion,
 * interactive ads switch to a prebuilt exit screen of action rows and other ads finish. Show,
 * dismiss, completed and clicked events go out as local broadcasts, and tracking requests go
 * through Utils.execute.
 */
package com.torviren.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torviren.ad.model.InteractiveElement;
import com.torviren.ad.task.TrackingTask;
import com.torviren.ad.task.TrackingTask.TrackingType;
import com.torviren.ad.utils.DrawableManager;
import com.torviren.ad.utils.Utils;
import android.support.v4.content.LocalBroadcastManager;

public class BFIOActivity extends BaseAdActivity implements OnPreparedListener, OnCompletionListener,
	OnErrorListener {

	/**
	 * These actions are sent as bare intents with no extras, so a receiver can tell events apart
	 * only by action string.
	 */
	public static final String ACTION_INTERSTITIAL_SHOW = "com.torviren.action.interstitial.show";
	public static final String ACTION_INTERSTITIAL_DISMISS = "com.torviren.action.interstitial.dismiss";
	public static final String ACTION_INTERSTITIAL_COMPLETED = "com.torviren.action.interstitial.completed";
	public static final String ACTION_INTERSTITIAL_CLICKED = "com.torviren.action.interstitial.clicked";

	/**
	 * Holds all four actions, added in the static block below, so one receiver registered with it
	 * on the local broadcast manager hears every event this activity sends.
	 */
	public static final IntentFilter INTERSTITIAL_INTENT_FILTER = new IntentFilter();

	static {
		INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_SHOW);
		INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_DISMISS);
		INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_COMPLETED);
		INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_CLICKED);
	}

	/**
	 * Assigned in setUpView or setUpViewInteractive; onStart, onPrepared and onDestroy use it
	 * without a null check, so one of those setup methods has to run first. The tracker loop stops
	 * once it is null.
	 */
	VideoView videoView = null;

	/**
	 * Created on the first exit-screen build and reused on every rebuild after rotation, so its
	 * pressed-state background is made only once.
	 */
	protected ImageView closeButtonSecond;
	private ProgressBar progressBar;
	/**
	 * Action-icon row of the bottom bar; hidden while the loop in buildBottomLayout runs and made
	 * visible in onPrepared. Stays null when buildBottomLayout is never called, hence the null
	 * check there.
	 */
	private LinearLayout linearLayout;

	private VideoProgressTracker videoProgressTracker;
	private TextView progressTextView;

	/**
	 * Written by the tracker thread and read by updateTextView when the handler runs it.
	 */
	int secondsLeft;

	/**
	 * Posted from the tracker thread so the TextView is only touched on the handler's thread; it
	 * shows whatever secondsLeft holds when it actually runs.
	 */
	protected Runnable updateTextView = new Runnable() {

		@Override
		public void run() {
			progressTextView.setText("Closing in " + secondsLeft + " seconds");

		}
	};

	/**
	 * Runs on its own thread, started in onPrepared, and polls playback roughly once a second
	 * until stopped or until playback appears stuck.
	 */
	class VideoProgressTracker implements Runnable {

		/**
		 * Last polled position in whole seconds; starting at -1 keeps the first poll from counting
		 * as a repeat.
		 */
		Integer position = -1;

		/**
		 * Counts polls whose second equals the previous poll's. It is never reset when playback
		 * moves on, so stalls add up over the whole video, and the 51st one ends the loop.
		 */
		int count = 0;

		boolean toRun = true;

		@Override
		public void run() {
			while (videoView != null && toRun) {
				try {

					// Integer division truncates to whole seconds, e.g. 7999 ms becomes 7.
					Integer currentTime = videoView.getCurrentPosition() / 1000;

					Log.d("BFIO", currentTime.toString());

					if (currentTime == position) {
						count++;
						if (count > 50) {
							toRun = false;
						}
					}
					position = currentTime;

					// The else-if chain sends at most one quartile event per poll. With
					// videoDuration 30 the quartiles are 7, 15 and 22, so the events fire on polls
					// that read those seconds.
					if (currentTime == firstQuartile) {
						Utils.execute(new TrackingTask(ad, TrackingType.firstQuartile,
							getApplicationContext()));
					} else if (currentTime == secondQuartile) {
						Utils.execute(new TrackingTask(ad, TrackingType.midPoint, getApplicationContext()));
					} else if (currentTime == thirdQuartile) {
						Utils.execute(new TrackingTask(ad, TrackingType.thirdQuartile,
							getApplicationContext()));
					}

					// E.g. videoDuration 30 and currentTime 12 give "Closing in 18 seconds".
					secondsLeft = videoDuration - currentTime;
					handler.post(updateTextView);

					// Sets the one-second poll rate; an interrupt or any other exception inside
					// the loop is swallowed, and polling goes on while toRun holds.
					Thread.sleep(1000);

				} catch (Exception ex) {
					// ignored, polling continues
				}

			}
		}

		/**
		 * Only clears the flag, so the loop ends at its next check, which can be up to one sleep
		 * later.
		 */
		public void stopThread() {
			toRun = false;
		}
	};

	/**
	 * Leaving the activity, e.g. with the home button, ends the ad outright; no dismiss broadcast
	 * is sent on this path.
	 */
	@Override
	protected void onPause() {
		// stop the activity if the user press the home button
		this.finish();
		super.onPause();
	}

	/**
	 * Builds the non-interactive layout. Children are added video first, then spinner, then
	 * countdown, and that order stacks the later views on top of the video.
	 */
	@Override
	public void setUpView(final FrameLayout content) {

		content.setBackgroundColor(Color.parseColor("#000000"));
		videoView = new VideoView(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);

		FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		videoParam.gravity = Gravity.CENTER;

		content.addView(videoView, videoParam);

		progressBar = new ProgressBar(this);

		FrameLayout.LayoutParams progresParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);

		progresParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(progresParams);

		content.addView(progressBar);

		progressTextView = new TextView(this);
		progressTextView.setTextColor(Color.parseColor("#ffffff"));

		progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		// scale converts dp to pixels, e.g. scale 2.0 gives a 20 px margin.
		int margin = (int) (10f * scale);

		FrameLayout.LayoutParams progresTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);

		progresTextParams.gravity = Gravity.TOP | Gravity.LEFT;
		progresTextParams.setMargins(margin, margin, margin, margin);

		progressTextView.setLayoutParams(progresTextParams);
		content.addView(progressTextView);

	}

	/**
	 * Same video, spinner and countdown stack as setUpView, plus the exit screen built into
	 * secondLayout up front for the current orientation, ready for onCompletion to show.
	 */
	@Override
	public void setUpViewInteractive(final FrameLayout content) {

		content.setBackgroundColor(Color.parseColor("#000000"));
		secondLayout.setBackgroundColor(Color.parseColor("#000000"));
		videoView = new VideoView(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);

		FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		videoParam.gravity = Gravity.CENTER;

		content.addView(videoView, videoParam);

		progressBar = new ProgressBar(this);

		FrameLayout.LayoutParams progresParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);

		progresParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(progresParams);

		content.addView(progressBar);

		progressTextView = new TextView(this);
		progressTextView.setTextColor(Color.parseColor("#ffffff"));

		progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		int margin = (int) (10f * scale);

		FrameLayout.LayoutParams progresTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);

		progresTextParams.gravity = Gravity.TOP | Gravity.LEFT;
		progresTextParams.setMargins(margin, margin, margin, margin);

		progressTextView.setLayoutParams(progresTextParams);
		content.addView(progressTextView);

		// Besides building the exit screen for the current orientation, it requests the other
		// orientation's background through fetchDrawable and discards the result.
		// onConfigurationChanged rebuilds with that other background if the device rotates.
		if (displayOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			buildExitScreenLandscape();
			if (ad.getBackgroundPortrait() != null && ad.getBackgroundPortrait().getSrc() != null
				&& !ad.getBackgroundPortrait().getSrc().equalsIgnoreCase("")) {
				DrawableManager.getInstance().fetchDrawable(ad.getBackgroundPortrait().getSrc());
			}

		} else {
			buildExitScreenPortrait();
			if (ad.getBackgroundLandscape() != null && ad.getBackgroundLandscape().getSrc() != null
				&& !ad.getBackgroundLandscape().getSrc().equalsIgnoreCase("")) {
				DrawableManager.getInstance().fetchDrawable(ad.getBackgroundLandscape().getSrc());
			}
		}
	}

	/**
	 * Puts the classpath icon.png at the bottom left of secondLayout, sized from the ICON_* dp
	 * fields times scale; each call makes a new ImageView.
	 */
	private void showICONSecondScreen() {
		ImageView icon = new ImageView(this);

		icon.setImageBitmap(getBitmapFromClassPath("icon.png"));

		int iconHeight = (int) (ICON_HEIGHT_SIZE_DP * scale);

		int iconWidth = (int) (ICON_WIDTH_SIZE_DP * scale);

		int iconMargin = (int) (ICON_MARGIN * scale);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth, iconHeight);
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		params.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);

		secondLayout.removeView(icon);
		secondLayout.addView(icon, params);
	}

	/**
	 * The close button's drawable is built only when the field is null; later calls just re-attach
	 * it with fresh layout params, since the exit-screen builders clear secondLayout first.
	 */
	private void showCloseButtonSecondScreen() {

		if (closeButtonSecond == null) {

			StateListDrawable bg = new StateListDrawable();

			Drawable normal = getDrawableFromClassPath("closeButton.png");
			Drawable pressed = getDrawableFromClassPath("closeButtonPressed.png");

			// A negated attribute means "not pressed"; StateListDrawable uses the first listed
			// state that matches, so normal shows at rest and pressed while touched.
			bg.addState(new int[] { -android.R.attr.state_pressed }, normal);
			bg.addState(new int[] { android.R.attr.state_pressed }, pressed);

			closeButtonSecond = new ImageView(this);
			closeButtonSecond.setBackgroundDrawable(bg);
		}

		int closeSize = (int) (CLOSE_BUTTON_SIZE_HEIGHT_WIDTH * scale);
		int closeMargin = (int) (CLOSE_BUTTON_MARGIN * scale);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(closeSize, closeSize);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.setMargins(closeMargin, closeMargin, closeMargin, closeMargin);

		// Detaching first means addView does not throw if the button is still a child of
		// secondLayout.
		secondLayout.removeView(closeButtonSecond);
		secondLayout.addView(closeButtonSecond, params);

		closeButtonSecond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BFIOActivity.this.finish();
				broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
			}
		});
	}

	/**
	 * Portrait exit screen: a cropped background, then a container inset 40 dp at the sides and 30
	 * dp top and bottom, holding one full-width row per element, each placed BELOW the previous
	 * one. Row height leaves room for eight 10 dp margins and the two insets and is split four
	 * ways.
	 */
	private void buildExitScreenPortrait() {

		int backgroundMargin = (int) (30 * scale);
		int margin = (int) (10 * scale);
		// E.g. displayHeight 1920 and scale 3 give backgroundMargin 90 and margin 30: 1920 - 240 -
		// 180 = 1500, /4 = 375 px rows, with 300 px icons.
		int height = displayHeight - margin * 8 - backgroundMargin * 2;
		height = (height / 4);
		int iconWidthSize = (int) (0.8 * height);

		secondLayout.removeAllViews();

		// Backgroud image
		ImageView backgroundImage = new ImageView(this);

		backgroundImage.setId(generateViewId());
		// The background loads only for a non-null, non-empty src; otherwise the black
		// secondLayout shows through.
		if (ad.getBackgroundPortrait() != null && ad.getBackgroundPortrait().getSrc() != null
			&& !ad.getBackgroundPortrait().getSrc().equalsIgnoreCase("")) {
			DrawableManager.getInstance().fetchDrawableOnThread(ad.getBackgroundPortrait().getSrc(), backgroundImage);
		}
		backgroundImage.setScaleType(ScaleType.CENTER_CROP);

		FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams( //
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		secondLayout.addView(backgroundImage, backgroundParam);

		// Container
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams( //
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		contentParams.gravity = Gravity.TOP;
		contentParams.setMargins((int) (40f * scale), backgroundMargin, (int) (40f * scale), backgroundMargin);

		RelativeLayout content = new RelativeLayout(this);

		secondLayout.addView(content, contentParams);


		// Insert rows to the list
		boolean isFirstRow = true;
		// Id of the previous row; the first row gets no BELOW rule and sits at the container's
		// top.
		int lastId = 0;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		for (final InteractiveElement element : ad.getInteractiveElements()) {

			// Call elements ("CA" in any case) are skipped on devices with no phone radio. They
			// get no row and do not move the chain of BELOW rules.
			if (element.getType().equalsIgnoreCase("CA") && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				continue;
			}

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( //
				RelativeLayout.LayoutParams.MATCH_PARENT, height);

			layoutParams.setMargins(0, margin, 0, margin);

			if (!isFirstRow) {
				layoutParams.addRule(RelativeLayout.BELOW, lastId);
			}

			RelativeLayout frameLayout = new RelativeLayout(this);

			lastId = generateViewId();

			frameLayout.setId(lastId);

			frameLayout.setBackgroundColor(Color.parseColor("#464646"));

			content.addView(frameLayout, layoutParams);

			ImageView rowImage = new ImageView(this);
			rowImage.setId(generateViewId());

			int rowMargin = (int) (ACTION_MARGIN * scale);

			// The icon is loaded off the UI thread into rowImage, so the row can appear before its
			// image.
			DrawableManager.getInstance().fetchDrawableOnThread(element.getIconUrl(), rowImage);

			RelativeLayout.LayoutParams rowImageParams = new RelativeLayout.LayoutParams(iconWidthSize, iconWidthSize);
			rowImageParams.setMargins(rowMargin, 0, rowMargin, 0);
			rowImageParams.addRule(RelativeLayout.CENTER_VERTICAL);

			frameLayout.addView(rowImage, rowImageParams);

			TextView textView = new TextView(this);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

			textParams.setMargins(margin, margin, margin, margin);
			textParams.addRule(RelativeLayout.RIGHT_OF, rowImage.getId());
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);

			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			textView.setMaxLines(1);
			textView.setTextColor(Color.parseColor("#ffffff"));
			textView.setText(element.getText());

			frameLayout.addView(textView, textParams);

			// Only the icon responds to clicks, not the row or its text.
			rowImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// A call element opens the dialer with actionUrl as data rather than placing
					// the call; other types open actionUrl with ACTION_VIEW. Both paths broadcast
					// a click and send actionClick tracking for this element.
					if (element.getType().equalsIgnoreCase("ca")) {
						Intent callIntent = new Intent();
						callIntent.setAction(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse(element.getActionUrl()));

						BFIOActivity.this.finish();
						BFIOActivity.this.startActivity(callIntent);

						broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
						Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element,
							getApplicationContext()));
					} else {
						Uri uri = Uri.parse(element.getActionUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						BFIOActivity.this.startActivity(intent);
						broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
						Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element,
							getApplicationContext()));
						BFIOActivity.this.finish();

					}
				}
			});
			isFirstRow = false;
		}
		showICONSecondScreen();
		showCloseButtonSecondScreen();
	}

	/**
	 * Landscape exit screen: two columns of cells, each half the width minus margins and half the
	 * height minus margins and insets. E.g. 1920x1080 at scale 3 gives (1920 - 120) / 2 = 900 px
	 * wide and (1080 - 120 - 180) / 2 = 390 px tall, with 312 px icons.
	 */
	private void buildExitScreenLandscape() {

		int backgroundMargin = (int) (30 * scale);
		int margin = (int) (10 * scale);
		int height = displayHeight - margin * 4 - backgroundMargin * 2;
		height = (height / 2);
		int iconWidthSize = (int) (0.8 * height);
		int width = (displayWidth - margin * 4) / 2;

		secondLayout.removeAllViews();

		// Backgroud image
		ImageView backgroundImage = new ImageView(this);

		backgroundImage.setId(generateViewId());
		if (ad.getBackgroundLandscape() != null && ad.getBackgroundLandscape().getSrc() != null
			&& !ad.getBackgroundLandscape().getSrc().equalsIgnoreCase("")) {
			DrawableManager.getInstance().fetchDrawableOnThread(ad.getBackgroundLandscape().getSrc(), backgroundImage);
		}
		backgroundImage.setScaleType(ScaleType.CENTER_CROP);

		FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams( //
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		secondLayout.addView(backgroundImage, backgroundParam);

		// Container
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams( //
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		contentParams.gravity = Gravity.TOP;
		contentParams.setMargins((int) (10f * scale), backgroundMargin, (int) (10f * scale), backgroundMargin);

		RelativeLayout content = new RelativeLayout(this);

		secondLayout.addView(content, contentParams);

		// Insert rows to the list, alternating left and right columns
		boolean isFirstRow = true;
		int leftId = 0;
		int rightId = 0;

		// Starts at 2 so the first element is even and goes left; elements then alternate left and
		// right. countRow 3 is the first right cell, so it gets no BELOW rule and sits at the top.
		// Every later cell goes below the previous cell in its own column.
		int countRow = 2;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		for (final InteractiveElement element : ad.getInteractiveElements()) {

			if (element.getType().equalsIgnoreCase("CA") && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				continue;
			}

			RelativeLayout frameLayout = new RelativeLayout(this);
			int frameId = generateViewId();
			frameLayout.setId(frameId);

			frameLayout.setBackgroundColor(Color.parseColor("#464646"));

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( //
				width, height);

			layoutParams.setMargins(0, margin, 0, margin);

			if (countRow % 2 == 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				if (!isFirstRow) {
					layoutParams.addRule(RelativeLayout.BELOW, leftId);
				}

				leftId = frameId;

			} else {

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				if (countRow != 3) {
					layoutParams.addRule(RelativeLayout.BELOW, rightId);
				}

				rightId = frameId;

			}

			content.addView(frameLayout, layoutParams);

			ImageView rowImage = new ImageView(this);
			rowImage.setId(generateViewId());

			int rowMargin = (int) (ACTION_MARGIN * scale);

			DrawableManager.getInstance().fetchDrawableOnThread(element.getIconUrl(), rowImage);

			RelativeLayout.LayoutParams rowImageParams = new RelativeLayout.LayoutParams(iconWidthSize, iconWidthSize);
			rowImageParams.setMargins(rowMargin, 0, rowMargin, 0);
			rowImageParams.addRule(RelativeLayout.CENTER_VERTICAL);

			frameLayout.addView(rowImage, rowImageParams);

			TextView textView = new TextView(this);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(margin, margin, margin, margin);
			textParams.addRule(RelativeLayout.RIGHT_OF, rowImage.getId());
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);

			// Larger than the 18 sp text used in portrait rows.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

			textView.setMaxLines(1);
			textView.setTextColor(Color.parseColor("#ffffff"));
			textView.setText(element.getText());

			frameLayout.addView(textView, textParams);

			rowImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (element.getType().equalsIgnoreCase("ca")) {
						Intent callIntent = new Intent();
						callIntent.setAction(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse(element.getActionUrl()));

						BFIOActivity.this.finish();
						BFIOActivity.this.startActivity(callIntent);
						broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
						Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element,
							getApplicationContext()));
					} else {
						Uri uri = Uri.parse(element.getActionUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						BFIOActivity.this.startActivity(intent);
						broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
						Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element,
							getApplicationContext()));
						BFIOActivity.this.finish();
					}
				}
			});
			countRow++;
			isFirstRow = false;
		}
		showICONSecondScreen();
		showCloseButtonSecondScreen();
	}

	@Override
	protected void onStart() {

		// Requires at least one media file, since get(0) on an empty list throws.
		videoView.setVideoURI(Uri.parse(ad.getMediaFiles().get(0)));
		videoView.requestFocus();
		videoView.start();

		// Init the quartiles.
		videoDuration = videoView.getDuration() / 1000;
		// These values come from the player before it is prepared; onPrepared recomputes them from
		// the prepared media.
		firstQuartile = videoDuration / 4;
		secondQuartile = videoDuration / 2;
		thirdQuartile = (videoDuration * 3) / 4;

		Log.d("BFIO", videoDuration + " " + firstQuartile + " " + secondQuartile + " " + thirdQuartile);
		
		super.onStart();
	}

	/**
	 * Returning true keeps the player from also calling onCompletion after this error.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Any playback error ends the ad and reports a dismissal, not a completion.
		finish();
		broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// Stops polling so no more countdown updates or quartile events follow the complete event.
		videoProgressTracker.stopThread();

		Utils.execute(new TrackingTask(ad, TrackingType.complete, getApplicationContext()));

		// Interactive ads swap in the exit screen prebuilt in secondLayout and send no broadcast
		// yet; other ads finish and report completion.
		if (ad.isInteractive()) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(//
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

			setContentView(secondLayout, lp);
		} else {
			finish();
			broadcastInterstitialAction(ACTION_INTERSTITIAL_COMPLETED);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);

		// Init the duration;

		videoDuration = videoView.getDuration() / 1000;
		// Same quartile math as onStart, now with the prepared duration, e.g. videoDuration 30
		// gives 7, 15 and 22.
		firstQuartile = videoDuration / 4;
		secondQuartile = videoDuration / 2;
		thirdQuartile = (videoDuration * 3) / 4;

		if (linearLayout != null) {
			linearLayout.setVisibility(View.VISIBLE);
		}

		if (ad.isEnableClose()) {
			// The close button appears one second after the ad's delay, e.g. a delay of 5 posts
			// showClose after 6000 ms.
			handler.postDelayed(showClose, ad.getDelay() * 1000 + 1000);
		}

		// If onPrepared runs again, the old tracker is stopped first so that only one thread polls
		// and posts countdown text.
		if (videoProgressTracker != null) {
			videoProgressTracker.stopThread();
			videoProgressTracker = null;
		}

		videoProgressTracker = new VideoProgressTracker();
		new Thread(videoProgressTracker).start();

		// Impression and start are both sent once the media is prepared, followed by the show
		// broadcast.
		Utils.execute(new TrackingTask(ad, TrackingType.impression, getApplicationContext()));
		Utils.execute(new TrackingTask(ad, TrackingType.start, getApplicationContext()));
		broadcastInterstitialAction(ACTION_INTERSTITIAL_SHOW);

		videoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// With no click-through URLs a touch does nothing here; otherwise the first URL is
				// opened, a click is broadcast and tracked, and the ad finishes.
				if (!ad.getClickThrough().isEmpty()) {
					Uri uri = Uri.parse(ad.getClickThrough().get(0));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					BFIOActivity.this.startActivity(intent);
					broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
					Utils.execute(new TrackingTask(ad, TrackingType.clickTracking, getApplicationContext()));
					finish();
				}
				return false;
			}
		});

	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers inside this app's process get it; the
	 * intent carries nothing but the action.
	 */
	private void broadcastInterstitialAction(String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Wires the base close button to the same finish-then-broadcast-dismiss path that dismiss()
	 * uses.
	 */
	@Override
	public void addCloseListener() {
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BFIOActivity.this.finish();
				broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes display sizes before rebuilding, since both exit-screen builders size rows
		// from displayHeight and displayWidth. Rebuilding clears and refills secondLayout, so an
		// exit screen already on screen redraws for the new orientation.
		loadDisplay();
		if (ad.isInteractive()) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				buildExitScreenLandscape();
			} else {
				buildExitScreenPortrait();
			}
		}
	}

	@Override
	public void buildBottomLayout() {

		// On screens at most 480 px wide, the size fields are overwritten with smaller values
		// before any of them is read below.
		if (getResources().getDisplayMetrics().widthPixels <= 480) {

			ACTION_HEIGHT_SIZE_DP = 30;
			ACTION_WIDTH_SIZE_DP = 30;
			ICON_HEIGHT_SIZE_DP = 20;
			ICON_WIDTH_SIZE_DP = 126;
			ICON_MARGIN = 5;
			ACTION_MARGIN = 6;
			BOTTOM_CONTAINER_PADDING = 4;

		}

		RelativeLayout frameLayout = new RelativeLayout(this);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);

		frameParams.gravity = Gravity.BOTTOM;

		int padding = (int) (BOTTOM_CONTAINER_PADDING * scale);
		frameLayout.setPadding(padding, padding, padding, padding);

		// ARGB black with alpha 0x80, roughly half transparent over the video.
		frameLayout.setBackgroundColor(0x80000000);

		ImageView icon = new ImageView(this);

		icon.setId(generateViewId());

		icon.setImageBitmap(getBitmapFromClassPath("icon.png"));

		int iconHeight = (int) (ICON_HEIGHT_SIZE_DP * scale * 1f);

		int iconWidth = (int) (ICON_WIDTH_SIZE_DP * scale * 1f);

		int iconMargin = (int) (ICON_MARGIN * scale);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		params.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		frameLayout.addView(icon, params);

		linearLayout = new LinearLayout(this);

		linearLayout.setId(generateViewId());

		RelativeLayout.LayoutParams actionBarParams = new RelativeLayout.LayoutParams(//
			RelativeLayout.LayoutParams.WRAP_CONTENT, //
			RelativeLayout.LayoutParams.WRAP_CONTENT);

		actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionBarParams.setMargins(0, 0, (int) (5 * scale), 0);

		frameLayout.addView(linearLayout, actionBarParams);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Same call-element filter as the exit screens; every remaining element becomes one icon
		// in the right-hand row.
		for (final InteractiveElement element : ad.getInteractiveElements()) {

			if (element.getType().equalsIgnoreCase("CA") && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				continue;
			}

			ImageView rowImage = new ImageView(this);

			rowImage.setId(generateViewId());

			int rowHeightSize = (int) (ACTION_HEIGHT_SIZE_DP * scale * 1f);

			int rowWidthSize = (int) (ACTION_WIDTH_SIZE_DP * scale * 1f);

			int rowMargin = (int) (ACTION_MARGIN * scale);

			DrawableManager.getInstance().fetchDrawableOnThread(element.getIconUrl(), rowImage);

			LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(rowWidthSize, rowHeightSize);
			actionParams.setMargins(rowMargin, 0, rowMargin, 0);


			rowImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (element.getType().equalsIgnoreCase("ca")) {
						Intent callIntent = new Intent();
						callIntent.setAction(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse(element.getActionUrl()));

						BFIOActivity.this.finish();

						BFIOActivity.this.startActivity(callIntent);
						broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
						Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element,
							getApplicationContext()));
					} else {
						Uri uri = Uri.parse(element.getActionUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						BFIOActivity.this.startActivity(intent);
						broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
						Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element,
							getApplicationContext()));
						BFIOActivity.this.finish();
					}
				}
			});

			linearLayout.addView(rowImage, actionParams);
			// The row stays hidden until onPrepared shows it, so actions cannot be tapped before
			// the video is ready.
			linearLayout.setVisibility(View.GONE);

		}

		// Detaches the bar before adding it to mLayout at the bottom.
		mLayout.removeView(frameLayout);
		mLayout.addView(frameLayout, frameParams);
	}

	@Override
	protected void onDestroy() {
		// Errors while stopping the tracker or the video are logged and not rethrown, so
		// super.onDestroy always runs.
		try {
			if (videoProgressTracker != null) {
				videoProgressTracker.stopThread();
			}
			videoView.stopPlayback();

		} catch (Exception ex) {
			Log.e("BFIO", "Failed in dismiss");
		}

		super.onDestroy();
	}

	@Override
	public void dismiss() {
		// Same finish-and-dismiss pair used by the close buttons and the back key.
		this.finish();
		broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		System.out.println("OnKeyUp");

		// Back only closes the ad while closeButtonVisibility is true; in both cases the event is
		// then passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (closeButtonVisibility) {
				this.finish();
				broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
