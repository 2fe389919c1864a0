/*
 * Holds session state for the process: the Firebase auth handle, string preferences in a private
 * SharedPreferences file, and a PrayerSettings profile. getInstance builds one shared manager from
 * the application context, so callers may pass any context. getLocality reverse-geocodes
 * coordinates, stores the locality under PREF_LOCATION and reads it back through getPreference.
 */
package com.qualafen.muslime.controller.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.qualafen.muslime.model.PrayerSettings;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SessionManager {
    public static String TAG = SessionManager.class.getSimpleName();
    private static SessionManager instance = null;
    private FirebaseAuth auth;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SessionManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        auth = FirebaseAuth.getInstance();
        preferences = this.context.getSharedPreferences("com.qualafen.muslime.PREFERENCES_FILE_KEY", Context.MODE_PRIVATE);
        // One editor is created here and reused by every savePreference call.
        editor = preferences.edit();
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null)
            instance = new SessionManager(context);

        return instance;
    }

    public FirebaseAuth getAuth() {
        return auth;
    }

    /**
     * If geocoding throws IOException, nothing is saved. The value last stored under PREF_LOCATION
     * is then returned, or "Not Set" if nothing was ever stored.
     */
    public String getLocality(Double latitude, Double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String locality = "Not Set";
        try {

            Log.d(TAG, locality);
            // Asks for at most one match, so only the first address is read.
            List<Address> addresses = geocoder.getFromLocation(latitude,
                    longitude, 1);
            if (addresses.size() > 0) {
                locality = addresses.get(0).getLocality();
            }else{
                locality = "Not Set";
            }
            savePreference("PREF_LOCATION", locality);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return getPreference("PREF_LOCATION", locality);
    }


    /**
     * Static, so one profile is shared by every instance. It is held only in memory and is not
     * written to preferences.
     */
    private static PrayerSettings profile;

    public void setProfile(PrayerSettings newProfile) {
        this.profile = newProfile;
        Log.d("##MUSLIME","Profile Updated");
    }

    public void savePreference(String key, String value) {
        editor.putString(key, value);
        // commit writes to storage synchronously, so the value is persisted by the time this
        // returns.
        editor.commit();
    }


    /**
     * Reads the current user from FirebaseAuth on each call and returns null when nobody is signed
     * in.
     */
    public FirebaseUser getCurrentUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            user.getDisplayName();
            user.getEmail();
            user.getPhotoUrl();
        } else {
            user = null;
        }
        return user;
    }

    /**
     * Returns defVal when the key has never been stored.
     */
    public String getPreference(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    public PrayerSettings getProfile() {
        return this.profile;
    }
}
