/*
 * Sends the app's HTTP calls through one shared Volley queue and hands the results back through
 * three small callback interfaces. getInstance builds the single ApiClient on its first call. Its
 * constructor starts the queue with a 10 MB disk cache and wraps it in an ImageLoader that keeps
 * bitmaps in memory. get, post, postForArray and uploadImage each add the given path to baseUrl,
 * build a request and add it to that queue, so replies arrive later on listeners rather than as
 * return values. Only get turns errors into the fixed strings of handleError; the other methods
 * pass the raw VolleyError to their callbacks with a null result.
 */
package com.qualafen.muslime.controller.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import com.qualafen.muslime.controller.utils.data.BitmapUtils;
import com.qualafen.muslime.controller.utils.data.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

    public static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Read from the muslime.base.url system property, with the built-in default as fallback. Each
     * path is appended to it with no separator added, so the value must end with its slash.
     */
    private final String baseUrl = System.getProperty("muslime.base.url", "http://server.example/");
    private static ApiClient instance ;
    /**
     * Holds the context from the first getInstance call; later calls return the existing instance
     * and ignore their argument. It supplies the cache directory and the session used for upload
     * fields.
     */
    Context context;


    private RequestQueue requestQueue;
    private ImageLoader imageLoader;


    private ApiClient(Context context) {
        this.context = context;
        // context is set before this call because getRequestQueue reads context.getCacheDir() when
        // it builds the queue.
        this.requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(this.requestQueue, new ImageLoader.ImageCache() {

            // LruCache with the default sizeOf counts entries, so at most 10 bitmaps are kept by
            // URL, and the least recently used one is dropped when an 11th is put.
            private final android.support.v4.util.LruCache<String, Bitmap> cache = new android.support.v4.util.LruCache<>(10);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url,bitmap);
            }
        });
    }

    /**
     * synchronized so that two threads calling at once cannot both see null and build two queues.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * With a non-null error, the response text is "NETWORK_CONNECTION_ERROR" for a NoConnectionError and
     * "WEB_SERVICE_ERROR" for any other error. With no error, both arguments are null.
     */
    private void handleError(com.android.volley.VolleyError error, StringCallback callback) {
        if (error != null) {
            if (error instanceof NoConnectionError) {  // No Network Connection
                callback.onResponse("NETWORK_CONNECTION_ERROR", error);
            } else if (error.networkResponse != null) { // the server answered with an error status
                callback.onResponse("WEB_SERVICE_ERROR", error);
            } else { // a timeout or an answer that could not be parsed
                callback.onResponse("WEB_SERVICE_ERROR", error);
            }
        } else { // No Error
            callback.onResponse(null, error); // null = NO_ERROR
        }
    }


    public ImageLoader getImageLoader() {
        return imageLoader;
    }


    /**
     * Builds a relative path for get, with a fixed distance of 1000; for example, longitude 2.35,
     * latitude 48.85 and category food give
     * venue/findNearBy?lng=2.35&lat=48.85&cat=food&maxDis=1000.
     */
    public String buildNearbyUrl(Location location, String category){
        return "venue/findNearBy?lng="+location.getLongitude()+
                "&lat="+location.getLatitude()+"&cat="+category+"&maxDis=1000";
    }

    public void get(final String path, final StringCallback callback) {
        String url = baseUrl + path;
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {

            // Starts empty, so if toString throws, the callback still runs, with an empty string
            // and a null error.
            String result = "";

            @Override
            public void onResponse(JSONObject response) {
                try {
                    result = response.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResponse(result, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only this method maps errors through handleError, so its callers get the fixed
                // error text together with the VolleyError.
                handleError(error, callback);
            }
        });
        requestQueue.add(getRequest);
    }



    public void uploadImage(final String path, final String fileName, final ImageView imageView,
                            final StringCallback callback) {

        String url = baseUrl + path;
        ImageRequest fileUploadRequest = new ImageRequest(Request.Method.POST, url, new Response.Listener<com.android.volley.NetworkResponse>() {
            @Override
            public void onResponse(com.android.volley.NetworkResponse response) {
                String resultResponse = new String(response.data);
                callback.onResponse(resultResponse, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResponse(null, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Paths containing venuephoto/ also send the user id of the current session
                // profile as a form field; other paths send no extra fields.
                if (path.contains("venuephoto/")) {
                    String userId = SessionManager.getInstance(context).getProfile().getUserId();
                    params.put("userId", userId);
                }
                return params;
            }

            @Override
            protected Map<String, MultipartPart> getByteData() {
                Map<String, MultipartPart> multipartParams = new HashMap<>();
                // The part is named image. Each run of whitespace in fileName becomes one
                // underscore, the name is lowercased and .jpg is added, so My Venue Photo becomes
                // my_venue_photo.jpg; the bytes come from the drawable of imageView.
                multipartParams.put("image", new ImageRequest.MultipartPart(fileName.replaceAll("\\s+","_").toLowerCase() +".jpg", BitmapUtils.toByteArray(context, imageView.getDrawable()), "image/jpeg"));
                return multipartParams;
            }
        };

        requestQueue.add(fileUploadRequest);
    }


    public void post(final String path, JSONObject jsonObject, final JsonObjectCallback callback) {
        String url = baseUrl + path;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Exceptions thrown by the callback are caught and printed here, so they
                        // do not reach Volley's delivery code.
                        try {
                            callback.onResponse(response, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResponse(null, error);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }


    public void postForArray(final String path, JSONObject jsonObject, final JsonArrayCallback callback) {
        String url = baseUrl + path;

        // Sends the JSON object as the body but parses the reply as a JSON array, for endpoints
        // that answer a POST with a list.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    callback.onResponse(response, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResponse(null, error);
            }
        });
        requestQueue.add(jsonArrayRequest);
    }


    public RequestQueue getRequestQueue() {
        // Built lazily on the first call, which comes from the constructor; later calls return the
        // same started queue.
        if (requestQueue == null) {
            // 10 MB disk cache
            com.android.volley.toolbox.DiskBasedCache cache = new com.android.volley.toolbox.DiskBasedCache(context.getCacheDir(), 10 * 1024 * 1024);
            com.android.volley.toolbox.BasicNetwork network = new com.android.volley.toolbox.BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // A RequestQueue built by hand does nothing until start() runs its dispatcher threads.
            requestQueue.start();
        }
        return requestQueue;
    }

    public interface JsonArrayCallback {
        void onResponse(JSONArray response, VolleyError error);
    }

    public interface JsonObjectCallback {
        void onResponse(JSONObject response, VolleyError error);
    }

    public interface StringCallback {
        void onResponse(String response, VolleyError error);
    }
}
