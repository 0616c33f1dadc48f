package com.torviren.ad.http;

import com.torviren.ad.BFIOErrorCode;
import com.torviren.ad.model.BFIOInterstitalAd;

/**
 * What an ad fetch gave: the ad, or the error (null when the fetch worked).
 */
public class AdFetchResult {
	private BFIOInterstitalAd adResponse;
	private BFIOErrorCode error;

	public BFIOInterstitalAd getAdResponse() {
		return adResponse;
	}

	public void setAdResponse(BFIOInterstitalAd adResponse) {
		this.adResponse = adResponse;
	}

	public BFIOErrorCode getError() {
		return error;
	}

	public void setError(BFIOErrorCode error) {
		this.error = error;
	}
}
