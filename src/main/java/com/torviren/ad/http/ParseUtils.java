package com.torviren.ad.http;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.model.InteractiveElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the ad server's answer to getAd. Its JSON shape:
 * <pre>
 * {"result": "OK" | "FAIL",                         (FAIL: no ad to serve; the rest may be left out)
 *  "mediaFiles": ["http://.../ad.mp4"],              (the first one is played)
 *  "clickThrough": ["http://..."],                   (a touch on the video opens the first one)
 *  "delay": 5,                                       (seconds before the close button shows)
 *  "interactive": false,
 *  "interactiveElements": [{"type": "ca" | "url", "actionUrl": "tel:... | http://...", "iconUrl": "http://...",
 *                           "text": "...", "tracking": ["http://..."]}],
 *  "backgroundPortrait": {"src": "http://..."}, "backgroundLandscape": {"src": "http://..."},
 *  "tracking": {"impression": [...], "start": [...], "firstQuartile": [...], "midPoint": [...],
 *               "thirdQuartile": [...], "complete": [...], "clickTracking": [...]}}
 * </pre>
 * In every tracking URL, {idfa}, {te} and {dpi} are replaced by the advertising id, the tracking flag and
 * the screen density.
 */
public class ParseUtils {

	public static BFIOInterstitalAd parseJSON(String json, int densityDpi, String advertisingId, boolean te) throws JSONException {
		JSONObject o = new JSONObject(json);
		BFIOInterstitalAd ad = new BFIOInterstitalAd();
		ad.setResult(BFIOInterstitalAd.ResultType.valueOf(o.optString("result", "FAIL")));
		ad.getMediaFiles().addAll(strings(o.optJSONArray("mediaFiles"), null));
		ad.getClickThrough().addAll(strings(o.optJSONArray("clickThrough"), null));
		ad.setDelay(o.optInt("delay"));
		ad.setInteractive(o.optBoolean("interactive"));

		String[] macros = { "{idfa}", String.valueOf(advertisingId), "{te}", String.valueOf(te), "{dpi}", String.valueOf(densityDpi) };
		JSONArray elements = o.optJSONArray("interactiveElements");
		for (int i = 0; elements != null && i < elements.length(); i++) {
			JSONObject e = elements.getJSONObject(i);
			ad.getInteractiveElements().add(new InteractiveElement(e.optString("type"), e.optString("actionUrl"),
				e.optString("iconUrl"), e.optString("text"), strings(e.optJSONArray("tracking"), macros)));
		}
		if (o.has("backgroundPortrait"))
			ad.setBackgroundPortrait(new BFIOInterstitalAd.Background(o.getJSONObject("backgroundPortrait").optString("src")));
		if (o.has("backgroundLandscape"))
			ad.setBackgroundLandscape(new BFIOInterstitalAd.Background(o.getJSONObject("backgroundLandscape").optString("src")));

		JSONObject tracking = o.optJSONObject("tracking");
		if (tracking != null) {
			for (Iterator<String> it = tracking.keys(); it.hasNext();) {
				String event = it.next();
				ad.getTracking().put(event, strings(tracking.optJSONArray(event), macros));
			}
		}
		return ad;
	}

	/** The strings of array (none if null), with each macros[i] replaced by macros[i + 1]. */
	private static List<String> strings(JSONArray array, String[] macros) {
		List<String> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			String s = array.optString(i);
			for (int m = 0; macros != null && m < macros.length; m += 2)
				s = s.replace(macros[m], macros[m + 1]);
			list.add(s);
		}
		return list;
	}
}
