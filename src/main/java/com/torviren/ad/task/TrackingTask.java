/*
 * Sends the tracking pings of one ad event on a background thread and reports nothing back. With
 * an interactive element, that element's own tracking list is used. Otherwise the ad's tracking
 * map is read, keyed by the event's enum name. Each URL is fetched with APIManager, and its
 * response body is discarded.
 */
package com.torviren.ad.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torviren.ad.http.APIManager;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.model.InteractiveElement;
import com.torviren.ad.utils.Utils;

import java.util.List;

/**
 * Pings the tracking URLs of one ad event off the main thread: the ad's for the event, or an action's
 * own for actionClick.
 */
public class TrackingTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The constant names are used as-is as keys into the tracking map that ParseUtils filled from
	 * the JSON, so renaming one stops its pings.
	 */
	public enum TrackingType {
		impression, start, firstQuartile, midPoint, thirdQuartile, complete, clickTracking, actionClick
	}

	private final BFIOInterstitalAd ad;
	private final TrackingType type;
	private final InteractiveElement element;
	private final Context context;

	public TrackingTask(BFIOInterstitalAd ad, TrackingType type, Context context) {
		this(ad, type, null, context);
	}

	public TrackingTask(BFIOInterstitalAd ad, TrackingType type, InteractiveElement element, Context context) {
		this.ad = ad;
		this.type = type;
		this.element = element;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// When offline, every ping of this event is skipped, with no retry.
		if (!Utils.isOnline(context))
			return null;
		List<String> urls = element != null ? element.getTracking() : ad.getTracking(type.name());
		for (String url : urls) {
			// Each URL has its own try, so one failing ping is only logged and the rest still go
			// out.
			try {
				APIManager.fetchFromUrl(url);
			} catch (Exception ex) {
				Log.d("BFIO", "tracking failed: " + url);
			}
		}
		return null;
	}
}
