package com.evroren.lib.ui.views.load;

import android.app.Activity;

import com.evroren.lib.BaseActivity;
import com.velrotor.ui.VelrotorApplication;

/**
 * Shows and hides the loading dialog of a screen: BaseActivity's full-screen loader, on the given
 * activity or, where none is given, on the one in front.
 */
public class AppLoadUtil {

    private static AppLoadUtil instance;

    public static synchronized AppLoadUtil getInstance() {
        if (instance == null) {
            instance = new AppLoadUtil();
        }
        return instance;
    }

    public void showProgressDialog(String message) {
        showLoading(VelrotorApplication.getActivity(), message);
    }

    public void hideProgressDialog() {
        hideBigLoad(VelrotorApplication.getActivity());
    }

    public void showBigLoad(Activity activity) {
        showLoading(activity, null);
    }

    public void hideBigLoad(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideFullScreenLoading();
        }
    }

    private void showLoading(Activity activity, String message) {
        if (activity instanceof BaseActivity && !activity.isFinishing()) {
            ((BaseActivity) activity).showFullScreenLoading(message);
        }
    }
}
