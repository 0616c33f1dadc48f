package com.evroren.lib.net.server;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;

/**
 * One Volley queue for the app server requests, on the application context.
 */
public class AppRequestManager {

    private RequestQueue requestQueue;

    private static class Loader {
        static volatile AppRequestManager INSTANCE = new AppRequestManager();
    }

    public static AppRequestManager getInstance() {
        return Loader.INSTANCE;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(VelrotorApplication.getGeneralContext());
        }
        return requestQueue;
    }

    /**
     * GETs are retried up to AppConfig.MAX_RETRIES times; other methods are sent once.
     */
    public void startTask(Request<?> request) {
        int retries = request.getMethod() == Request.Method.GET ? AppConfig.MAX_RETRIES : 0;
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT_MS, retries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    /**
     * Cancels the request if there is one; its listeners are not called afterwards.
     */
    public void stopTask(Request<?> request) {
        if (request != null) {
            request.cancel();
        }
    }
}
