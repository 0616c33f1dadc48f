/*
 * Loads font files from the assets "fonts/" folder and keeps each Typeface in a static map keyed
 * by file name, so each font is read from assets at most once per process.
 */
package com.evroren.lib.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    public static final String OPENSANS_REGULAR = "OpenSans-Regular.ttf";
    public static final String OPENSANS_BOLD = "OpenSans-Semibold.ttf";
    public static final String OPENSANS_ITALIC = "OpenSans-BI.ttf";
    public static final String MUSEO = "Museo700-Regular.ttf";

    private static final Hashtable<String, Typeface> CACHE = new Hashtable<String, Typeface>();

    public static Typeface get(AssetManager assetManager, String fontName) {
        // Locking the map makes the check and insert one step, so two threads cannot both load the
        // same font.
        synchronized (CACHE) {
            if (!CACHE.containsKey(fontName)) {
                Typeface t = Typeface.createFromAsset(assetManager, "fonts/" + fontName);
                CACHE.put(fontName, t);
            }
            return CACHE.get(fontName);
        }
    }

}
