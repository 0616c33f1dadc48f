/*
 * Requests full-screen interstitial ads for an activity, shows them in BFIOActivity and relays
 * their events to a client listener. The constructor picks a platform name from the device model,
 * TV feature and screen size. It also registers a local broadcast receiver that forwards started,
 * dismissed, completed and clicked events, and starts a background lookup of the Google
 * advertising id. requestInterstitial builds the ad URL from the keys and platform and runs an
 * AdFetchTask carrying the listener and advertising id. The client later passes the received ad to
 * showInterstitial, and the receiver stays registered until onDestroy is called.
 */
package com.torviren.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.task.AdFetchTask;
import com.torviren.ad.utils.Utils;
import android.support.v4.content.LocalBroadcastManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

/**
 * Class to be used for full screen interstitial ads.
 * 
 * Must call onDestroy() in the lifeCycle method of activity consuming
 * interstitial ad.
 */
public class BFIOInterstitial {
	/**
	 * Extra key under which showInterstitial puts the ad in the intent for BFIOActivity.
	 */
	public static final String AD_INTENT = "com.torviren.ad.intent";
	/**
	 * Base request URL, taken from the stub.ads.url system property when it is set; the two %s
	 * take the app key and ad unit, and the platform is appended after p=.
	 */
	private static String URL = System.getProperty("stub.ads.url", "http://127.0.0.1:8080/ads") + "/getAd?aid=%s&uid=%s&p=";

	Activity activity;
	private InterstitialListener listener; // client must pass.
	private BFIOBroadcast customBroadCast;

	/**
	 * One of GOOGLE_TV, FIRE_TV, CONN_TV, ANDR_TABLET or ANDR_PHONE, set once in the constructor;
	 * it stays null if detection throws.
	 */
	private String platform;

	// google ad
	private String advertisingId;
	/**
	 * Holds isLimitAdTrackingEnabled(), so true means the user limited ad tracking; it is false
	 * until the lookup thread sets it.
	 */
	private boolean adTrackingEnabled;

	BFIOInterstitalAd ad;
	/**
	 * The most recent fetch; a new request cancels it before replacing it.
	 */
	AdFetchTask task;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 * @param listener
	 */
	public BFIOInterstitial(Activity activity, InterstitialListener listener) {
		if (activity == null || listener == null)
			throw new IllegalArgumentException("No argument should be null");

		try {
			// Checks run in order and the first match wins: the two model names, then the TV
			// system feature, then screen size, where large and extra-large both count as tablet.
			// For example, a large-screen device without the TV feature gets ANDR_TABLET.
			if (Build.MODEL.equalsIgnoreCase("nexus player"))
				platform = "GOOGLE_TV";
			else if (Build.MODEL.equalsIgnoreCase("AFTB"))
				platform = "FIRE_TV";
			else if (activity.getPackageManager().hasSystemFeature("com.google.android.tv"))
				platform = "CONN_TV";
			else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				platform = "ANDR_TABLET";
			else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				platform = "ANDR_TABLET";
			else
				platform = "ANDR_PHONE";
		} catch (Exception e) { // ignore
		}

		this.activity = activity;
		this.listener = listener;

		// Each event goes to whatever listener the field holds when it arrives; the null checks
		// skip events while no listener is set.
		customBroadCast = new BFIOBroadcast() {
			@Override
			void onInterstitialStarted() {
				if (BFIOInterstitial.this.listener != null)
					BFIOInterstitial.this.listener.onInterstitialStarted();
			}

			@Override
			void onInterstitialDismissed() {
				if (BFIOInterstitial.this.listener != null)
					BFIOInterstitial.this.listener.onInterstitialDismissed();
			}

			@Override
			void onInterstitialCompleted() {
				if (BFIOInterstitial.this.listener != null)
					BFIOInterstitial.this.listener.onInterstitialCompleted();
			}

			@Override
			void onInterstitialClicked() {
				if (BFIOInterstitial.this.listener != null)
					BFIOInterstitial.this.listener.onInterstitialClicked();
			}
		};

		// Only intents matching BFIOActivity.INTERSTITIAL_INTENT_FILTER reach the receiver, and it
		// holds this object and the activity until onDestroy unregisters it.
		LocalBroadcastManager.getInstance(activity).registerReceiver(customBroadCast, BFIOActivity.INTERSTITIAL_INTENT_FILTER);
		handleGoogleId();
	}

