/*
 * Applies the result of an invisibility check to the cached current user. On success, and only
 * while the app is in the foreground, it compares the server's can_be_invisible and invisible
 * flags with the user held by SettingManager. It copies any flag that differs and saves the user
 * back only if at least one changed. Failures leave everything untouched.
 */
package com.evroren.lib.net;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class IncognitoRequestListener implements RequestListener<CurrentUserResponse> {

    public IncognitoRequestListener(Context context) {
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    @Override
    public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
        // isAppForeground comes from the blankj utility library, not the project's own AppUtils,
        // and a response that arrives in the background changes nothing.
        if (AppUtils.isAppForeground()) {
            CurrentUser currentUserFromPrefs = SettingManager.getInstance().getCurrentUser();
            // With no stored user there is nothing to update, and the response is not used to
            // create one.
            if (currentUserFromPrefs != null) {
                boolean isUpdated = false;
                if (currentUserFromPrefs.getCan_be_invisible() != currentUserResponse.getPayload().getCan_be_invisible()) {
                    currentUserFromPrefs.setCan_be_invisible(currentUserResponse.getPayload().getCan_be_invisible());
                    isUpdated = true;
                }
                if (currentUserFromPrefs.getInvisible() != currentUserResponse.getPayload().getInvisible()) {
                    currentUserFromPrefs.setInvisible(currentUserResponse.getPayload().getInvisible());
                    isUpdated = true;
                }
                // Saving only on change avoids rewriting the stored user when both flags already
                // match.
                if (isUpdated) {
                    SettingManager.getInstance().setCurrentUser(currentUserFromPrefs);
                }
            }
        }
    }
}
