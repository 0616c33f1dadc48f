/*
 * When GCM refreshes the instance token, this starts RegistrationIntentService again to fetch the
 * new token.
 */
package com.evroren.lib.services.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NotificationsInstanceIDListenerService extends InstanceIDListenerService{
	
	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}
