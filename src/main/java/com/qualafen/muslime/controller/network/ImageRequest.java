/*
 * Builds a Volley request whose body is a multipart form assembled in memory. Subclasses supply
 * text fields by overriding getParams() and file parts by overriding getByteData(), and getBody()
 * writes each one as a part opened by the boundary line. Volley calls getBodyContentType() and
 * getBody() while sending, then parseNetworkResponse() on its worker thread, then
 * deliverResponse(), which hands the unparsed NetworkResponse to the listener given to the
 * constructor.
 */
package com.qualafen.muslime.controller.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Sends the fields of getParams() and the parts of getByteData() as multipart/form-data and
 * delivers the raw response.
 */
public class ImageRequest extends Request<NetworkResponse> {

    /**
     * Fixed for the life of the instance and read by both getBodyContentType() and getBody(), so
     * the header always names the boundary that the body uses.
     */
    private final String boundary = "muslime-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public ImageRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The default null means no file parts. The map's keys become form field names, and each value
     * gives that part's file name, content type and bytes.
     */
    protected Map<String, MultipartPart> getByteData() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    // writeBytes keeps only the low byte of each char, which is enough for this
                    // ASCII line; text that holds field names goes through UTF-8 instead.
                    out.writeBytes("--" + boundary + "\r\n");
                    out.write(("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                    // Values must be non-null, because a null one ends getBody() with a
                    // NullPointerException.
                    out.write(field.getValue().getBytes("UTF-8"));
                    out.writeBytes("\r\n");
                }
            }
            Map<String, MultipartPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, MultipartPart> part : data.entrySet()) {
                    out.writeBytes("--" + boundary + "\r\n");
                    out.write(("Content-Disposition: form-data; name=\"" + part.getKey()
                            + "\"; filename=\"" + part.getValue().fileName + "\"\r\n").getBytes("UTF-8"));
                    out.writeBytes("Content-Type: " + part.getValue().type + "\r\n\r\n");
                    out.write(part.getValue().content);
                    out.writeBytes("\r\n");
                }
            }
            // The closing delimiter is written even when both maps are null, giving a body of this
            // one line.
            out.writeBytes("--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The body is not parsed: the listener gets the status, headers and bytes as received,
        // with a cache entry derived from the headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public static class MultipartPart {

        private final String fileName;
        private final byte[] content;
        private final String type;

        public MultipartPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
