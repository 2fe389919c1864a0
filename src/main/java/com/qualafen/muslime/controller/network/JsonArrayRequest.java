package com.qualafen.muslime.controller.network;

import com.android.volley.i;
import com.android.volley.k;
import com.android.volley.n;
import com.android.volley.toolbox.d;
import com.android.volley.toolbox.j;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the JSON object's text as the body and parses the reply as a JSONArray.
 */
public class JsonArrayRequest extends j<JSONArray> {

    public JsonArrayRequest(int method, String url, JSONObject jsonRequest,
                            n.b_2<JSONArray> listener, n.a_2 errorListener) {
        // A null jsonRequest sends no body at all, not the text "null".
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected n<JSONArray> a(
            i response) {
        try {
            // Encoding and JSON failures are wrapped in k and returned through n.a instead of
            // being thrown.
            String jsonString =
                    new String(response.b,
                            d
                                    .a(response.c,
                                            "utf-8"));
            return n.a(new JSONArray(jsonString),
                    d.a(response));
        } catch (UnsupportedEncodingException e) {
            return n.a(new k(e));
        } catch (JSONException je) {
            return n.a(new k(je));
        }
    }
}
