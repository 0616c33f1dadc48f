/*
 * Feeds hand-written ad-server JSON to ParseUtils.parseJSON, together with a screen density, an ad
 * id and a flag, and checks the BFIOInterstitalAd it returns. Those last three arguments fill the
 * {dpi}, {idfa} and {te} macros in tracking URLs, both the ad's and those of its interactive
 * elements.
 */
package com.torviren.ad.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.model.InteractiveElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The ad server's answer read into an ad: tracking URLs with their macros filled; a failed answer. */
@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {

    @Test
    public void fullAnswerIsReadWithMacrosFilled() throws Exception {
        BFIOInterstitalAd ad = ParseUtils.parseJSON("{\"result\":\"OK\",\"mediaFiles\":[\"http://m/a.mp4\",\"http://m/b.mp4\"],"
                + "\"clickThrough\":[\"http://c\"],\"delay\":7,\"interactive\":true,"
                + "\"interactiveElements\":[{\"type\":\"ca\",\"actionUrl\":\"tel:123\",\"iconUrl\":\"http://i\",\"text\":\"Call\","
                + "\"tracking\":[\"http://t/a?i={idfa}&d={dpi}\"]}],"
                + "\"backgroundPortrait\":{\"src\":\"http://p\"},\"backgroundLandscape\":{\"src\":\"http://l\"},"
                + "\"tracking\":{\"impression\":[\"http://t/i?i={idfa}&te={te}&d={dpi}\",\"http://t/i2\"],\"complete\":[]}}",
                320, "ID-1", true);
        assertEquals(Arrays.asList("http://t/i?i=ID-1&te=true&d=320", "http://t/i2"), ad.getTracking("impression"));
        // An empty complete array yields an empty list, not null.
        assertTrue(ad.getTracking("complete").isEmpty());
        InteractiveElement e = ad.getInteractiveElements().get(0);
        // An interactive element's own tracking URLs get the same macro filling.
        assertEquals(Arrays.asList("http://t/a?i=ID-1&d=320"), e.getTracking());
    }

    @Test
    public void failOrMissingResultGivesAnEmptyFailedAd() throws Exception {
        // An explicit FAIL and a missing result are both expected to read as FAIL.
        for (String json : new String[]{"{\"result\":\"FAIL\"}", "{}"}) {
            // A null id and a false flag are accepted when there is nothing to fill.
            BFIOInterstitalAd ad = ParseUtils.parseJSON(json, 160, null, false);
            assertEquals(BFIOInterstitalAd.ResultType.FAIL, ad.getResult());
            // The lists come back empty, not null, while the portrait background is null.
            assertTrue(ad.getMediaFiles().isEmpty() && ad.getInteractiveElements().isEmpty());
            assertFalse(ad.isInteractive());
            assertEquals(null, ad.getBackgroundPortrait());
        }
    }
}
