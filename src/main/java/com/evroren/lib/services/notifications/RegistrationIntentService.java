/*
 * Fetches the GCM token for the project id held in resources, on the IntentService worker thread.
 * The token is only logged here, and failures are logged too.
 */
package com.evroren.lib.services.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.evroren.lib.utils.Log;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.velrotor.ui.R;

public class RegistrationIntentService extends IntentService {
    /**
     * Also passed to IntentService, which uses it to name the worker thread.
     */
    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getApplicationContext().getString(R.string.google_project_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                    null);
            Log.i("----------------------GCM-----------------------\n" + token);
        } catch (Exception e) {
           Log.e(e.getMessage());
        }
    }

}
