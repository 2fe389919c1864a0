package com.qualafen.muslime.controller.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qualafen.muslime.model.MosqueInfo;
import com.qualafen.muslime.model.PrayerEntry;

/**
 * Fills MosqueInfo setters whose names differ from the JSON keys. For example, the venue "name"
 * goes into address and "latLngs" into name.
 */
public class VenueParser {
    private static VenueParser instance = null;
    private Context context;

    public VenueParser(Context ctx) {
        this.context = ctx;
    }

    /**
     * Only the first context passed is kept. Later calls return the same instance.
     */
    public static synchronized VenueParser getInstance(Context context) {
        if (instance == null) {
            instance = new VenueParser(context);
        }
        return instance;
    }

    // Parse the approved venues from a JSON string
    public ArrayList<MosqueInfo> parseVenues(String jsonObjectString) {

        ArrayList<MosqueInfo> mosques = new ArrayList<MosqueInfo>();
        try {
            JSONObject json = new JSONObject(jsonObjectString);
            // venues array
            JSONArray jsonArray = json.optJSONArray("venues");
            if (jsonArray == null) {
                return mosques;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject curObject = jsonArray.getJSONObject(i);

                // "approved" is read as a string. Only "true", in any case, counts.
                if (Boolean.parseBoolean(curObject.getString("approved"))) {

                    MosqueInfo mosque = new MosqueInfo();

                    mosque.setAddress(curObject.getString("name"));
                    mosque.setDistance(curObject.getString("dis")); // use
                    // 'dis'
                    // for
                    // distance
                    // from
                    // locations
                    mosque.setRating(curObject.getString("rating"));
                    mosque.setId(curObject.getString("id"));
                    mosque.setUrl(curObject.getString("url"));
                    mosque.setEmail(curObject.getString("email"));
                    mosque.setContact(curObject.getString("contact"));

                    // Get image
                    JSONArray arr = curObject.getJSONArray("photos");
                    // Only the first photo is used. The first "https" in the prefix becomes
                    // "http".
                    if(arr.length() > 0)
                        mosque.setPhotoUrl((arr.getJSONObject(0).getString("prefix").replaceFirst("https", "http")) + arr.getJSONObject(0).getString("suffix"));

                    // reviews
                    List<PrayerEntry> entries = new ArrayList<>();
                    JSONArray arr1 = curObject.getJSONArray("reviews");
                    for (int j = 0; j < arr1.length(); j++) {
                        JSONObject obj = arr1.getJSONObject(j);
                        PrayerEntry pEntry = new PrayerEntry();
                        pEntry.setUserId(obj.getString("user"));
                        pEntry.setText(obj.getString("text"));
                        pEntry.setUpdatedAt(obj.getString("updatedAt"));
                        pEntry.setReviewId(obj.getString("id"));

                        entries.add(pEntry);
                    }
                    mosque.setReviews(entries);

                    JSONObject location = curObject.getJSONObject("location");

                    // Falls back to state when city is absent. The address below still calls
                    // getString for postalCode, state and country, so a missing one throws.
                    if (location.has("city")) {
                        mosque.setLocality(location.getString("city"));
                    } else {
                        mosque.setLocality(location.getString("state"));
                    }

                    String address_temp = "";
                    if (location.has("crossStreet")) {
                        address_temp = location.getString("crossStreet");
                    }
                    mosque.setCity(location.getString("address") + " "
                            + address_temp + ", "
                            + location.getString("postalCode") + ", "
                            + location.getString("state") + ", "
                            + location.optString("city") + ", "
                            + location.getString("country"));
                    // The "latLngs" string is stored through setName.
                    mosque.setName(location.getString("latLngs"));

                    mosques.add(mosque);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mosques;

    }
}
