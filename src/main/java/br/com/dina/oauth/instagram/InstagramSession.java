package br.com.dina.oauth.instagram;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Instagram access token and the account it belongs to in the app's preferences.
 */
public class InstagramSession {

	private static final String PREFS_NAME = "InstagramSession";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_ID = "id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_NAME = "name";

	private SharedPreferences sharedPref;

	public InstagramSession(Context context) {
		sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void storeAccessToken(String accessToken, String id, String username, String name) {
		sharedPref.edit()
				.putString(KEY_ACCESS_TOKEN, accessToken)
				.putString(KEY_ID, id)
				.putString(KEY_USERNAME, username)
				.putString(KEY_NAME, name)
				.apply();
	}

	/**
	 * Forgets the token and the account (sign-out).
	 */
	public void resetAccessToken() {
		sharedPref.edit().clear().apply();
	}

	/**
	 * Null while no account is connected.
	 */
	public String getAccessToken() {
		return sharedPref.getString(KEY_ACCESS_TOKEN, null);
	}

	public String getUsername() {
		return sharedPref.getString(KEY_USERNAME, null);
	}
}
