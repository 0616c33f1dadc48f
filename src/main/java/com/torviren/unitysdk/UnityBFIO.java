/*
 * Connects BFIOInterstitial to Unity through one static session that holds the activity, the
 * interstitial and the last received ad. requestAD sets up or reuses that session and asks for an
 * ad. AdListener stores a received ad in the session and sends each event to the session's game
 * object with UnitySendMessage and an empty message. showAD then displays the stored ad once.
 * Calls through any instance act on the shared session.
 */
package com.torviren.unitysdk;

import android.app.Activity;

import com.torviren.ad.BFIOErrorCode;
import com.torviren.ad.BFIOInterstitial;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.unity3d.player.UnityPlayer;

public class UnityBFIO {

	public UnityBFIO(Activity activity, String gameObjectName, String pubID, String channelID)
	{
		this.activity = activity;
		listener = new AdListener();
		interstitial = new BFIOInterstitial(activity, listener);
		this.gameObject = gameObjectName;
		this.appID = pubID;
		this.adUnitId = channelID;			
	}

	/**
	 * Leaves every field null. Such an instance works once requestAD configures the shared
	 * session.
	 */
	public UnityBFIO()
	{


	}

	/**
	 * 
	 *  AD Implementation
	 */

	String gameObject;
	BFIOInterstitalAd ad;
	Activity activity;
	BFIOInterstitial interstitial;
	AdListener listener;
	String appID;
	String adUnitId;
	static UnityBFIO unitySession;

	/**
	 * The first call builds the session with the fixed game object name "UnityBFIO". Later calls
	 * keep the same instance but replace its activity, listener and interstitial, so a stored ad
	 * survives.
	 */
	private static UnityBFIO configure(Activity unityActivity, String appid, String adid)
    {
    	if(unitySession == null)
    	   unitySession = new UnityBFIO(unityActivity, "UnityBFIO", appid, adid);
    	else
    	{
    		unitySession.appID = appid;
    		unitySession.appID = adid;
    		unitySession.activity = unityActivity;
    		unitySession.gameObject = "UnityBFIO";
    		unitySession.listener = new AdListener();
    		unitySession.interstitial = new BFIOInterstitial(unitySession.activity, unitySession.listener);
    	}
        return unitySession;
    }
	
	
	public void showAD()
	{
		if(this != unitySession && unitySession != null) { unitySession.showAD(); return; }
		if(interstitial != null & ad != null){
			interstitial.showInterstitial(ad);
			// Cleared so that each received ad is shown at most once; showAD then does nothing
			// until a new ad arrives.
			ad=null;	
		}
	}

	public void requestAD(Activity activity, String appid, String adid)
	{
		// Only the first call configures; a bridge built with the four-argument constructor is
		// itself the session, with its game object and interstitial. Later calls reuse the existing
		// session's interstitial and activity.
		if(unitySession == null)
		{
			if(interstitial != null)
				unitySession = this;
			else
				configure(activity, appid, adid);

		}

		unitySession.interstitial.requestInterstitialUnity(appid, adid);


	}


	/**
	 * Static, so every callback reads unitySession when it fires rather than holding a bridge of
	 * its own.
	 */
	static class AdListener implements BFIOInterstitial.InterstitialListener
	{

		@Override
		public void onInterstitialClicked() {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialClicked", ""); 

		}

		@Override
		public void onInterstitialCompleted() {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialCompleted", ""); 
		}

		@Override
		public void onInterstitialDismissed() {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialDismissed", ""); 
		}

		@Override
		public void onInterstitialFailed(BFIOErrorCode errorCode) {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialFailed", ""); 
		}


		@Override
		public void onInterstitialStarted() {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialStarted", ""); 
		}

		@Override
		public void onReceiveInterstitial(BFIOInterstitalAd ad) {
			// showAD picks this ad up later, because nothing here shows it.
			unitySession.ad = ad;
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onReceiveInterstitial", "");
		}

	}
}
