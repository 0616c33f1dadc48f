package com.evroren.lib.net.core;

import android.app.Activity;

import com.evroren.lib.BaseActivity;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Base of the app server requests. Subclasses do the call in _loadDataFromNetwork. When the
 * server rejects the token (HTTP 401), the user is signed out and sent back to the intro screen;
 * the error still reaches the request listener.
 */
public abstract class CatchAuthErrorRequest<T> extends SpringAndroidSpiceRequest<T> {

    protected Activity mActivity;

    protected CatchAuthErrorRequest(Class<T> clazz, Activity activity) {
        super(clazz);
        mActivity = activity;
    }

    public abstract T _loadDataFromNetwork() throws Exception;

    @Override
    public T loadDataFromNetwork() throws Exception {
        try {
            return _loadDataFromNetwork();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED && mActivity instanceof BaseActivity) {
                final BaseActivity activity = (BaseActivity) mActivity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.logout(true);
                    }
                });
            }
            throw e;
        }
    }
}
