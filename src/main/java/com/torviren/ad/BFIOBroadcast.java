/*
 * Maps each received intent's action to one of four abstract hooks; intents with any other action,
 * or none, are ignored.
 */
package com.torviren.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the interstitial actions that BFIOActivity broadcasts and hands each to its method.
 */
public abstract class BFIOBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing with the constants first keeps a null action from throwing.
		String action = intent.getAction();
		if (BFIOActivity.ACTION_INTERSTITIAL_SHOW.equals(action))
			onInterstitialStarted();
		else if (BFIOActivity.ACTION_INTERSTITIAL_DISMISS.equals(action))
			onInterstitialDismissed();
		else if (BFIOActivity.ACTION_INTERSTITIAL_COMPLETED.equals(action))
			onInterstitialCompleted();
		else if (BFIOActivity.ACTION_INTERSTITIAL_CLICKED.equals(action))
			onInterstitialClicked();
	}

	/**
	 * Package-private: only subclasses in this package can implement the hooks.
	 */
	abstract void onInterstitialStarted();

	abstract void onInterstitialDismissed();

	abstract void onInterstitialCompleted();

	abstract void onInterstitialClicked();
}
