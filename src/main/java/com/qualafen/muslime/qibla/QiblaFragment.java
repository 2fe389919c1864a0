package com.qualafen.muslime.qibla;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.free.R;

/**
 * Qibla page use GPS information to locate the direction of the Ka'abah from user current location and display it on a compass
 */
public class QiblaFragment extends Fragment implements SensorEventListener, LocationListener {

    /**
     * Kept as declared; nothing in this class reads it.
     */
    private final int instanceId = 1;

    private ImageView compassView;
    /**
     * Latest three-value reading of each sensor. Both arrays stay all zero until the first event
     * of that type arrives.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];

    /**
     * Set by the first reading of each sensor and cleared on teardown. Together they decide
     * whether the teardown blocks below run.
     */
    private boolean hasAccelerometerData = false;
    private boolean hasMagnetometerData = false;
    /**
     * Angle the image was last animated to, so the next animation starts where the previous one
     * ended.
     */
    private float lastAzimuth = 0f;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Location currentLocation, meccaLocation;

    /**
     * Calculate the bearing of Mecca location using the current location.
     * Return bearing in degree from North (0 <= bearing < 360)
     */
    protected double calculateBearing(double lat1, double lon1, double lat2, double lon2) {
        // Initial great-circle bearing from point 1 to point 2. Example: a start due south of the
        // target on the same longitude gives dLon = 0, x = 0 and y > 0, so atan2 returns 0°, due
        // north.
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double x = Math.cos(lat2) * Math.sin(dLon);
        double y = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        double bearing = Math.atan2(x, y);
        bearing = Math.toDegrees(bearing);
        // atan2 yields -180..180, so the result is shifted into 0..360. For example, -45 becomes
        // 315.
        return (bearing + 360) % 360;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kaaba, container, false);

        // Setup toolbar
        ((MainActivity) getContext()).setupToolbar(true, getString(R.string.title_qibla), false);
        ((MainActivity) getContext()).getNavigationView().setCheckedItem(R.id.nav_kaaba);

        compassView = (ImageView) rootView.findViewById(R.id.image_mapview);

        // Fixed target for the bearing. Only its latitude and longitude are read.
        meccaLocation = new Location("MECCA");
        meccaLocation.setLongitude(39.826206);
        meccaLocation.setLatitude(21.422487);

        // Creating a Sensor Manager for getting access to the magnetometer and accelerometer of the device
        sensorManager = (SensorManager) getActivity().getSystemService(android.content.Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        return rootView;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Serializes updates to the shared reading arrays and to lastAzimuth.
        synchronized (this) {
            // Getting sensor readings
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Copies values.length entries into a three-slot array.
                System.arraycopy(sensorEvent.values, 0, gravity, 0, sensorEvent.values.length);
                hasAccelerometerData = true;
            }

            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(sensorEvent.values, 0, geomagnetic, 0, sensorEvent.values.length);
                hasMagnetometerData = true;
            }

            // Forming rotation matrix using sensor readings
            float rotationMatrix[] = new float[9];
            // Built from whatever is stored, including zeros for a sensor that has not reported
            // yet. The second matrix is created only to satisfy the call and is discarded.
            boolean hasMatrix = SensorManager.getRotationMatrix(rotationMatrix, new float[9], gravity, geomagnetic);

            // currentLocation is read below without a null check. The listeners are registered
            // only when it was non-null.
            if (hasMatrix) {
                // Calculating the direction the phone is facing in radians
                float orientation[] = new float[3];
                // The azimuth comes out in radians, -π..π. It is converted to degrees and shifted
                // to 0..360, so -30° becomes 330°.
                SensorManager.getOrientation(rotationMatrix, orientation);

                // Converting the reading to degrees
                float azimuthInDegrees = ((float) Math.toDegrees(orientation[0]) + 360) % 360;

                // Bearing between current location and Mecca
                double meccaBearing = calculateBearing(
                        currentLocation.getLatitude(), currentLocation.getLongitude(), meccaLocation.getLatitude(), meccaLocation.getLongitude());

                // The azimuth value the image should be turned to
                azimuthInDegrees = (float) (azimuthInDegrees - meccaBearing);

                // Rotating the qibla image
                RotateAnimation rotateAnimation = new RotateAnimation(
                        lastAzimuth, -azimuthInDegrees, Animation.RELATIVE_TO_SELF, 0.485f, Animation.RELATIVE_TO_SELF, 0.625f);
                rotateAnimation.setDuration(50000);
                // Keeps the image at the end angle after the animation finishes instead of
                // snapping back.
                rotateAnimation.setFillAfter(true);

                compassView.startAnimation(rotateAnimation);
                // Example: facing 100° with a qibla bearing of 295° gives -195, so the image ends
                // at 195°.
                lastAzimuth = -azimuthInDegrees;
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Getting current location from MainActivity
        currentLocation = ((MainActivity) getContext()).getLocation();

        // Without a location no bearing can be computed, so the sensors stay unregistered and the
        // compass never turns.
        if (currentLocation != null) {
            // Register the accelerometer and magnetometer sensor to listen for changes
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        // Unregistered even before any reading has arrived, so leaving the page early stops them.
        sensorManager.unregisterListener(this);
        // Skipped when no reading arrived since registration. Resetting the flags makes the second
        // of these two teardown paths do nothing.
        if (hasAccelerometerData || hasMagnetometerData) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magnetometer);
            hasAccelerometerData = false;
            hasMagnetometerData = false;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Same teardown as above; whichever runs first clears the flags.
        if (hasAccelerometerData || hasMagnetometerData) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magnetometer);
            hasAccelerometerData = false;
            hasMagnetometerData = false;
        }

        super.onDestroy();
    }

}
