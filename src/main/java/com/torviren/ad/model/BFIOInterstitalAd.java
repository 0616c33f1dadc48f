package com.torviren.ad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad as the ad server serves it (read by ParseUtils): the video to play, where a touch leads, the
 * tracking URLs of each event and, for an interactive ad, its actions and exit-screen backgrounds.
 */
public class BFIOInterstitalAd implements Serializable {

	public enum ResultType {
		OK, FAIL
	}

	/** An exit-screen background image. */
	public static class Background implements Serializable {
		private String src;

		public Background(String src) {
			this.src = src;
		}

		public String getSrc() {
			return src;
		}
	}

	private ResultType result = ResultType.FAIL;
	private List<String> mediaFiles = new ArrayList<>();
	private List<String> clickThrough = new ArrayList<>();
	private boolean interactive;
	private List<InteractiveElement> interactiveElements = new ArrayList<>();
	private Background backgroundPortrait;
	private Background backgroundLandscape;
	private boolean enableClose;
	private int delay;
	/** Tracking URLs by event name (TrackingTask.TrackingType). */
	private Map<String, List<String>> tracking = new HashMap<>();

	public ResultType getResult() {
		return result;
	}

	public void setResult(ResultType result) {
		this.result = result;
	}

	public List<String> getMediaFiles() {
		return mediaFiles;
	}

	public List<String> getClickThrough() {
		return clickThrough;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public List<InteractiveElement> getInteractiveElements() {
		return interactiveElements;
	}

	public Background getBackgroundPortrait() {
		return backgroundPortrait;
	}

	public void setBackgroundPortrait(Background backgroundPortrait) {
		this.backgroundPortrait = backgroundPortrait;
	}

	public Background getBackgroundLandscape() {
		return backgroundLandscape;
	}

	public void setBackgroundLandscape(Background backgroundLandscape) {
		this.backgroundLandscape = backgroundLandscape;
	}

	public boolean isEnableClose() {
		return enableClose;
	}

	public void setEnableClose(boolean enableClose) {
		this.enableClose = enableClose;
	}

	/** Seconds before the close button shows. */
	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/** The tracking URLs of an event, never null. */
	public List<String> getTracking(String event) {
		List<String> urls = tracking.get(event);
		return urls != null ? urls : new ArrayList<String>();
	}

	public Map<String, List<String>> getTracking() {
		return tracking;
	}
}
