/*
 * Shows modal alert dialogs for purchase failures through one lazily created shared instance.
 * purchaseErrorValidation builds a dialog that the user cannot cancel. Its contact button writes a
 * support email with the current user's object id, a version line and the SDK level, then finishes
 * the activity. The instance keeps that dialog, so a second call while it is still showing does
 * nothing. buyGoogleExceptionDialog shows a separate dialog that cannot be canceled, whose only
 * button finishes the activity, and neither method does anything for a null or finishing activity.
 */
package com.evroren.lib.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;

public class AppShowDialogs {
    private static AppShowDialogs current;

    /**
     * Last purchase-error dialog created; checked before building a new one so two copies never
     * stack while one is visible.
     */
    private AlertDialog purchaseErrorDialog;


    /**
     * Synchronized so concurrent first calls cannot create two instances; every later call returns
     * the same object.
     */
    public static synchronized AppShowDialogs getInstance() {
        if (current == null) current = new AppShowDialogs();

        return current;
    }


    public void purchaseErrorValidation(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (purchaseErrorDialog != null && purchaseErrorDialog.isShowing())
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.purchase_validation_err_title);
            builder.setMessage(R.string.purchase_validation_err_info);

            builder.setPositiveButton(R.string.purchase_validation_err_contact, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();

                    // Version line: the localized app name, a space, then the version literal and
                    // another space, giving "<name> v4.50.360 ".
                    StringBuilder version = new StringBuilder(activity.getResources().getString(R.string.velrotor_on_android));
                    version.append(" ");

                    if (!TextUtils.isEmpty("v4.50.360")) {
                        version.append("v4.50.360");
                        version.append(" ");
                    }
                    
                    // SDK_INT is an int; concatenating it with an empty string turns it into text,
                    // so 28 becomes "28".
                    String os = "" + Build.VERSION.SDK_INT;

                    StringBuilder systemInfo = new StringBuilder("Type: Android").append("\n").append("Os: ").append(os);


                    // The format string receives, in order, the user's object id, the version line
                    // and the two-line system info.
                    String body = String.format(activity.getString(R.string.purchase_validation_body), currentUser.getObjectId(), version, systemInfo.toString());

                    AppUtils.getInstance().sendEmail(activity,
                            activity.getString(R.string.purchase_validation_subject),
                            body,
                            activity.getString(R.string.support_email));

                    // The activity is finished once the email request is made; the cancel button,
                    // by contrast, only closes the dialog and leaves the activity open.
                    activity.finish();
                }
            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            purchaseErrorDialog = builder.create();
            // With both cancel flags off, neither the back key nor a tap outside closes the
            // dialog; only its buttons do.
            purchaseErrorDialog.setCanceledOnTouchOutside(false);
            purchaseErrorDialog.setCancelable(false);
            purchaseErrorDialog.show();
        }
    }

    public void buyGoogleExceptionDialog(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(activity.getString(R.string.BuyFailedTitle))
                    .setMessage(activity.getString(R.string.BuyFailedDescription))
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // This button is the only way out of the dialog, and it closes
                                    // the hosting activity as well.
                                    activity.finish();
                                }
                            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.show();
        }
    }

}
