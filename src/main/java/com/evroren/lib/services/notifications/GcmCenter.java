/*
 * Starts GCM registration from an activity. It first checks that Google Play services are usable,
 * and only then starts RegistrationIntentService to fetch a token. When services are not usable,
 * the user gets Google's resolution dialog if the error can be resolved; otherwise the error is
 * logged and registration is skipped.
 */
package com.evroren.lib.services.notifications;

import android.app.Activity;
import android.content.Intent;

import com.evroren.lib.utils.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GcmCenter {
	
	/**
	 * Request code for the error dialog, returned to the activity's onActivityResult after the
	 * user acts on it.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	public static GcmCenter getInstance() {
		return Loader.INSTANCE;
	}

	private static class Loader {
		static volatile GcmCenter INSTANCE = new GcmCenter();
	}

	public void initGCM(Activity activity) {
		// Check device for Play Services APK
		if (checkPlayServices(activity)) {
			try {
				Intent intent = new Intent(activity, RegistrationIntentService.class);
				activity.startService(intent);
			} catch (Exception e) {
				Log.i(e.getMessage());
			}
		}
	}

	private boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(activity);
		if (result != ConnectionResult.SUCCESS) {
			if(googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("This device is not supported. GCM is disabled");
			}
			return false;
		}
		return true;
	}
}
