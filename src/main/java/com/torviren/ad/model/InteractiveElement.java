package com.torviren.ad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One action of an interactive ad: type "ca" dials actionUrl, any other type opens it.
 */
public class InteractiveElement implements Serializable {
	private String type;
	private String actionUrl;
	private String iconUrl;
	private String text;
	private List<String> tracking = new ArrayList<>();

	public InteractiveElement(String type, String actionUrl, String iconUrl, String text, List<String> tracking) {
		this.type = type;
		this.actionUrl = actionUrl;
		this.iconUrl = iconUrl;
		this.text = text;
		this.tracking = tracking;
	}

	public String getType() {
		return type;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getText() {
		return text;
	}

	/** URLs pinged when this action is used. */
	public List<String> getTracking() {
		return tracking;
	}
}
