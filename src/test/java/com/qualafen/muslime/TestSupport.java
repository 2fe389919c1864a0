/*
 * Holds the helpers that the tests and the start command share. server() starts one local server
 * per JVM and publishes its base URL as the system property muslime.base.url, which the tests use
 * to call the server directly. resetSingletons() must run before each test builds an activity, so
 * that the app's singletons bind to the current test's Application. waitFor() and texts() let the
 * tests wait on asynchronous answers and read what is on screen.
 */
package com.qualafen.muslime;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.data.MuslimeDbHelper;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.fragment.HomeFragment;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStandIn;

/** Shared by the tests and the start command: the web service stand-in and looper helpers. */
public final class TestSupport {
    /**
     * Lives for the whole JVM, so every test and the start command share one server; the
     * synchronized server() makes sure it is created only once.
     */
    private static WebServiceStandIn server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app's base URL setting at it. */
    public static synchronized WebServiceStandIn server() {
        if (server == null) {
            server = WebServiceStandIn.start();
            // The tests append relative paths such as user/findByUid to this value, so it ends
            // with a slash.
            System.setProperty("muslime.base.url", server.baseUrl());
        }
        return server;
    }

    /**
     * Robolectric keeps static state between tests, and the app's singletons keep the Application
     * of the test that made them: drop them, sign out and empty the cached prayer times.
     */
    public static void resetSingletons() {
        // Ensures the server and its base URL exist before any singleton is rebuilt below.
        server();
        try {
            // Answers to earlier tests' requests must not reach this test's singletons.
            Field client = ApiClient.class.getDeclaredField("instance");
            client.setAccessible(true);
            if (client.get(null) != null) {
                ((ApiClient) client.get(null)).getRequestQueue().cancelAll(request -> true);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Nulling these static fields makes the next getInstance() build a new object from the
        // current Application.
        clear(ApiClient.class, "instance");
        clear(SessionManager.class, "instance");
        clear(SessionManager.class, "profile");
        clear(MuslimeDbHelper.class, "instance");
        // Reopens the database for this test right away, rather than leaving it to the first
        // caller.
        MuslimeDbHelper.getInstance(RuntimeEnvironment.getApplication()).open();
        try {
            // Earlier tests' activities never stopped: drop their sign-in listeners.
            Field listeners = FirebaseAuth.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(FirebaseAuth.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        FirebaseAuth.getInstance().signOut();
        HomeFragment.newInstance().getPrayerTimes().clear();
    }

    /**
     * A renamed or missing field fails the test with an AssertionError instead of silently leaving
     * state behind.
     */
    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Location permission granted, GPS on and a network fix at the given point. */
    public static void giveFix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Runs the main looper until the condition holds (Volley answers from its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Allows ten seconds in all. The looper is idled before each check so that callbacks
        // posted from Volley threads can run, and the condition is checked before the deadline, so
        // it always gets at least one try.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // A short pause between rounds lets network threads progress without spinning the
                // CPU.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * An invisible or gone view hides its whole subtree, even visible children, and empty texts
     * are skipped; children are visited depth first in index order.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
