/*
 * Robolectric tests of MainActivity's premium unlock and its location handling. The first test
 * drives the unlock dialog and checks which view intent is started. The second reports permission
 * results and feeds fixes, then reads the coordinate and locality that the activity saves through
 * SessionManager. setUp resets the app's singletons first, so each test starts with empty
 * preferences and no signed-in user. ShadowKnownGeocoder replaces the geocoder so that each fix
 * maps to a locality that can be predicted.
 */
package com.qualafen.muslime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * Builds a network-provider fix that carries only latitude and longitude.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** Robolectric's geocoder keeps its results per instance; the app makes a new one each call. */
    @Implements(Geocoder.class)
    public static class ShadowKnownGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Town" + (int) lat);
            return Collections.singletonList(address);
        }
    }

    /**
     * A missing preference concatenates as null, so "null null" means neither value is stored; the
     * coordinate is kept as latitude;longitude.
     */
    private String stored() {
        SessionManager session = SessionManager.getInstance(app);
        return session.getPreference("PREF_COORDINATE", null) + " " + session.getPreference("PREF_LOCATION", null);
    }

    /**
     * Clicks the first view whose text contains the label, checks the dialog's message, and
     * confirms the dialog. It then idles the looper so that the start request runs.
     * getNextStartedActivity() consumes the intent it returns, so each call sees only the newest
     * start.
     */
    private Intent unlock(MainActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Unlock Premium", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_uninstall),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void unlockOpensTheStoreOrElseTheWebPage() {
        // With this set, starting an intent that nothing resolves throws, so only intents that a
        // registered activity answers can be started.
        shadowOf(app).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app.premium"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app.premium"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.app";
        // Both URIs resolve at first, and the store URI is the one chosen.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, info);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(store.getData(), unlock(activity).getData());

        // Once the store URI no longer resolves, the same button falls back to the web page.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(store, "store.app");
        assertEquals(web.getData(), unlock(activity).getData());
    }

    @Test
    @Config(shadows = ShadowKnownGeocoder.class)
    public void permissionResumeAndUpdatesStoreCoordinateAndLocality() {
        // A fix exists before the activity starts, but nothing is stored because no permission has
        // been granted yet.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(3.139, 101.6869));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("null null", stored());

        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 1 with a denial must show the deny message in a snackbar; the looper is
        // idled so the snackbar is shown before it is looked up.
        activity.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_permission_deny), snackbar.getText().toString());

        // Granted in the shadow as well as in the result, so that any permission check the
        // activity makes also passes.
        shadowOf(app).grantPermissions(fine);
        activity.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        // No idle is needed here: the last known fix is saved within the permission callback
        // itself.
        assertEquals("3.139;101.6869 Town3", stored());

        // simulateLocation() delivers only to registered listeners, so this shows that updates
        // were requested after the grant.
        shadowOf(manager).simulateLocation(at(21.4225, 39.8262));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21.4225;39.8262 Town21", stored());

        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(24.47, 39.61));
        // A pause and resume picks up the newer last known fix without any update being delivered.
        controller.pause().resume();
        assertEquals("24.47;39.61 Town24", stored());

        // Paused, the activity gets no updates.
        controller.pause();
        shadowOf(manager).simulateLocation(at(1.5, 2.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("24.47;39.61 Town24", stored());
    }
}
