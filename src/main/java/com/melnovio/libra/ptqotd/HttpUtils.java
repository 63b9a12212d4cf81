package com.melnovio.libra.ptqotd;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HttpUtils {
    private static RequestQueue requestQueue;

    /**
     * Does nothing for a null context. json is sent base64-encoded in the "data" form field, and a
     * null json sends no params. Every call shares one request queue, made on the first. Timeout
     * is 60 s with one retry and a backoff multiplier of 1.0.
     */
    public final static void newPostStringRequest(Context context, String api, JSONObject json, Response.Listener<String> success, Response.ErrorListener error) {
        if (context == null)
            return;
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, String> headers = new HashMap<>();
            headers.put("X-requested-with", context.getPackageName());
            if (json != null)
                params.put("data", encodeBase64String(json.toString()));
            RequestSetup.init();
            Request<String> stringRequest = new PostStringRequest(api, params, headers, success, error);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 1, 1.0f));

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // On failure the input is returned unchanged
    final static byte[] decodeBase64(byte[] input) {
        byte[] ret = input;
        try {
            ret = Base64.decode(input, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public final static byte[] decodeBase64(String input) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return decodeBase64(input.getBytes());
    }

    public final static String decodeBase64String(String input) {
        return new String(decodeBase64(input));
    }

    public final static String encodeBase64String(String input) {
        return new String(encodeBase64(input));
    }

    // On failure the input is returned unchanged
    public final static byte[] encodeBase64(byte[] input) {
        byte[] ret = input;
        try {
            ret = Base64.encode(input, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public final static byte[] encodeBase64(String input) {
        return encodeBase64(input.getBytes());
    }

}
