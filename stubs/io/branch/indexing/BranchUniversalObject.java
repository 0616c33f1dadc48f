/* Stand-in for the Branch SDK's BranchUniversalObject: the content a link points to. generateShortUrl stores its
 * fields, metadata and the link's control parameters on the link server (see Branch) and hands back the link. */
package io.branch.indexing;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private BranchUniversalObject put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        return put("$og_title", title);
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return put("$og_image_url", imageUrl);
    }

    public BranchUniversalObject setCanonicalIdentifier(String id) {
        return put("$canonical_identifier", id);
    }

    public BranchUniversalObject setContentDescription(String description) {
        return put("$og_description", description);
    }

    public BranchUniversalObject setContentExpiration(Date expiration) {
        return put("$exp_date", expiration.getTime());
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        return put(key, value);
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                data.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : linkProperties.getControlParams().entrySet()) {
                data.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            callback.onLinkCreate(null, new BranchError(String.valueOf(e)));
            return;
        }
        Branch.getAutoInstance(context).createLink(data, callback);
    }
}
