/*
 * Posts one chat message, serialized to JSON by AppGson, to the v2 message endpoint with the
 * user's bearer token. The Gson-parsed reply becomes either a success or an error. Volley builds
 * the headers at send time, parses the reply off the main thread and hands a result with status
 * "ok" to the stored listener. Any other status goes to the error listener, with the server's
 * error attached.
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
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.SendMessageResponse;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a Message as a JSON POST to the message endpoint. The listener is called only when
 * the server reports status "ok".
 */
public class SendMessageRequest extends JsonRequest<SendMessageResponse> {
	
    private Response.Listener<SendMessageResponse> listener;

    
    public SendMessageRequest(Message message, Response.Listener<SendMessageResponse> listener, Response.ErrorListener errorListener) {
        // The body is serialized here, at construction, so changes made to the message object
        // afterwards are not sent.
        super(Method.POST, NetworkConstants.BASE_URL + "/v2/message", AppGson.getInstance().objectToJson(message), listener, errorListener);
        this.listener = listener;
        LogUtils.i("SendMessageRequest: Method.POST" + "\n" + NetworkConstants.BASE_URL + "/v2/message\n" + AppGson.getInstance().objectToJson(message));
    }
    
    @Override
	protected Response<SendMessageResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the Content-Type charset, or with Volley's default when the
			// header names none.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			LogUtils.i("SendMessageRequest Response:\n" + jsonString);
			Gson gson = new Gson();
			SendMessageResponse result = gson.fromJson(jsonString, SendMessageResponse.class);
			
			if (result.getStatus().equals("ok")) {
				// A null cache entry keeps Volley from caching the reply.
				return Response.success(result, null);
			}
			else
				return Response.error(new ErrorResponse(this, result.getError()));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}
    
    @Override
    protected void deliverResponse(SendMessageResponse response) {
        listener.onResponse(response);
    }


    @Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Accept", "text/json");
	    // The token is read when Volley asks for the headers, not when the request is built.
	    params.put("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
	    return params;
	}
    

}
