/*
 * Fetches a pre-roll video ad on a background thread and hands the outcome to a VideoViewIO on the
 * main thread. doInBackground adds request parameters to the url, downloads and parses the JSON
 * response using the screen density, and records either the parsed response or an error code.
 * onPostExecute then starts the pre-roll or reports the failure to the listener through preRoll.
 */
package com.torviren.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torviren.ad.http.APIManager;
import com.torviren.ad.http.AdFetchResult;
import com.torviren.ad.http.ParseUtils;
import com.torviren.ad.utils.Utils;

public class PreRollAdFetchTask extends AsyncTask<String, Void, AdFetchResult>
{
	Context context;
	BFIOPreRoll.PreRollAdListener listener;
	String url;
	VideoViewIO preRoll;
	private final String advertisingId;
	private final boolean enableTracking;

	public PreRollAdFetchTask(BFIOPreRoll.PreRollAdListener listener, Context context, String url, VideoViewIO preRoll,
			String advertisingId, boolean enableTracking)
	{
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.preRoll = preRoll;
		this.advertisingId = advertisingId;
		this.enableTracking = enableTracking;
	}

	@Override
	protected AdFetchResult doInBackground(String... params)
	{
		AdFetchResult fetchResult = new AdFetchResult();

		try
		{
			// With no connection no request is made and SERVER_ERROR is reported; any exception
			// from building, fetching or parsing becomes INTERNAL_ERROR.
			if (Utils.isOnline(context))
			{

				url = Utils.addParams(url, context, advertisingId, enableTracking);
				Log.d("IO", url);
				fetchResult.setAdResponse(ParseUtils.parseJSON(APIManager.fetchFromUrl(url), context.getResources().getDisplayMetrics().densityDpi, advertisingId, enableTracking));
			} else
			{
				fetchResult.setError(BFIOErrorCode.SERVER_ERROR);
			}
		} catch (Exception ex)
		{
			fetchResult.setError(BFIOErrorCode.INTERNAL_ERROR);
		}

		return fetchResult;
	}

	@Override
	protected void onPostExecute(AdFetchResult result)
	{

		/* We have valid response */
		if (result.getError() == null)
		{
			// Result types other than OK and FAIL fall to default, so neither startPreRoll nor
			// failed is called and the listener hears nothing.
			switch (result.getAdResponse().getResult())
			{
				case OK:
					preRoll.startPreRoll(result.getAdResponse(), listener);
					break;
				case FAIL:
					preRoll.failed(BFIOErrorCode.NO_FILL, listener);
					break;
				default:
					break;
			}
		} else
		{
			preRoll.failed(result.getError(), listener);
		}
	}
}
