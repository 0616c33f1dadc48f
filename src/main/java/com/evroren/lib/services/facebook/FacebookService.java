/*
 * Wraps the Facebook SDK's current access token and holds one CallbackManager for login results.
 * It is a holder-class singleton, created when getInstance first loads Loader.
 */
package com.evroren.lib.services.facebook;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

public class FacebookService {
	/**
	 * Created with the instance; getCallbackFBManager creates a new one only if this is null.
	 */
	private CallbackManager callbackFBManager = CallbackManager.Factory.create();

	private FacebookService(){}
	
	public static FacebookService getInstance() {
		return Loader.INSTANCE;
	}

	private static class Loader {
		static volatile FacebookService INSTANCE = new FacebookService();
	}

	public boolean hasSession(){
		return AccessToken.getCurrentAccessToken() != null;
	}

	public AccessToken getAccessToken(){
		return AccessToken.getCurrentAccessToken();
	}

	public boolean hasFBPhotoPermission(){
		// True only when a current token lists "user_photos"; no token or no permission set gives
		// false.
		if(AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions() != null){
			for(String permission: AccessToken.getCurrentAccessToken().getPermissions()){
				if(permission != null && permission.equals("user_photos")){
					return true;
				}
			}
		}
		return false;
	}

	public CallbackManager getCallbackFBManager() {
		if(callbackFBManager == null){
			callbackFBManager =  CallbackManager.Factory.create();
		}
		return callbackFBManager;
	}
}
