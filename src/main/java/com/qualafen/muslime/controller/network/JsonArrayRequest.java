/*
 * Volley request that sends an optional JSON object as its body and delivers the reply as a
 * JSONArray. The body is the object's string form. The reply is decoded with the charset from the
 * response headers, defaulting to PROTOCOL_CHARSET, and then parsed, and the cache headers are
 * taken from the same response.
 */
package com.qualafen.muslime.controller.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(int method, String url, JSONObject jsonRequest,
                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest sends no body, not the text null.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(
            NetworkResponse response) {
        try {
            // Encoding and JSON failures are wrapped in ParseError and returned through Response.error
            // instead of being thrown.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser
                                    .parseCharset(response.headers,
                                            PROTOCOL_CHARSET));
            // An empty reply or one that is not an array, such as {}, makes the JSONArray
            // constructor throw JSONException, which becomes a ParseError below.
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
