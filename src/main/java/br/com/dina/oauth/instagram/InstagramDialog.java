/*
 * Shows a sign-in web page in a title-less dialog and turns the redirect to a callback URL into a
 * result for a listener. onCreate builds the parts in a fixed order: a progress dialog, the window
 * style, a vertical container holding a WebView that starts loading the given URL, then the
 * container's size, then a cookie wipe. The inner WebViewClient watches each navigation. When the
 * page redirects to InstagramApp.mCallbackUrl, it passes the code or the error to the
 * OAuthDialogListener and dismisses the dialog. A page load error is reported and handled the same
 * way.
 */
package br.com.dina.oauth.instagram;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velrotor.ui.R;

public class InstagramDialog extends Dialog {

	/**
	 * Gets the sign-in result; every path that calls it also dismisses the dialog right after.
	 */
	private OAuthDialogListener listener;
	/**
	 * Shown when a page starts loading and hidden when it finishes, so it covers each redirect
	 * during sign-in.
	 */
	private ProgressDialog progressDialog;
	private WebView webView;
	private LinearLayout containerContent;
	private Context context;
	private String url;

	public InstagramDialog(Context context, String url, OAuthDialogListener listener) {
		super(context);
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initItems();
		setupProgress();
		// The no-title feature is requested here, before addContentForDialog adds any view,
		// because Android rejects window features requested after content is added.
		setUpTitle();
		setupContent();
		setUpWebView();
		addContentForDialog();
		clearCookies();
	}

	private void initItems() {
		progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
		webView = new WebView(getContext());
		containerContent = new LinearLayout(getContext());
	}

	private void setupProgress() {
		progressDialog.setMessage(context.getString(R.string.loading));
	}

	private void setUpTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void setupContent() {
		containerContent.setOrientation(LinearLayout.VERTICAL);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new OAuthWebViewClient());
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultFontSize(14);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		// Loading begins as soon as the WebView is set up, and the client set above already
		// receives this first navigation.
		webView.loadUrl(url);
		containerContent.addView(webView);
	}

	private void addContentForDialog() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The content takes 90% of the screen width and a third of its height; on a 1080x1920
		// display that is 972 by 640 pixels.
		int width = (int) (displaymetrics.widthPixels * 0.9);
		int height = displaymetrics.heightPixels / 3;
		addContentView(containerContent, new FrameLayout.LayoutParams(width, height));
	}

	private class OAuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the callback redirect is handled here; returning false for any other URL lets
			// the WebView load it as usual.
			if (url.startsWith(InstagramApp.mCallbackUrl)) {
				// The value passed on is the text between the first and second "=". For example,
				// "...?code=abc" gives "abc". The callback URL must contain "=". A refused sign-in
				// ("...?error=access_denied&...") goes to onError with its description instead.
				String urls[] = url.split("=");
				Uri callback = Uri.parse(url);
				if (callback.getQueryParameter("error") != null)
					listener.onError(callback.getQueryParameter("error_description"));
				else
					listener.onComplete(urls[1]);
				InstagramDialog.this.dismiss();
				// Returning true keeps the WebView from loading the callback URL itself after the
				// dialog has closed.
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed page load ends the sign-in: its description goes to onError and the dialog
			// closes.
			listener.onError(description);
			InstagramDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}
	}

	private void clearCookies() {
		// From API 22, removeAllCookies and flush clear the shared cookie store; older versions
		// need CookieSyncManager started around the removal and synced afterwards so the change is
		// written out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	/**
	 * Implemented by the caller; onComplete gets the text after the first '=' of the callback URL
	 * and onError gets a message.
	 */
	public interface OAuthDialogListener {
		public void onComplete(String code);

		public void onError(String error);
	}
}
