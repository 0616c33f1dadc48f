/*
 * Runs the OAuth authorization-code flow against the configured Instagram server. authorize()
 * opens InstagramDialog on the authorize URL, and the code it returns goes to fetchAccessToken.
 * That method POSTs the code with the client credentials on a new thread, parses the JSON reply
 * and stores the token and user fields in InstagramSession. It then posts the outcome to the main
 * looper, so the listener runs on the UI thread. The callback URL is a static field, so every
 * instance and the dialog share the value set by the most recent constructor.
 */
package br.com.dina.oauth.instagram;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connects an Instagram account: InstagramDialog shows the authorize page, the code it hands back
 * is exchanged for an access token, which InstagramSession keeps.
 */
public class InstagramApp {

	/**
	 * The Instagram server, a setting (system property "stub.instagram.url") that points at this
	 * machine.
	 */
	public static final String BASE_URL = System.getProperty("stub.instagram.url", "http://127.0.0.1:8080/instagram");
	/**
	 * The API root used for media requests.
	 */
	public static final String API_URL = BASE_URL + "/v1";
	private static final String AUTH_URL = BASE_URL + "/oauth/authorize";
	private static final String TOKEN_URL = BASE_URL + "/oauth/access_token";

	/**
	 * Read by InstagramDialog to catch the redirect that carries the code.
	 */
	public static String mCallbackUrl = "";

	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private final InstagramSession session;
	private OAuthAuthenticationListener listener;

	public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl) {
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.session = new InstagramSession(context);
		mCallbackUrl = callbackUrl;
	}

	public void setListener(OAuthAuthenticationListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the authorize page; the result reaches the listener on the main thread.
	 */
	public void authorize() {
		String url = AUTH_URL + "?client_id=" + Uri.encode(clientId) + "&redirect_uri=" + Uri.encode(mCallbackUrl)
				+ "&response_type=code";
		new InstagramDialog(context, url, new InstagramDialog.OAuthDialogListener() {
			@Override
			public void onComplete(String code) {
				fetchAccessToken(code);
			}

			@Override
			public void onError(String error) {
				if (listener != null) listener.onFail(error);
			}
		}).show();
	}

	private void fetchAccessToken(final String code) {
		// The Handler is bound to the main looper before the worker starts, so the result reaches
		// the listener on the UI thread whichever thread calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					// The redirect_uri must match the one sent in the authorize URL; both read the
					// same static field.
					String body = "client_id=" + Uri.encode(clientId) + "&client_secret=" + Uri.encode(clientSecret)
							+ "&grant_type=authorization_code&redirect_uri=" + Uri.encode(mCallbackUrl)
							+ "&code=" + Uri.encode(code);
					HttpURLConnection connection = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						error = "HTTP " + connection.getResponseCode();
					} else {
						JSONObject json = new JSONObject(read(connection.getInputStream()));
						// getJSONObject and getString throw JSONException when "user" or
						// "access_token" is missing, and the catch below turns that into the
						// failure text. The three user fields use optString, so an absent one is
						// stored as "".
						JSONObject user = json.getJSONObject("user");
						session.storeAccessToken(json.getString("access_token"), user.optString("id"),
								user.optString("username"), user.optString("full_name"));
					}
					connection.disconnect();
				} catch (Exception e) {
					error = e.getMessage();
				}
				final String failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the posted task runs, not when the request
						// started, so a listener set or cleared meanwhile is the one that counts.
						if (listener == null) return;
						if (failure == null) listener.onSuccess();
						else listener.onFail(failure);
					}
				});
			}
		}).start();
	}

	/**
	 * Collects the whole stream in 4096-byte chunks and decodes it as UTF-8 only at the end, so a
	 * multibyte character split across two chunks still decodes correctly.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		while ((count = in.read(chunk)) != -1) buffer.write(chunk, 0, count);
		in.close();
		return buffer.toString("UTF-8");
	}

	public interface OAuthAuthenticationListener {
		void onSuccess();

		void onFail(String error);
	}
}
