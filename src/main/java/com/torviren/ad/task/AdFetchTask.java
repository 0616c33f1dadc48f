/*
 * Fetches one interstitial ad on a background thread and reports the outcome to the
 * InterstitialListener. doInBackground adds the request parameters with Utils.addParams, fetches
 * with APIManager and parses with ParseUtils into an AdFetchResult. onPostExecute reads that
 * result on the main thread. Offline gives SERVER_ERROR, any exception gives INTERNAL_ERROR, and a
 * parsed "FAIL" result gives NO_FILL.
 */
package com.torviren.ad.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torviren.ad.BFIOErrorCode;
import com.torviren.ad.BFIOInterstitial;
import com.torviren.ad.http.APIManager;
import com.torviren.ad.http.AdFetchResult;
import com.torviren.ad.http.ParseUtils;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.utils.Utils;

/**
 * Fetches an interstitial ad off the main thread and reports to the listener on the main thread.
 */
public class AdFetchTask extends AsyncTask<String, Void, AdFetchResult> {
	Context context;
	BFIOInterstitial.InterstitialListener listener;
	String url;
	private final String advertisingId;
	private final boolean enableTracking;

	public AdFetchTask(BFIOInterstitial.InterstitialListener listener, Context context, String url, String advertisingId,
			boolean enableTracking) {
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.advertisingId = advertisingId;
		this.enableTracking = enableTracking;
	}

	@Override
	protected AdFetchResult doInBackground(String... params) {
		AdFetchResult fetchResult = new AdFetchResult();
		try {
			if (Utils.isOnline(context)) {
				url = Utils.addParams(url, context, advertisingId, enableTracking);
				Log.d("IO", url);
				// The screen density, advertising id and tracking flag given to parseJSON fill the
				// {dpi}, {idfa} and {te} macros in the ad's tracking URLs.
				fetchResult.setAdResponse(ParseUtils.parseJSON(APIManager.fetchFromUrl(url), context.getResources().getDisplayMetrics().densityDpi, advertisingId, enableTracking));
			} else {
				fetchResult.setError(BFIOErrorCode.SERVER_ERROR);
			}
		} catch (Exception ex) {
			// A non-2xx HTTP answer, an unreadable body, bad JSON or an unknown "result" value all
			// end here as INTERNAL_ERROR.
			fetchResult.setError(BFIOErrorCode.INTERNAL_ERROR);
		}
		return fetchResult;
	}

	@Override
	protected void onPostExecute(AdFetchResult result) {
		// The error is checked first because the ad response stays null whenever an error was set.
		if (result.getError() != null)
			listener.onInterstitialFailed(result.getError());
		else if (result.getAdResponse().getResult() == BFIOInterstitalAd.ResultType.OK)
			listener.onReceiveInterstitial(result.getAdResponse());
		else
			listener.onInterstitialFailed(BFIOErrorCode.NO_FILL);
	}
}
