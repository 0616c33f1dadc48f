package com.evroren.lib.model;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * A server answer whose status is not "ok", handed to the request's error listener with the
 * server's error text.
 */
public class ErrorResponse extends VolleyError {

    private final String errorMessage;

    public ErrorResponse(Request<?> request, String error) {
        super(error);
        this.errorMessage = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
