/*
 * Requests a pre-roll ad and hands it, together with a video view, to a PreRollAdFetchTask. The
 * constructor starts a background lookup of the Google advertising id and picks a platform from
 * the TV feature and screen size. playWithPreRoll builds the request URL from the app key, ad unit
 * and platform. It then starts a new fetch task with the current listener, the advertising id and
 * the tracking flag.
 */
package com.torviren.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.torviren.ad.utils.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

/**
 * Class to be used for playing Pre-Rolls.
 */
public class BFIOPreRoll {
	/**
	 * Taken from the stub.ads.url system property when set; the app key and ad unit fill the two
	 * %s, and the platform follows p=.
	 */
	private static String URL = System.getProperty("stub.ads.url", "http://127.0.0.1:8080/ads") + "/getAd?aid=%s&uid=%s&p=";

	/**
	 * CONN_TV, ANDR_TABLET or ANDR_PHONE; unlike the interstitial, no model names are checked.
	 */
	private String platform;
	Context context;
	PreRollAdListener listener;
	PreRollAdFetchTask task;

	// google ad
	private String advertisingId;
	/**
	 * Holds isLimitAdTrackingEnabled(), so true means the user limited ad tracking; it is false
	 * until the lookup finishes.
	 */
	private boolean adTrackingEnabled;

	public BFIOPreRoll(Context context) {
		this(context, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param listener
	 */
	public BFIOPreRoll(Context context, PreRollAdListener listener) {
		// The listener may come later through onOrientationChange, as it does for the context-only
		// constructor.
		if (context == null)
			throw new IllegalArgumentException("Context should not be null");

		this.context = context;
		this.listener = listener;

		handleGoogleId();

		// Large and extra-large screens both map to ANDR_TABLET, while a normal-size device
		// without the TV feature gets ANDR_PHONE.
		if (context.getPackageManager().hasSystemFeature("com.google.android.tv"))
			platform = "CONN_TV";
		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			platform = "ANDR_TABLET";
		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			platform = "ANDR_TABLET";
		else
			platform = "ANDR_PHONE";
	}

	/**
	 * Generate url for ad request.
	 * 
	 * @param appKey
	 * @param adUnit
	 * @return formated url for ad request.
	 */
	private String generateURL(String appKey, String adUnit) {
		// For app key "k", ad unit "u" and ANDR_TABLET the result ends in
		// getAd?aid=k&uid=u&p=ANDR_TABLET.
		return String.format(URL + platform, appKey, adUnit);
	}

	/**
	 * called to request and play a pre-roll ad in the given video view.
	 */
	public void playWithPreRoll(String appKey, String adUnit, VideoViewIO videoView) {
		// With a null key or unit the listener is told ID_NOT_FOUND and no task starts.
		if (appKey != null && adUnit != null) {
			String requestURL = generateURL(appKey, adUnit);

			if (task == null)
				task = new PreRollAdFetchTask(listener, context.getApplicationContext(), requestURL, videoView, advertisingId, adTrackingEnabled);
			else {
				// An earlier fetch is cancelled before the new one is created, so two requests do
				// not run side by side.
				task.cancel(true);
				task = null;
				task = new PreRollAdFetchTask(listener, context.getApplicationContext(), requestURL, videoView, advertisingId, adTrackingEnabled);
			}

			Utils.execute(task);
		} else
			listener.onFailed(BFIOErrorCode.ID_NOT_FOUND);
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void onOrientationChange(PreRollAdListener listener) {
		// Replaces the listener that later playWithPreRoll calls hand to their tasks.
		this.listener = listener;
	}

	public interface PreRollAdListener {
		public void onPreRollStarted();

		public void onPreRollCompleted();

		public void onPreRollClicked();

		public void onFailed(BFIOErrorCode errorCode);
	}

	/**
	 * Fetches the Google advertising id on a background thread when Google
	 * Play services are available.
	 */
	private void handleGoogleId() {
		try {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				// Missing meta-data throws and is swallowed by the outer catch; a zero or absent
				// version only logs an error.
				int versionCode = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.google.android.gms.version");

				if (versionCode == 0)
					Log.e("BFIO", "com.google.android.gms.version value is not defined in the AndroidManifest.xml file. This may reject your application on Gplay");
				else {
					// The id lookup blocks and must not run on the main thread; any of its caught
					// failures leaves both fields unchanged.
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
								advertisingId = info.getId();
								adTrackingEnabled = info.isLimitAdTrackingEnabled();
							} catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ignore) {}
						}
					};

					thread.start();
				}
			}

		} catch (Exception e) { // ignore
		}
	}
}
