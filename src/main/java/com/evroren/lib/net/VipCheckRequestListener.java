/*
 * Handles the result of a current-user request. When the VIP flag differs from the locally stored
 * user, it saves the new flag and sends a local "user_changed" broadcast.
 */
package com.evroren.lib.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class VipCheckRequestListener implements RequestListener<CurrentUserResponse>{

	private Context context;
	
	public VipCheckRequestListener(Context context) {
		super();
		this.context = context;
	}

	@Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    @Override
    public void onRequestSuccess(CurrentUserResponse response) {
    	CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();
    	// Nothing is saved or broadcast unless a current user is stored and its flag actually
    	// differs, so repeated checks with the same result cause no broadcasts.
    	if (currentUser != null && currentUser.getIs_vip() != response.getPayload().getIs_vip()) {
    		currentUser.setIs_vip(response.getPayload().getIs_vip());
    		SettingManager.getInstance().setCurrentUser(currentUser);
    		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("user_changed"));
    	}
    }
}
