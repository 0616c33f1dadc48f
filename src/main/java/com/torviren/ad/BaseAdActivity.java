/*
 * Full-screen activity base that reads a serialized interstitial ad from its launching intent,
 * checks it, and builds either a plain or an interactive layout in a FrameLayout with a close
 * button at the top right. Subclasses supply the ad content, the bottom bar, close handling and
 * dismissal through the abstract hooks, which onCreate calls in a fixed order. Images for the
 * close button and icon are looked up first in the app's assets and then on the class path. The
 * close button is placed hidden, and the showClose runnable reveals it.
 */
package com.torviren.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torviren.ad.model.BFIOInterstitalAd;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAdActivity extends Activity
{

	/**
	 * Static, so the ids handed out by generateViewId are shared across all instances; it starts
	 * at 1, so the first id returned is 1.
	 */
	protected static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * Sizes and margins here are in dp; they are multiplied by scale to get pixels.
	 */
	protected static final float CLOSE_BUTTON_SIZE_HEIGHT_WIDTH = 30.0f;
	protected static final float CLOSE_BUTTON_MARGIN = 10.0f;
	protected static float BOTTOM_CONTAINER_PADDING = 2.0f;

	public int displayHeight = 0;
	protected int displayWidth = 0;
	protected int displayOrientation = 0;
	protected BFIOInterstitalAd ad;

	protected static float ICON_WIDTH_SIZE_DP = 126.0f;
	protected static float ICON_HEIGHT_SIZE_DP = 20.0f;
	protected static float ICON_MARGIN = 5.0f;

	protected static float ACTION_WIDTH_SIZE_DP = 40.0f;
	protected static float ACTION_HEIGHT_SIZE_DP = 40.0f;
	protected static float ACTION_MARGIN = 8.0f;

	/**
	 * Screen density set in onCreate; until then it is 0, and every dp-to-pixel size computed from
	 * it would be 0.
	 */
	protected float scale;

	// Video related fields
	protected int videoDuration, firstQuartile, secondQuartile, thirdQuartile;

	protected Handler handler = new Handler();

	// Video Controls
	protected ImageView closeButton;
	protected FrameLayout mLayout;
	protected FrameLayout secondLayout;

	// Interstitial fields
	protected boolean closeButtonVisibility = false;

	/**
	 * Stores the default display's size in pixels and the current orientation in fields that
	 * subclasses can use for layout.
	 */
	protected void loadDisplay()
	{
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		displayOrientation = getResources().getConfiguration().orientation;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		loadDisplay();

		scale = getResources().getDisplayMetrics().density;

		// Remove the title bar and go fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window changes come before setupViews calls setContentView, which Android requires
		// for requestWindowFeature.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try
		{

			ad = (BFIOInterstitalAd) getIntent().getSerializableExtra(BFIOInterstitial.AD_INTENT);

			// A missing ad, a null or non-OK result, or an ad with no media files ends the
			// activity through dismiss, and return skips view setup; a null media list throws
			// instead and reaches the catch, which also dismisses.
			if (null == ad || ad.getResult() == null || ad.getResult() != BFIOInterstitalAd.ResultType.OK || ad.getMediaFiles().isEmpty())
			{
				dismiss();
				return;
			}

			if (!ad.isInteractive())
			{
				setupViews();
			} else
			{
				setupViewsInteractive();
			}

		} catch (Exception ex)
		{
			// Any failure while reading the extra or building views ends the activity instead of
			// leaving it half built.
			dismiss();
		}

	}

	/**
	 * ********************************** Build Views **********************************
	 */
	private void setupViews()
	{
		// The ad content is added first, so the close button and icon added after it draw on top
		// in the FrameLayout.
		mLayout = new FrameLayout(this);

		// Set up UI
		setUpView(mLayout);

		// Close button and Icon
		showInterstitialCloseButton();
		showICON();

		// Set Listener for close button
		addCloseListener();
		setContentView(mLayout);
	}

	private void setupViewsInteractive()
	{
		mLayout = new FrameLayout(this);
		secondLayout = new FrameLayout(this);

		setUpViewInteractive(mLayout);

		// Close Button
		showInterstitialCloseButton();

		// Bottom bar
		buildBottomLayout();

		// Set listener for close button
		addCloseListener();
		setContentView(mLayout);
	}

	public abstract void setUpView(FrameLayout mlayout);

	public abstract void buildBottomLayout();

	public abstract void setUpViewInteractive(FrameLayout mlayout);

	public abstract void addCloseListener();

	public abstract void dismiss();

	/**
	 * closeButton must already exist, created by showInterstitialCloseButton, or run throws a
	 * NullPointerException.
	 */
	protected Runnable showClose = new Runnable()
	{
		@Override
		public void run()
		{
			closeButtonVisibility = true;
			closeButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Empty override, so pressing Back does not finish the activity.
	 */
	@Override
	public void onBackPressed()
	{
		// Disable Back Button
	}

	/**
	 * ********************************** Build the Close Button **********************************
	 */
	protected void showInterstitialCloseButton()
	{

		// The drawable is built once per instance; later calls only place the existing button
		// again.
		if (closeButton == null)
		{
			StateListDrawable statedrawable = new StateListDrawable();

			try
			{
				// Android TV
				if(Build.MODEL.equalsIgnoreCase("nexus player")){
					// The device model picks the image set: "nexus player", "AFTB", or mobile
					// images for anything else; the minus sign on state_pressed matches the
					// not-pressed state.
					statedrawable.addState(new int[]
					{ -android.R.attr.state_pressed }, getDrawableFromClassPath("android_tv_close.jpg"));
					statedrawable.addState(new int[]
					{ android.R.attr.state_pressed }, getDrawableFromClassPath("android_tv_close_pressed.jpg"));
				} else if(Build.MODEL.equalsIgnoreCase("AFTB")){
					/*Fire TV*/
					statedrawable.addState(new int[]
					{ -android.R.attr.state_pressed }, getDrawableFromClassPath("fire_tv_close.jpg"));
					statedrawable.addState(new int[]
					{ android.R.attr.state_pressed }, getDrawableFromClassPath("fire_tv_close_pressed.jpg"));
				}else{
					//Mobile
					statedrawable.addState(new int[]
					{ -android.R.attr.state_pressed }, getDrawableFromClassPath("closeButton.png"));
					statedrawable.addState(new int[]
					{ android.R.attr.state_pressed }, getDrawableFromClassPath("closeButtonPressed.png"));
				}
				
			} catch (Exception ex)
			{
				// If loading the device-specific images throws, the mobile images are used
				// instead.
				statedrawable.addState(new int[]
				{ -android.R.attr.state_pressed }, getDrawableFromClassPath("closeButton.png"));
				statedrawable.addState(new int[]
				{ android.R.attr.state_pressed }, getDrawableFromClassPath("closeButtonPressed.png"));
			}

			closeButton = new ImageView(this);
			closeButton.setBackgroundDrawable(statedrawable);
		}

		// With scale 2.0 the button is 60 x 60 px with 20 px margins.
		int size = (int) (CLOSE_BUTTON_SIZE_HEIGHT_WIDTH * scale);
		int margin = (int) (CLOSE_BUTTON_MARGIN * scale);

		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(size, size);
		layoutparams.gravity = Gravity.RIGHT | Gravity.TOP;
		layoutparams.setMargins(margin, margin, margin, margin);
		closeButton.setVisibility(View.GONE);
		// Removing first keeps a repeat call from adding the same view twice, which would throw
		// because a view can have only one parent.
		mLayout.removeView(closeButton);
		mLayout.addView(closeButton, layoutparams);
	}

	/**
	 * ********************************** Build the Icon **********************************
	 */
	protected void showICON()
	{
		ImageView icon = new ImageView(this);
		icon.setImageBitmap(getBitmapFromClassPath("icon.png"));

		// With scale 1.5 the icon is 189 x 30 px, and its margin is 7 px because the int cast
		// drops the .5 of 7.5.
		int height = (int) (ICON_HEIGHT_SIZE_DP * scale);
		int width = (int) (ICON_WIDTH_SIZE_DP * scale);
		int margin = (int) (ICON_MARGIN * scale);

		FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(width, height);
		iconLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		iconLayoutParams.setMargins(margin, margin, margin, margin);
		mLayout.removeView(icon);
		mLayout.addView(icon, iconLayoutParams);

	}

	/**
	 * ******************* Get the drawable depending on the Jar or assets folder *******************
	 */
	protected Drawable getDrawableFromClassPath(String filename)
	{
		// Returns null only when the file is in neither assets nor the class path; if decoding
		// fails, the result wraps a null bitmap.
		BitmapDrawable icondrawable = null;

		InputStream stream = loadFromAssets(filename);

		if (stream == null)
		{

			// Falls back to images packaged on the class path, such as inside the library jar.
			InputStream in = BaseAdActivity.class.getClassLoader().getResourceAsStream(filename);
			if (in != null)
			{
				Bitmap mBitmap = BitmapFactory.decodeStream(in);
				icondrawable = new BitmapDrawable(mBitmap);
			}
		} else
		{
			Bitmap mBitmap = BitmapFactory.decodeStream(stream);
			icondrawable = new BitmapDrawable(mBitmap);
		}

		return icondrawable;
	}

	/**
	 * Any error opening the asset, such as a missing file, is swallowed and yields null, which the
	 * callers take as the signal to try the class path.
	 */
	private InputStream loadFromAssets(String filename)
	{
		InputStream stream = null;

		try
		{
			stream = getAssets().open(filename);
		} catch (Exception ex)
		{
		}

		return stream;
	}

	/**
	 * Uses the same lookup order as getDrawableFromClassPath and returns null when the file is
	 * found nowhere or cannot be decoded.
	 */
	protected Bitmap getBitmapFromClassPath(String filename)
	{
		Bitmap mBitmap = null;

		InputStream stream = loadFromAssets(filename);

		if (stream == null)
		{

			InputStream in = BaseAdActivity.class.getClassLoader().getResourceAsStream(filename);
			if (in != null)
			{
				mBitmap = BitmapFactory.decodeStream(in);
			}
		} else
		{
			mBitmap = BitmapFactory.decodeStream(stream);
		}

		return mBitmap;
	}

	@Override
	protected void onDestroy()
	{

		// mLayout is null when onCreate dismissed before building views.
		if (mLayout != null)
		{
			mLayout.removeAllViews();
		}

		super.onDestroy();
	}

	/**
	 * Lock-free counter: it reads the current id, computes the next, and retries if another thread
	 * changed the counter in between. Ids wrap within 1..16777215; when the counter holds
	 * 16777215, that value is returned and the counter resets to 1.
	 */
	protected int generateViewId()
	{
		for (;;)
		{
			final int result = sNextGeneratedId.get();
			int newValue;
			if (result + 1 > 16777215)
				newValue = 1;
			else
				newValue = result + 1;

			if (sNextGeneratedId.compareAndSet(result, newValue))
			{
				return result;
			}
		}
	}
}
