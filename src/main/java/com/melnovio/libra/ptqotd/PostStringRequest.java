/*
 * Volley POST request carrying a form-parameter map and extra headers given at construction.
 * Volley calls getHeaders and getParams when it sends the request.
 */
package com.melnovio.libra.ptqotd;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class PostStringRequest extends StringRequest {
    Map<String, String> params, headers;

    public PostStringRequest(String url, Map<String, String> params, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so null headers yield an empty map and callers cannot
        // change the stored one.
        Map<String, String> headers = new HashMap<String, String>();
        if (this.headers != null)
            headers.putAll(this.headers);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The stored map is returned as is, including null.
        return params;
    }

}
