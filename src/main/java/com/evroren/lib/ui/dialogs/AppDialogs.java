/*
 * Shares one dialog helper across the process and lets callers configure it in a chain. general()
 * or connection() creates a fresh builder for the application's current activity, the with...()
 * calls add a view or buttons, and show() builds and displays a dialog that can't be cancelled.
 * Every step is skipped while the dialog from the last show() is still on screen, so this class
 * shows at most one dialog at a time. The builder persists between chains, so general() or
 * connection() must come first, or the with...() calls and show() act on the previous builder.
 */
package com.evroren.lib.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

/**
 * @note .withView()
 * .withPositiveButtonListener()
 * .withNegativeButtonListener()
 * .withNeutralButtonListener()
 * .show();
 */
@SuppressWarnings("all")
public class AppDialogs {

    private AlertDialog alertDialog;
    private AlertDialog.Builder alertBuilder;

    /**
     * The holder class is initialized on the first call, and the JVM runs that initialization
     * once, even across threads.
     */
    public static AppDialogs getInstance() {

        return Loader.INSTANCE;
    }

    public AppDialogs withView(View view) {

        // A null view, or no builder yet, leaves the builder unchanged.
        if (view != null && alertBuilder != null) {
            alertBuilder.setView(view);
        }

        return this;
    }

    public AppDialogs withPositiveButtonListener(String text, DialogInterface.OnClickListener listener) {

        // A null listener means no button is added, even when text is given.
        if (listener != null && alertBuilder != null) {
            alertBuilder.setPositiveButton(text, listener);
        }

        return this;
    }

    public AppDialogs withNegativeButtonListener(String text, DialogInterface.OnClickListener listener) {

        if (listener != null && alertBuilder != null) {
            alertBuilder.setNegativeButton(text, listener);
        }

        return this;
    }

    public AppDialogs withNeutralButtonListener(String text, DialogInterface.OnClickListener listener) {

        if (listener != null && alertBuilder != null) {
            alertBuilder.setNeutralButton(text, listener);
        }

        return this;
    }

    public void show() {

        // Nothing happens without a builder or while an earlier dialog is still showing.
        if (alertBuilder != null && !isAlertDialogVisible()) {
            alertDialog = alertBuilder.create();
            // With both flags off, neither a tap outside nor the back key closes the dialog, so
            // only a button can.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            // The dialog object is created and stored even when the activity is gone, but it is
            // only shown to a live activity.
            if (VelrotorApplication.getActivity() != null
                    && !VelrotorApplication.getActivity().isFinishing()) {
                alertDialog.show();
                // Applied after show(), so the wrap-content size replaces the window's size as
                // shown.
                keepDialogOnRotateState(alertDialog);
            }
        }
    }

    public AppDialogs general(String title, String message) {

        if (VelrotorApplication.getActivity() != null
                && !VelrotorApplication.getActivity().isFinishing() && !isAlertDialogVisible()) {
            // A new builder replaces any earlier one, dropping the view and buttons added to it.
            alertBuilder = new AlertDialog.Builder(VelrotorApplication.getActivity(), R.style.AppAlertDialogStyle);
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message);
        }

        return this;
    }

    public AppDialogs connection(boolean closeApp) {

        if (VelrotorApplication.getActivity() != null
                && !VelrotorApplication.getActivity().isFinishing() && !isAlertDialogVisible()) {

            alertBuilder = new AlertDialog.Builder(VelrotorApplication.getActivity(), R.style.AppAlertDialogStyle);
            alertBuilder.setTitle(VelrotorApplication.getGeneralContext().getString(R.string.no_internet_connection));
            alertBuilder.setMessage(VelrotorApplication.getGeneralContext().getString(R.string.check_network_connection));

            alertBuilder.setPositiveButton(VelrotorApplication.getGeneralContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and every activity below it in the same
                    // task.
                    if (closeApp) {
                        VelrotorApplication.getActivity().finishAffinity();
                    }
                }
            });
        }

        return this;
    }

    private static class Loader {

        static volatile AppDialogs INSTANCE = new AppDialogs();
    }

    private void keepDialogOnRotateState(Dialog dialog) {
        if (dialog != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copies the existing attributes so only width and height change.
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * True only for a dialog built by show() that is still on screen.
     */
    private boolean isAlertDialogVisible() {

        if (alertDialog != null && alertDialog.isShowing()) {
            return true;
        }

        return false;
    }
}
