/*
 * Fetches a page of chat messages with Volley, reading the body with Gson instead of the base
 * parser. parseNetworkResponse turns any status other than "ok" into an error, so deliverResponse
 * only sees accepted pages, and each call carries the stored access token as a bearer header.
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
import com.evroren.lib.model.chat.MessagesResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page of a match's messages. The listener is called only when the server reports
 * status "ok".
 */
public class GetMessagesRequest extends JsonRequest<MessagesResponse> {

    private Response.Listener<MessagesResponse> listener;

    public GetMessagesRequest(String matchId, int page, int limit, Response.Listener<MessagesResponse> listener, Response.ErrorListener errorListener) {
        this("match", matchId, page, limit, listener, errorListener);
    }

    /** kind is the path's chat kind: "match", or "paid_match" for GetPaidMessagesRequest. */
    protected GetMessagesRequest(String kind, String matchId, int page, int limit, Response.Listener<MessagesResponse> listener, Response.ErrorListener errorListener) {
        // String.format inserts the values without encoding; kind match, id 7, limit 20 and page 1
        // give /v2/match/7/messages?limit=20&page=1. The body is null because this is a GET.
        super(Method.GET, NetworkConstants.BASE_URL + String.format("/v2/%s/%s/messages?limit=%s&page=%s", kind, matchId, limit, page), null, listener, errorListener);
        this.listener = listener;
        LogUtils.i(getClass().getSimpleName() + ": Method.GET" + "\n" + getUrl());
    }

    @Override
    protected Response<MessagesResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtils.i(getClass().getSimpleName() + " Response:\n" + jsonString);
            Gson gson = new Gson();
            MessagesResponse result = gson.fromJson(jsonString, MessagesResponse.class);

            if (result.getStatus().equals("ok")) {
                // A null cache entry means Volley keeps no cached copy of this page.
                return Response.success(result, null);
            }
            else
                return Response.error(new ErrorResponse(this, null));
        } catch (UnsupportedEncodingException e) {
            // Only an unknown charset name is caught here; decoding the bytes into text is the
            // step that can throw it.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(MessagesResponse response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Accept", "text/json");
        // The token is read from the settings each time the headers are built, so a renewed token
        // is picked up by the next attempt.
        params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        return params;
    }
}
