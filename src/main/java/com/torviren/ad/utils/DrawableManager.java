package com.torviren.ad.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images of ads from their URLs and keeps them, so that each URL is fetched once.
 */
public class DrawableManager {
	private static DrawableManager instance;

	private final Map<String, Drawable> drawables = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized DrawableManager getInstance() {
		if (instance == null)
			instance = new DrawableManager();
		return instance;
	}

	/** The image at url, fetched now unless kept already; null if it cannot be had. */
	public Drawable fetchDrawable(String url) {
		synchronized (drawables) {
			if (drawables.containsKey(url))
				return drawables.get(url);
		}
		try {
			InputStream in = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(in, url);
			in.close();
			if (drawable != null) {
				synchronized (drawables) {
					drawables.put(url, drawable);
				}
			}
			return drawable;
		} catch (Exception e) {
			Log.d("BFIO", "image failed: " + url);
			return null;
		}
	}

	/** Fetches the image at url on a thread and shows it in imageView. */
	public void fetchDrawableOnThread(final String url, final ImageView imageView) {
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = fetchDrawable(url);
				if (drawable != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageDrawable(drawable);
						}
					});
				}
			}
		}.start();
	}
}