	/**
	 * Generate url for ad request.
	 * 
	 * @param appKey
	 * @param adUnit
	 * @return formated url for ad request.
	 */
	private String generateURL(String appKey, String adUnit) {
		// The platform is joined to the pattern before formatting, so for app key "k", ad unit "u"
		// and ANDR_PHONE the result ends in getAd?aid=k&uid=u&p=ANDR_PHONE.
		return String.format(URL + platform, appKey, adUnit);
	}

	/**
	 * must be called in onDestroy of activity.
	 */
	public void onDestroy() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(customBroadCast);
	}

	/**
	 * Request ad from the server and listener is notified (if there is a ad)
	 * after ad is downloaded.
	 * 
	 * @param appKey
	 * @param adUnit
	 */
	public void requestInterstitial(String appKey, String adUnit) {
		// A null key or unit is reported at once as ID_NOT_FOUND, and no task is created.
		if (appKey != null && adUnit != null) {
			String requestURL = generateURL(appKey, adUnit);

			if (task == null)
				task = new AdFetchTask(listener, activity.getApplicationContext(), requestURL, advertisingId, adTrackingEnabled);
			else {
				// Any earlier fetch is cancelled so that a new request does not run beside it.
				task.cancel(true);
				task = null;
				task = new AdFetchTask(listener, activity.getApplicationContext(), requestURL, advertisingId, adTrackingEnabled);
			}

			Utils.execute(task);
		} else {
			listener.onInterstitialFailed(BFIOErrorCode.ID_NOT_FOUND);
		}
	}

	/**
	 * Unity only.
	 * 
	 * @param appKey
	 * @param adUnit
	 */
	public void requestInterstitialUnity(final String appKey, final String adUnit) {
		// Same steps as requestInterstitial, but posted to the UI thread so it can be called from
		// another thread while task is only touched there.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (appKey != null && adUnit != null) {
					String requestURL = generateURL(appKey, adUnit);

					if (task == null)
						task = new AdFetchTask(listener, activity.getApplicationContext(), requestURL, advertisingId, adTrackingEnabled);
					else {
						task.cancel(true);
						task = null;
						task = new AdFetchTask(listener, activity.getApplicationContext(), requestURL, advertisingId, adTrackingEnabled);
					}

					Utils.execute(task);
				} else {
					listener.onInterstitialFailed(BFIOErrorCode.ID_NOT_FOUND);
				}

			}
		});

	}

	/**
	 * Called after Interstitial is received by a client.
	 */
	public void showInterstitial(BFIOInterstitalAd ad) {
		try {
			Intent intent = new Intent(activity, BFIOActivity.class);

			// On CONN_TV the close control is disabled; every other platform enables it.
			if (platform.equals("CONN_TV"))
				ad.setEnableClose(false);
			else
				ad.setEnableClose(true);

			intent.putExtra(AD_INTENT, ad);
			activity.startActivity(intent);
		} catch (Exception e) {
			// A null ad or a failure starting the activity ends here and is reported as
			// INTERNAL_ERROR instead of being thrown.
			listener.onInterstitialFailed(BFIOErrorCode.INTERNAL_ERROR);
		}
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void onOrientationChange(InterstitialListener listener) {
		// Only this field changes; since the receiver reads it per event, the new listener gets
		// later interstitial events.
		this.listener = listener;
	}

	/**
	 * Interface to be implemented by a client in order to receive
	 * events/messages from the ad plugin.
	 */
	public interface InterstitialListener {
		/**
		 * called after ad is served.
		 */
		public void onReceiveInterstitial(BFIOInterstitalAd ad);

		public void onInterstitialFailed(BFIOErrorCode errorCode);

		public void onInterstitialStarted();

		public void onInterstitialCompleted();

		public void onInterstitialDismissed();

		public void onInterstitialClicked();
	}

	/**
	 * Fetches the Google advertising id on a background thread when Google
	 * Play services are available.
	 */
	private void handleGoogleId() {
		try {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
				// A zero or absent com.google.android.gms.version meta-data value only logs an
				// error; missing meta-data throws and is swallowed by the outer catch.
				int versionCode = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.google.android.gms.version");

				if (versionCode == 0)
					Log.e("BFIO", "com.google.android.gms.version value is not defined in the AndroidManifest.xml file. This may reject your application on Gplay");
				else {
					// The id lookup blocks and must not run on the main thread, so it runs on its
					// own thread and writes the two fields when done; its failures leave them
					// unchanged.
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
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
