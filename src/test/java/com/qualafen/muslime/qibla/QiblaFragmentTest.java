/*
 * Drives the qibla compass through MainActivity in Robolectric, with shadow sensor and location
 * managers in place of hardware. Each test first registers an accelerometer and a magnetometer.
 * launch() then sets the GPS provider flag and a last-known network fix and brings the activity
 * up. The compass is reached either through the drawer's menu action or by clicking the drawer
 * entry found by its title. One test feeds sensor readings and compares the final rotation of the
 * map image's animation with a bearing computed separately; one checks that the fragment
 * unregisters its sensor listener on back; one walks the refusal path of GPS off, then permission
 * missing, then no fix.
 */
package com.qualafen.muslime.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.free.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class QiblaFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
    private final LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    /**
     * Sensors made by the shadow; the fragment can only find them after setUp adds them to the
     * shadow manager.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // Registered before any activity is built, so both sensors already exist when the compass
        // fragment registers with the manager.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
    }

    /**
     * gps sets whether the GPS provider reports enabled; fix becomes the last known location of
     * the network provider, not of GPS, and null leaves none; setup() then takes the activity
     * through create, start and resume.
     */
    private MainActivity launch(boolean gps, Location fix) {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Delivers one event only to listeners already registered on the shadow manager, so it does
     * nothing unless the compass fragment is showing and listening.
     */
    private void send(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void drawerQiblaTurnsCompassToMeccaFromTheFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(3.1390);
        fix.setLongitude(101.6869);
        MainActivity activity = launch(true, fix);
        // Same path as tapping the drawer's qibla item; the idle that follows runs the posted
        // fragment work so the fragment is attached and listening before any reading is sent.
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_kaaba, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Phone flat, its top pointing east (magnetic north on its left): azimuth 90.
        send(accelerometer, 0f, 0f, 9.81f);
        send(magnetometer, -20f, 0f, -40f);

        // Initial great-circle bearing from the fix to the target coordinates, atan2(sin Δλ·cos
        // φ2, cos φ1·sin φ2 − sin φ1·cos φ2·cos Δλ), in degrees from north in the range −180 to
        // 180; here Δλ is about −61.86° and the bearing comes out near −67.5°, west of north.
        double lat1 = Math.toRadians(3.1390), lat2 = Math.toRadians(21.4225);
        double dLon = Math.toRadians(39.8262 - 101.6869);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        // Subtracts the 90° azimuth so the angle is measured from the phone's top; adding 360
        // first keeps the operand positive because Java's % keeps the sign of the dividend, e.g.
        // −67.5 + 360 − 90 = 202.5.
        double expected = (bearing + 360 - 90) % 360;

        // The fragment is expected to have put its turn animation on the map image; if none is
        // set, the calls below throw and the test fails.
        Animation turn = activity.findViewById(R.id.image_mapview).getAnimation();
        Transformation end = new Transformation();
        // getTransformation needs an initialized animation; the 1×1 sizes only place the pivot,
        // which changes the matrix translation and not the angle read below.
        turn.initialize(1, 1, 1, 1);
        turn.setStartTime(0);
        // A start of 0 and a time far past any duration clamp the animation to its final state, so
        // end holds the resting rotation.
        turn.getTransformation(Long.MAX_VALUE / 2, end);
        // For a rotation by θ about any pivot, m[0] is cos θ and m[3] is sin θ, so atan2 recovers
        // θ, which is then normalized to 0–360 like expected.
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // The 0.5° tolerance works here because the expected value, about 202.5, lies far from the
        // wrap at 0/360, where a tiny error would flip the result by nearly 360.
        assertEquals(expected, (Math.toDegrees(Math.atan2(m[3], m[0])) + 360) % 360, 0.5);
    }

    @Test
    public void leavingBeforeAnyReadingStopsTheSensors() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A blank Location at latitude and longitude 0 is enough, since this test only needs a
        // non-null fix for the compass to open.
        MainActivity activity = launch(true, new Location(LocationManager.NETWORK_PROVIDER));
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_kaaba, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment in the main container is itself the sensor listener, so it is the object
        // the shadow's listener check looks for.
        SensorEventListener qibla = (SensorEventListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_container_frame_layout);
        assertTrue(shadowOf(sensors).hasListener(qibla));
        // No reading has been sent, so this shows that unregistering does not wait on the fragment
        // having received a first event.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(sensors).hasListener(qibla));
    }

    @Test
    public void gpsOffNoPermissionOrNoFixKeepTheCompassShut() {
        // No permission is granted and there is no last-known fix, so each refusal appears in turn
        // as the condition before it is lifted.
        MainActivity activity = launch(false, null);
        View decor = activity.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        // Finds the drawer entry by its visible title text; found.get(0) throws if no view shows
        // that text.
        decor.findViewsWithText(found, activity.getString(R.string.title_qibla), View.FIND_VIEWS_WITH_TEXT);
        View qibla = found.get(0);
        qibla.performClick();
        // With GPS off, the click ends at an alert whose message is the enable-GPS text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_enabled_gps),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        // GPS is now on but permission is still missing, so the click requests a permission with
        // request code 1.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        qibla.performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Both conditions are now met, but launch passed a null fix. After the looper runs, a
        // snackbar shows the location error, found through the decor view because Snackbar places
        // its view inside the window's hierarchy.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        qibla.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = decor.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_getting_location), snackbar.getText().toString());
    }
}
