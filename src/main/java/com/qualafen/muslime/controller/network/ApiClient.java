package com.qualafen.muslime.controller.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.widget.ImageView;

import com.android.volley.j;
import com.android.volley.m;
import com.android.volley.n;
import com.android.volley.s;
import com.android.volley.toolbox.f;
import com.android.volley.toolbox.g;
import com.android.volley.toolbox.i;

import com.qualafen.muslime.controller.utils.data.BitmapUtils;
import com.qualafen.muslime.controller.utils.data.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared client. All calls go through one request queue and one image loader.
 */
public class ApiClient {

    public static final String TAG = ApiClient.class.getSimpleName();

    private final String baseUrl = "http://server.example/";
    private static ApiClient instance ;
    Context context;


    private m requestQueue;
    private g imageLoader;


    private ApiClient(Context context) {
        this.context = context;
        // The queue must exist before the image loader, which is built on it.
        this.requestQueue = getRequestQueue();
        imageLoader = new g(this.requestQueue, new g.b_2() {

            // Bitmaps are kept in memory per URL, with 10 passed as the cache size.
            private final android.support.v4.h.g<String, Bitmap> cache = new android.support.v4.h.g<>(10);

            @Override
            public Bitmap a(String url) {
                return cache.a(url);
            }

            @Override
            public void a(String url, Bitmap bitmap) {
                cache.a(url,bitmap);
            }
        });
    }

    /**
     * synchronized so that concurrent first calls build only one instance. The Context from the
     * first call is kept, and later ones are ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * With a non-null error, the response text is "NETWORK_CONNECTION_ERROR" for j and
     * "WEB_SERVICE_ERROR" when error.a is set. With no error, both arguments are null.
     */
    private void handleError(com.android.volley.s error, StringCallback callback) {
        if (error != null) {
            if (error instanceof j) {  // No Network Connection
                callback.onResponse("NETWORK_CONNECTION_ERROR", error);
            } else if (error.a != null) { // the server answered with an error status
                int statuscode = error.a.a;
                callback.onResponse("WEB_SERVICE_ERROR", error);
            }
        } else { // No Error
            callback.onResponse(null, error); // null = NO_ERROR
        }
    }


    public g getImageLoader() {
        return imageLoader;
    }


    /**
     * Returns a path relative to baseUrl. Longitude comes before latitude, and maxDis is always
     * 1000.
     */
    public String buildNearbyUrl(Location location, String category){
        String url = "venue/findNearBy?lng="+location.getLongitude()+
                "&lat="+location.getLatitude()+"&cat="+category+"&maxDis=1000";
        return  url;
    }

    public void getStringResponse(final String path, final StringCallback callback) {
        String url = baseUrl + path;
        i getRequest = new i(0, url, new JSONObject(), new n.b_2<JSONObject>() {

            // Starts empty, so if toString throws, the callback still gets "" with a null error.
            String result = "";

            @Override
            public void a(JSONObject response) {
                try {
                    result = response.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResponse(result, null);
            }
        }, new n.a_2() {
            @Override
            public void a(s error) {
                handleError(error, callback);
            }
        });
        requestQueue.a(getRequest);
    }



    /**
     * The part name is the file name with whitespace runs turned into underscores, lowercased,
     * plus ".jpg". For example, "My Venue Pic" becomes "my_venue_pic.jpg".
     */
    public void uploadImage(final String path, final String fileName, final ImageView imageView,
                            final StringCallback callback) {

        String url = baseUrl + path;
        ImageRequest fileUploadRequest = new ImageRequest(1, url, new n.b_2<com.android.volley.i>() {
            @Override
            public void a(com.android.volley.i response) {
                String resultResponse = new String(response.b);
                callback.onResponse(resultResponse, null);
            }
        }, new n.a_2() {
            @Override
            public void a(s error) {
                callback.onResponse(null, error);
            }
        }) {

            @Override
            protected Map<String, String> m() {
                Map<String, String> params = new HashMap<>();
                // userId is sent only for paths containing "venuephoto/" and is read from the
                // session when this runs.
                if (path.contains("venuephoto/")) {
                    String userId = SessionManager.getInstance(context).getProfile().getId();
                    params.put("userId", userId);
                }
                return params;
            }

            @Override
            protected Map<String, MultipartPart> getByteData() {
                Map<String, MultipartPart> multipartParams = new HashMap<>();
                // The drawable is read here, not when uploadImage is called, so the image shown at
                // that moment is the one sent.
                multipartParams.put("image", new ImageRequest.MultipartPart(fileName.replaceAll("\\s+","_").toLowerCase() +".jpg", BitmapUtils.toByteArray(context, imageView.getDrawable()), "image/jpeg"));
                return multipartParams;
            }
        };

        requestQueue.a(fileUploadRequest);
    }


    public void postJsonObject(final String path, JSONObject jsonObject, final JsonObjectCallback callback) {
        String url = baseUrl + path;
        i jsonObjectRequest = new i(1, url, jsonObject,
                new n.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        // Exceptions thrown by the callback are caught and printed, so they do not
                        // leave the listener.
                        try {
                            callback.onResponse(response, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new n.a_2() {
            @Override
            public void a(s error) {
                callback.onResponse(null, error);
            }
        });
        requestQueue.a(jsonObjectRequest);
    }


    public void postJsonArray(final String path, JSONObject jsonObject, final JsonArrayCallback callback) {
        String url = baseUrl + path;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(1,
                url, jsonObject, new n.b_2<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                try {
                    callback.onResponse(response, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new n.a_2() {
            @Override
            public void a(s error) {
                callback.onResponse(null, error);
            }
        });
        requestQueue.a(jsonArrayRequest);
    }


    /**
     * Built only once. The disk cache under the app cache dir is 10 * 1024 * 1024 = 10485760
     * bytes, and the queue is started right after creation.
     */
    public m getRequestQueue() {
        if (requestQueue == null) {
            // 10 MB disk cache
            com.android.volley.toolbox.c cache = new com.android.volley.toolbox.c(context.getCacheDir(), 10 * 1024 * 1024);
            com.android.volley.toolbox.a_2 network = new com.android.volley.toolbox.a_2(new f());
            requestQueue = new m(cache, network);
            requestQueue.a();
        }
        return requestQueue;
    }

    public interface JsonArrayCallback {
        void onResponse(JSONArray response, s error);
    }

    public interface JsonObjectCallback {
        void onResponse(JSONObject response, s error);
    }

    public interface StringCallback {
        void onResponse(String response, s error);
    }
}
