/*
 * Drives AddHotspotFragment inside MainActivity from start to finish. Map taps and place search
 * fill the form through answered activity results, and photos come from the camera or the gallery.
 * A post is checked both in the UI and in the server's stored data. Geocoder lookups return the
 * address set in setUp for any coordinates, and a location fix is supplied so the map starts
 * centred on it. The second test opens the fragment under a broken base URL, so its post fails,
 * and also covers validation, the permission prompt and the signed-out dialog.
 */
package com.qualafen.muslime.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.qualafen.muslime.LoginActivity;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.PrayerSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** Adding a hotspot from MainActivity's toolbar button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddHotspotTest.Geo.class)
public class AddHotspotTest {
    /** ShadowGeocoder keeps its results per instance, and the app makes a new Geocoder per lookup. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Returned unchanged for every lookup, whatever the coordinates or max; setUp sets it
         * before each test.
         */
        static List<Address> results;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return results;
        }
    }

    /**
     * Both are set by open(), and every helper below reads them, so open() must run first.
     */
    private MainActivity activity;
    private AddHotspotFragment fragment;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // The device fix; addsAHotspot expects the map camera centred on its longitude, 101.6869.
        TestSupport.giveFix(3.1390, 101.6869);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Jalan Ujian");
        address.setAddressLine(1, "Lorong Dua");
        address.setAdminArea("Selangor");
        address.setPostalCode("50450");
        address.setLocality("Kuala Lumpur");
        // The form is expected to show both address lines, then locality, admin area and postcode,
        // with locality before admin area.
        Geo.results = Collections.singletonList(address);
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toolbar's add button shows the fragment, which is then looked up by tag; any other
        // tag would leave fragment null.
        activity.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor(() -> true);
        fragment = (AddHotspotFragment) activity.getSupportFragmentManager().findFragmentByTag("AddHotspotFragment");
    }

    private TextView view(int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * The name and coordinates are what the tests check. The address fields shown afterwards match
     * Geo.results, not this address extra.
     */
    private static Intent place(String name, double lat, double lng) {
        return new Intent().putExtra("name", name).putExtra("address", "-")
                .putExtra("latitude", lat).putExtra("longitude", lng);
    }

    /** Checks the activity started for a result and answers it with RESULT_OK and data. */
    private Intent answer(String action, Intent data) {
        // Fails if nothing was started for a result. The started intent is returned so a caller
        // can inspect it, as the chooser check does.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        TestSupport.waitFor(() -> true);
        return started;
    }

    /** A Firebase user whose stored profile is the server's user u1. */
    private void signIn() {
        // Leaves a current signed-in user, and the stored profile gives posts the user id u1,
        // which addsAHotspot later finds on the stored photo.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("hotspot@example.com", "secret1");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("hotspot@example.com", "secret1");
        PrayerSettings profile = new PrayerSettings();
        profile.setUserId("u1");
        SessionManager.getInstance(activity).setProfile(profile);
    }

    private static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(TestSupport.server().baseUrl() + path).openStream()) {
            // The \A delimiter makes next() return the whole body as one token, parsed as a single
            // JSON object.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void addsAHotspot() throws Exception {
        open();
        GoogleMap map = ((MapView) fragment.getView().findViewById(R.id.mapview_hotspot)).map;
        // The camera starts on the fix from setUp.
        assertEquals(101.6869, map.camera.target.longitude, 1e-9);

        // A map tap opens the place picker. Its answer fills the address fields from the geocoder
        // and adds a marker titled with the picked name, last in map.markers.
        map.clickListener.onMapClick(new LatLng(3.15, 101.70));
        answer("com.google.android.gms.location.places.PICK_PLACE", place("Picked", 3.15, 101.70));
        // Entries 2 to 6 of the fragment's visible texts are the address fields.
        assertEquals(Arrays.asList("1 Jalan Ujian", "Lorong Dua", "Kuala Lumpur", "Selangor", "50450"),
                TestSupport.texts(fragment.getView()).subList(2, 7));
        assertEquals("Picked", map.markers.get(map.markers.size() - 1).title);

        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar);
        // Expanding search opens autocomplete, and the answered place moves the camera to 101.71.
        // These later coordinates are the ones the post uses, as the server query below shows.
        toolbar.getMenu().findItem(R.id.menu_search).expandActionView();
        answer("com.google.android.gms.location.places.AUTOCOMPLETE", place("Searched", 3.16, 101.71));
        assertEquals(101.71, map.camera.target.longitude, 1e-9);
        assertEquals("Searched", map.markers.get(map.markers.size() - 1).title);

        // With the permission already granted, the image tap shows the source dialog directly, and
        // item 0 is the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageView image = fragment.getView().findViewById(R.id.btn_upload_image);
        image.performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 0, 0);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        answer(MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
        // The very Bitmap from the data extra is displayed.
        assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());

        view(R.id.name_text_input).setText("Masjid Ujian");
        signIn();
        // A postcode that is not a number: the failure toast, no crash.
        view(R.id.postcode_text_input).setText("5045O");
        // The postcode holds a capital O, so it is not numeric, and the post ends in the failure
        // toast.
        fragment.getView().findViewById(R.id.add_button).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_fail_post), ShadowToast.getTextOfLatestToast());
        view(R.id.postcode_text_input).setText("50450");
        fragment.getView().findViewById(R.id.add_button).performClick();
        // The success dialog is recognised as one newer than the source dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != choose);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_success_post),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // OK on the success dialog closes the fragment, leaving the back stack empty.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The query uses the searched place at lng 101.71, lat 3.16 within distance 1, and the
        // first venue found must be the new one.
        JSONObject venue = get("venue/findNearBy?lng=101.71&lat=3.16&cat=Mosque&maxDis=1")
                .getJSONArray("venues").getJSONObject(0);
        assertEquals("Masjid Ujian", venue.getString("name"));
        assertEquals("1 Jalan Ujian", venue.getJSONObject("location").getString("address"));
        // Coordinates are stored longitude first: index 0 is 101.71 and index 1 is 3.16.
        JSONArray lngLat = get("coordinate/" + venue.getJSONObject("location").getString("latLngs"))
                .getJSONArray("coordinates");
        assertEquals(101.71, lngLat.getDouble(0), 1e-9);
        assertEquals(3.16, lngLat.getDouble(1), 1e-9);
        JSONObject stored = venue.getJSONArray("photos").getJSONObject(0);
        assertEquals("u1", stored.getString("userId"));
        // Reading at least one byte from prefix plus suffix shows the uploaded photo is stored and
        // served.
        try (InputStream in = new URL(stored.getString("prefix") + stored.getString("suffix")).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void validatesAsksAndReportsFailures() throws Exception {
        // The launcher activity, left for MainActivity, sets up the Facebook SDK whose context
        // the login prompt uses.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop();
        String base = System.getProperty("muslime.base.url");
        // The broken URL is in place only while open() runs, yet the first post below still fails
        // after the property is restored.
        System.setProperty("muslime.base.url", base + "missing/");
        try {
            open();
        } finally {
            System.setProperty("muslime.base.url", base);
        }
        TextInputLayout nameLayout = fragment.getView().findViewById(R.id.name_text_layout);
        TextInputLayout addressLayout = fragment.getView().findViewById(R.id.address_text_layout);
        View add = fragment.getView().findViewById(R.id.add_button);
        // With both fields empty only the name is flagged; the address error appears once a name
        // is given.
        add.performClick();
        assertEquals(activity.getString(R.string.error_required_field), nameLayout.getError());
        assertNull(addressLayout.getError());
        view(R.id.name_text_input).setText("Masjid Ujian");
        add.performClick();
        assertEquals(activity.getString(R.string.error_required_field), addressLayout.getError());

        // Without storage permission it is asked for; with it, a gallery pick shows.
        ImageView image = fragment.getView().findViewById(R.id.btn_upload_image);
        // Kept to prove later that the picked image replaced the initial drawable.
        Bitmap placeholder = ((BitmapDrawable) image.getDrawable()).getBitmap();
        image.performClick();
        // Without the permission, the tap requests READ_EXTERNAL_STORAGE instead of showing the
        // dialog.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        image.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Item 1 opens a chooser wrapping ACTION_GET_CONTENT, and the resolver serves a real 6x6
        // PNG for the returned Uri so the fragment can decode it.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        Intent chooser = answer(Intent.ACTION_CHOOSER, new Intent().setData(uri));
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(shown != null && shown != placeholder);

        // Signed in, an address typed without a place picked: no coordinates to post.
        view(R.id.address_text_input).setText("1 Jalan Ujian");
        signIn();
        add.performClick();
        // Typed address text alone is rejected: without picked coordinates the address field gets
        // the pick-a-place error.
        assertEquals(activity.getString(R.string.error_pick_place), addressLayout.getError());

        // With a picked place the first post fails: the failure toast.
        ((MapView) fragment.getView().findViewById(R.id.mapview_hotspot)).map.clickListener.onMapClick(new LatLng(3.15, 101.70));
        answer("com.google.android.gms.location.places.PICK_PLACE", place("Picked", 3.15, 101.70));
        add.performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_fail_post), ShadowToast.getTextOfLatestToast());

        // Signed out: the login-required dialog, whose OK opens LoginActivity.
        FirebaseAuth.getInstance().signOut();
        add.performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_login_required),
                ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        // Earlier starts are cleared, so the next started activity is the one that OK opens.
        shadowOf(activity).clearNextStartedActivities();
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
