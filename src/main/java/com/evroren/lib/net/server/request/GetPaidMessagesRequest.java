package com.evroren.lib.net.server.request;

import com.android.volley.Response;
import com.evroren.lib.model.chat.MessagesResponse;

/**
 * Loads one page of a paid chat's messages, as GetMessagesRequest does for a match. The listener is called only when
 * the server reports status "ok".
 */
public class GetPaidMessagesRequest extends GetMessagesRequest {

    public GetPaidMessagesRequest(String matchId, int page, int limit, Response.Listener<MessagesResponse> listener, Response.ErrorListener errorListener) {
        super("paid_match", matchId, page, limit, listener, errorListener);
    }
}
