package com.evroren.lib.ui.views.load;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evroren.lib.BaseActivity;
import com.velrotor.ui.VelrotorApplication;

/**
 * Loading indicators: the big one is the activity's full-screen loading, the progress dialog
 * shows on the current activity.
 */
public class AppLoadUtil {

    private static class Loader {
        static volatile AppLoadUtil INSTANCE = new AppLoadUtil();
    }

    public static AppLoadUtil getInstance() {
        return Loader.INSTANCE;
    }

    private ProgressDialog progressDialog;

    public void showBigLoad(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showFullScreenLoading(null);
        }
    }

    public void hideBigLoad(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideFullScreenLoading();
        }
    }

    /**
     * One dialog at a time; it can't be cancelled by the user. Nothing shows without a live
     * activity.
     */
    public void showProgressDialog(String message) {
        hideProgressDialog();
        Activity activity = VelrotorApplication.getActivity();
        if (activity == null || activity.isFinishing()) return;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
