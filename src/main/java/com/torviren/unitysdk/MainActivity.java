/*
 * Unity host activity for a single interstitial ad. onCreate creates the BFIOInterstitial with the
 * activity itself as listener, and requestAd asks for an ad. Each listener callback reports its
 * stage of the ad with a toast.
 */
package com.torviren.unitysdk;

import android.os.Bundle;
import android.widget.Toast;

import com.torviren.ad.BFIOErrorCode;
import com.torviren.ad.BFIOInterstitial;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity implements BFIOInterstitial.InterstitialListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // interstitial is set only here, so requestAd must not run before onCreate.
	    interstitial = new BFIOInterstitial(this, this);


	}
	
	
	BFIOInterstitalAd ad = null;
	public void requestAd()
	{
	    // The request is answered asynchronously through the listener methods below; the toast
	    // only confirms that the request was sent.
	    interstitial.requestInterstitial("YOUR_PUBLISHER_ID", "YOUR_CHANNEL_ID");
	    Toast.makeText(this, "Interstitial request sent", Toast.LENGTH_SHORT).show();
	    UnityPlayer.UnitySendMessage("Main Camera", "foo", "");
	}
	
	BFIOInterstitial interstitial;
	@Override
	public void onInterstitialFailed(BFIOErrorCode code) {
		Toast.makeText(this, "Interstitial not received", Toast.LENGTH_SHORT).show();
		
	}


	@Override
	public void onInterstitialClicked() {
		
	}


	@Override
	public void onInterstitialDismissed() {
		Toast.makeText(this, "Interstitial dismissed", Toast.LENGTH_SHORT).show();
		
	}


	@Override
	public void onReceiveInterstitial(BFIOInterstitalAd ad) {
		Toast.makeText(this, "Received interstitial", Toast.LENGTH_SHORT).show();
		this.ad = ad;
		interstitial.showInterstitial(ad);

		
	}


	@Override
	public void onInterstitialCompleted() {
		Toast.makeText(this, "Interstitial play completed", Toast.LENGTH_SHORT).show();
		
	}


	@Override
	public void onInterstitialStarted() {
		Toast.makeText(this, "Interstitial started", Toast.LENGTH_SHORT).show();
		
	}

}
