/*
 * Fetches the signed-in user's referral link with an authenticated Volley GET and parses the JSON
 * reply with Gson. Volley builds the headers when it sends, runs parseNetworkResponse on its
 * worker thread, then passes a parsed result to deliverResponse. A status other than "ok" becomes
 * an ErrorResponse for the error listener.
 */
package com.evroren.lib.net.server.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.ErrorResponse;
import com.evroren.lib.model.referral.ReferralResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the current user's referral link. The listener is called only when the server reports
 * status "ok".
 */
public class GetReferralLinkRequest extends JsonRequest<ReferralResponse> {

    private Response.Listener<ReferralResponse> listener;

    public GetReferralLinkRequest(Response.Listener<ReferralResponse> listener, Response.ErrorListener errorListener) {
        // The body is null, so the GET carries nothing. The URL is the shared base plus the
        // referral path.
        super(Method.GET, NetworkConstants.BASE_URL + "/users/me/referral_link", null, listener, errorListener);
        this.listener = listener;
        LogUtils.i("GetReferralLinkRequest: Method.GET" + "\n" + getUrl());
    }

    @Override
    protected Response<ReferralResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the raw bytes with the charset named in the Content-Type header, or with
            // Volley's default when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtils.i("GetReferralLinkRequest Response:\n" + jsonString);
            Gson gson = new Gson();
            ReferralResponse result = gson.fromJson(jsonString, ReferralResponse.class);

            if (result.getStatus().equals("ok")) {
                // A null cache entry means Volley keeps no cached copy of this reply.
                return Response.success(result, null);
            }
            else
                return Response.error(new ErrorResponse(this, null));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ReferralResponse response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Accept", "text/json");
        // The token is read each time the headers are built, so a token refreshed after
        // construction is still the one sent.
        params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        return params;
    }
}
