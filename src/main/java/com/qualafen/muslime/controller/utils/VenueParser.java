/*
 * Turns JSON text holding a "venues" array into a list of MosqueInfo objects and keeps only
 * approved venues. Each kept venue gets its first photo URL, its reviews as PrayerEntry objects
 * and a one-line address built from its location object. getInstance hands out one shared
 * instance, while the public constructor can also create separate ones.
 */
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
    /**
     * Created by the first getInstance call; the context of that call is the one kept.
     */
    private static VenueParser instance = null;
    private Context context;

    public VenueParser(Context ctx) {
        this.context = ctx;
    }

    /**
     * Synchronized, so concurrent first calls create one instance; later calls ignore their
     * context argument.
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
        // Malformed text, or a missing required key in any venue, throws JSONException. The catch
        // then returns the venues added before the failure.
        try {
            JSONObject json = new JSONObject(jsonObjectString);
            // venues array
            JSONArray venues = json.optJSONArray("venues");
            // Without a venues array the result is an empty list.
            if (venues == null) {
                return mosques;
            }

            for (int i = 0; i < venues.length(); i++) {
                JSONObject venue = venues.getJSONObject(i);

                // The value is read as text and parsed; only "true", in any letter case, keeps the
                // venue.
                if (Boolean.parseBoolean(venue.getString("approved"))) {

                    MosqueInfo mosque = new MosqueInfo();

                    mosque.setAddress(venue.getString("name"));
                    mosque.setDistance(venue.getString("dis")); // use
                    // 'dis'
                    // for
                    // distance
                    // from
                    // locations
                    mosque.setRating(venue.getString("rating"));
                    mosque.setId(venue.getString("id"));
                    mosque.setUrl(venue.getString("url"));
                    mosque.setEmail(venue.getString("email"));
                    mosque.setContact(venue.getString("contact"));

                    // Get image
                    JSONArray photos = venue.getJSONArray("photos");
                    // Only the first photo is used: the first "https" in its prefix becomes
                    // "http", and the suffix is appended.
                    if(photos.length() > 0)
                        mosque.setPhotoUrl((photos.getJSONObject(0).getString("prefix").replaceFirst("https", "http")) + photos.getJSONObject(0).getString("suffix"));

                    // reviews
                    List<PrayerEntry> entries = new ArrayList<>();
                    // The reviews array must exist, even if empty, and each entry needs user,
                    // text, updatedAt and id.
                    JSONArray reviews = venue.getJSONArray("reviews");
                    for (int j = 0; j < reviews.length(); j++) {
                        JSONObject reviewJson = reviews.getJSONObject(j);
                        PrayerEntry review = new PrayerEntry();
                        review.setUserId(reviewJson.getString("user"));
                        review.setText(reviewJson.getString("text"));
                        review.setUpdatedAt(reviewJson.getString("updatedAt"));
                        review.setReviewId(reviewJson.getString("id"));

                        entries.add(review);
                    }
                    mosque.setReviews(entries);

                    JSONObject location = venue.getJSONObject("location");

                    // Falls back to state when city is absent. The address below still calls
                    // getString for postalCode, state and country, so a missing one throws.
                    if (location.has("city")) {
                        mosque.setLocality(location.getString("city"));
                    } else {
                        mosque.setLocality(location.getString("state"));
                    }

                    String crossStreet = "";
                    if (location.has("crossStreet")) {
                        crossStreet = location.getString("crossStreet");
                    }
                    // Produces "address crossStreet, postalCode, state, city, country". optString
                    // leaves the city segment empty when city is absent, and an absent crossStreet
                    // leaves a space before the first comma.
                    mosque.setCity(location.getString("address") + " "
                            + crossStreet + ", "
                            + location.getString("postalCode") + ", "
                            + location.getString("state") + ", "
                            + location.optString("city") + ", "
                            + location.getString("country"));
                    mosque.setName(location.getString("latLngs"));

                    mosques.add(mosque);
                }
            }
        } catch (JSONException e) {
            // The error is only printed; the caller receives the list built so far.
            e.printStackTrace();
        }
        return mosques;

    }
}
