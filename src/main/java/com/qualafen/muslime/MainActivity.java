/*
 * Hosts the app's main screen: a toolbar, a navigation drawer, a banner ad and one container in
 * which feature fragments replace each other. Drawer taps and button handlers run location checks
 * (GPS, network, fine-location permission, a stored fix) before showFragment swaps in the qibla,
 * mosque, prayer-time or hotspot screen; home and quotes open without them. The activity listens
 * for network-provider fixes between onResume and onPause, keeps the latest one in its location
 * field and saves it as a "lat;lon" preference. The drawer header is filled from the signed-in
 * Firebase user or from a profile fetched from the backend. A user with no backend id gets one by
 * uploading the header photo and then registering.
 */
package com.qualafen.muslime;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseUser;
import com.qualafen.muslime.model.PrayerSettings;
import com.qualafen.muslime.fragment.HomeFragment;
import com.qualafen.muslime.hotspot.AddHotspotFragment;
import com.qualafen.muslime.location.LocationListFragment;
import com.qualafen.muslime.qibla.QiblaFragment;
import com.qualafen.muslime.prayertime.PrayerTimeFragment;
import com.qualafen.muslime.account.UserDetailsFragment;
import com.qualafen.muslime.quotes.QuoteTypeFragment;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.NetworkUtils;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements LocationListener {

    public final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Matched by the case label in onRequestPermissionsResult, so it must stay a constant
     * expression; both permission requests in this class use it.
     */
    private final int locationRequestCode = 1;
    SessionManager sessionManager;
    ApiClient apiClient;
    LocationManager locationManager;
    private CoordinatorLayout coordinatorLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * The last fix stored by updateLocation; it stays null until one has been stored.
     */
    private Location location;
    private AdView adView;
    private Toolbar toolbar;
    private ImageButton addHotSpotButton;

    /**
     * Builds a toggle that ties the drawer to the toolbar's navigation icon; the two strings
     * describe opening and closing for accessibility. onCreate keeps the returned toggle in
     * drawerToggle and registers it as a drawer listener.
     */
    private ActionBarDrawerToggle createDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar) {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }


    /**
     * The toggle sees each tap first, and handleNavigationItem acts only when the toggle does not
     * consume the item. The listener reads drawerToggle when a tap happens, so that field must be
     * set by then; onCreate assigns it right after this setup, before any tap can arrive.
     * Returning true lets the navigation view show the tapped item as selected.
     */
    private void setupNavigationDrawer(NavigationView navigationView, final DrawerLayout drawerLayout) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        if (!drawerToggle.onOptionsItemSelected(menuItem))
                            handleNavigationItem(menuItem, drawerLayout);
                        return true;
                    }
                });

    }

    /**
     * Creates the backend user record for the signed-in Firebase user and links the already
     * uploaded photo by its id. The display name is sent as firstName, while lastName and gender
     * are sent empty. If building the JSON fails, nothing is posted.
     */
    private void registerUserProfile(final String photoId) {
        try {
            JSONObject params = new JSONObject();
            params.put("firstName", sessionManager.getCurrentUser().getDisplayName());
            params.put("lastName", "");
            params.put("gender", "");
            params.put("uid", sessionManager.getCurrentUser().getUid());
            params.put("photo", photoId);
            apiClient.post("user/", params, new ApiClient.JsonObjectCallback() {
                @Override
                public void onResponse(JSONObject response, VolleyError error) {
                    // On a failed or empty response only a snackbar is shown and no profile or
                    // user id is stored, so a later header update starts over from the photo
                    // upload.
                    if (error != null || response == null) {
                        Snackbar.make(coordinatorLayout, getString(R.string.msg_error_register), Snackbar.LENGTH_SHORT).show();
                    } else {
                        try {
                            Log.d(TAG, "REGISTER USER PROFILE-ON COMPLETE;" + response.toString());
                            PrayerSettings settings = new PrayerSettings();
                            // The server user id goes through setUserId and the photo id through
                            // setPhotoId; code that reads this profile must use the same pairing.
                            settings.setUserId(response.getString("id"));
                            settings.setPhotoId(photoId);
                            sessionManager.setProfile(settings);
                            // The uid echoed by the server becomes PREF_USER_ID, the key that
                            // showUserProfile and onUserPhotoClicked use to look the record up
                            // again.
                            sessionManager.savePreference("PREF_USER_ID", response.getString("uid"));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when SessionManager holds a backend profile at the end; false tells
     * updateNavHeader to fall back to the Firebase photo and name. With no stored PREF_USER_ID,
     * the backend record is created instead: directly here when Firebase has no photo URL, or
     * after ImageDownloadTask has shown the photo. With an id stored, the record is fetched by uid
     * and saved as the profile.
     */
    private boolean showUserProfile(final ImageView imageView) {
        boolean success = false;
        final PrayerSettings settings = new PrayerSettings();
        String userId = sessionManager.getPreference("PREF_USER_ID", "");
        if (userId.equals("")) {
            if (sessionManager.getCurrentUser().getPhotoUrl() != null)
                return false; // the header photo is uploaded once ImageDownloadTask has shown it
            uploadUserPhoto(imageView);
        } else {
            // The stored uid is sent as a query parameter; a failed request or a null response
            // leaves the stored profile untouched.
            apiClient.get("user/findByUid?uid=" + userId, new ApiClient.StringCallback() {
                @Override
                public void onResponse(String response, VolleyError error) {
                    if (error == null && response != null) {

                        try {
                            JSONObject result = new JSONObject(response);
                            // A count above zero means a match, and only the first element of the
                            // user array is used. Its name is firstName, a space, then lastName,
                            // so "A" and "B" give "A B". With no match, the upload-and-register
                            // chain starts as it does for a new user.
                            if (result.optInt("count") > 0) {
                                JSONObject item = result.optJSONArray("user").getJSONObject(0);
                                settings.setUserId(item.getString("id"));
                                settings.setFullName(item.getString("firstName") + " " + item.getString("lastName"));
                                sessionManager.setProfile(settings);
                            } else {
                                uploadUserPhoto(imageView);

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // On malformed JSON the settings are still stored, holding only the
                            // fields that were set before the failure.
                            sessionManager.setProfile(settings);

                        }
                    }
                }
            });

            // success reflects the profile SessionManager holds when this line runs. That may be
            // one stored earlier rather than the result of the lookup just sent.
            if (sessionManager.getProfile() != null)
                success = true;

        }

        return success;
    }

    /**
     * Passes imageView to ApiClient.uploadImage with the "photo/Upload" path and the "User
     * Profile" label, then hands the returned photo id to registerUserProfile. Upload errors and
     * responses without an id end the chain with only a logged trace.
     */
    private void uploadUserPhoto(final ImageView imageView) {
        apiClient.uploadImage("photo/Upload", "User Profile", imageView, new ApiClient.StringCallback() {
            @Override
            public void onResponse(String response, VolleyError error) {
                if (error == null && response != null) {
                    try {
                        Log.d(TAG, "REGISTER USER PROFILE-ON COMPLETE;" + response);
                        String photoId = new JSONObject(response).getString("id");
                        registerUserProfile(photoId);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Tells whether resourceId belongs to the first checked top-level item; the loop stops at the
     * first checked item it meets. With nothing checked it returns false, so handleNavigationItem
     * handles the tap.
     */
    private boolean isNavItemChecked(int resourceId) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isChecked()) {
                return item.getItemId() == resourceId;
            }
        }
        return false;
    }

    /**
     * Requests one banner ad. When it loads, the ad is shown and the loading text removed; a
     * failed load changes nothing, so both views keep the visibility the layout gave them.
     */
    private void setupAds() {
        //Ads
        adView = (AdView) findViewById(R.id.adView);

        final TextView loadingText = (TextView) findViewById(R.id.text_loading_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);

            }
        });
        adView.loadAd(adRequest);


    }

    /**
     * Fills the first drawer header view with the user's picture and name and shows the logout
     * link; with no Firebase user the header stays as inflated. Two image views share the picture
     * slot: imagePicFireBase for the Firebase photo URL, and imagePicApi for the backend photo URL
     * loaded through Volley. Each branch shows one and hides the other.
     */
    private void updateNavHeader() {
        View navHeader = navigationView.getHeaderView(0);
        ImageView imagePicFireBase = (ImageView) navHeader.findViewById(R.id.image_user_pic_firebase);
        NetworkImageView imagePicApi = (NetworkImageView) navHeader.findViewById(R.id.image_user_pic_api);
        TextView usernameText = (TextView) navHeader.findViewById(R.id.text_username);
        FirebaseUser firebaseUser = sessionManager.getCurrentUser();

        if (firebaseUser != null) {
            boolean success = showUserProfile(imagePicFireBase);

            if (!success) {
                if (firebaseUser.getPhotoUrl() != null) {
                    imagePicApi.setVisibility(View.GONE);
                    imagePicFireBase.setVisibility(View.VISIBLE);
                    // The download runs off the main thread, and its displayBitmap step also
                    // uploads the photo while no PREF_USER_ID is stored.
                    new ImageDownloadTask(imagePicFireBase).execute(firebaseUser.getPhotoUrl().toString());
                }
                // Uses getEmail() when getDisplayName() is null.
                usernameText.setText((firebaseUser.getDisplayName() == null ? firebaseUser.getEmail() : firebaseUser.getDisplayName()));
                navHeader.findViewById(R.id.text_logout).setVisibility(View.VISIBLE);

            } else {
                PrayerSettings settings = sessionManager.getProfile();
                if (settings != null) {
                    // Volley's listener shows R.drawable.ic_image while loading and the system
                    // alert icon if the request fails.
                    ImageLoader imageLoader = apiClient.getImageLoader();
                    if (settings.getPhotoUrl() != null) {
                        imagePicApi.setVisibility(View.VISIBLE);
                        imagePicFireBase.setVisibility(View.GONE);
                        imageLoader.get(settings.getPhotoUrl(), ImageLoader.getImageListener(imagePicApi, R.drawable.ic_image, android.R.drawable.ic_dialog_alert));
                    }
                    usernameText.setText(settings.getFullName());
                    navHeader.findViewById(R.id.text_logout).setVisibility(View.VISIBLE);
                }
            }

        }
    }


    /**
     * Gates the location-based screens by checking, in order, the GPS provider, the network, the
     * fine-location permission and a stored fix. The first failure prompts the user and returns
     * false, so callers open nothing. A permission request is answered later in
     * onRequestPermissionsResult, which opens no screen, so the user must tap again.
     */
    private boolean ensureLocationReady() {
        boolean success = false;
        boolean connected = NetworkUtils.isNetworkAvailable(this);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsEnabled) {
            showSettingsDialog(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                    getString(R.string.msg_enabled_gps));
        } else if (!connected) {
            showSettingsDialog(Settings.ACTION_WIFI_SETTINGS, getString(R.string.msg_enabled_network));
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);

        } else {

            // The stored fix comes from onResume, from a granted permission result or from
            // onLocationChanged; until one of them has stored a fix, this branch shows an error.
            if (getLocation() == null) {
                Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_getting_location), Snackbar.LENGTH_LONG).show();
            } else success = true;
        }
        return success;
    }

    /**
     * Stores the fix, saves it as PREF_COORDINATE in "latitude;longitude" form, and asks
     * SessionManager for the locality of those coordinates. For example, latitude 1.5 and
     * longitude -2.25 are saved as "1.5;-2.25", because string concatenation formats doubles with
     * Double.toString. Callers must pass a non-null fix.
     */
    public void updateLocation(Location location) {

        this.location = location;
        SessionManager.getInstance(this).savePreference(
                "PREF_COORDINATE", "" + this.location.getLatitude() + ";" + this.location.getLongitude());
        SessionManager.getInstance(getApplicationContext()).getLocality(
                location.getLatitude(), location.getLongitude());
    }

    /**
     * Replaces the fragment that fills the main container and tags it with the simple name of its
     * class. The four animations are enter and exit, then pop-enter and pop-exit, which are used
     * when the back stack is popped.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = fragment.getClass().getSimpleName();
        // Keeps this fragment instance across configuration changes instead of recreating it.
        fragment.setRetainInstance(true);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                R.anim.slide_left_enter, R.anim.slide_right_exit);
        fragmentTransaction.replace(R.id.activity_main_container_frame_layout, fragment, fragmentTag);
        // HomeFragment never gets a back stack entry, even when addToBackStack is true; every
        // other fragment gets an entry named by its tag.
        if (addToBackStack && !(fragment instanceof HomeFragment))
            fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commit();

    }

    /**
     * Acts only when the tapped item is not the checked one; tapping the current screen just
     * closes the drawer. The back stack is cleared first, which puts a fresh HomeFragment in the
     * container, and the chosen screen then replaces it. Items with no case below leave home
     * showing.
     */
    public void handleNavigationItem(final MenuItem menuItem, DrawerLayout drawerLayout) {
        if (!isNavItemChecked(menuItem.getItemId())) {
            clearFragmentBackStack();
            switch (menuItem.getItemId()) {
                case R.id.nav_home:
                    showFragment(new HomeFragment(), false);
                    break;

                case R.id.nav_kaaba:
                    // These handlers ignore their View argument, so a throwaway View fills the
                    // parameter. They may still show a dialog or a snackbar instead of a screen,
                    // and the title below is set either way.
                    kaabaBtnClicked(new View(this));
                    break;
                case R.id.nav_quote:
                    quoteBtnClicked(new View(this));
                    break;
                case R.id.nav_mosque:
                    mosqueBtnClicked(new View(this));
                    break;
            }
            setTitle(menuItem.getTitle());
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Shows a two-button dialog: OK launches the system settings screen named by action, such as
     * ACTION_WIFI_SETTINGS, and Cancel only closes the dialog.
     */
    public void showSettingsDialog(final String action, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(action));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * First restores the defaults: title set, drawer indicator shown and add button visible. Then
     * isChild swaps the indicator for an up arrow whose tap acts like Back, and a false
     * isAddBtnEnable hides the add button.
     */
    public void setupToolbar(boolean isChild, String title, boolean isAddBtnEnable) {
        toolbar.setTitle(title);
        addHotSpotButton.setVisibility(View.VISIBLE);
        drawerToggle.setDrawerIndicatorEnabled(true);
        createDrawerToggle(drawerLayout, toolbar);
        if (isChild) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (!isAddBtnEnable)
            addHotSpotButton.setVisibility(View.GONE);
    }

    /**
     * Opens the add-hotspot screen only when every location check passes; the toolbar add button
     * calls this with a null view, which is not used.
     */
    public void addHotSpotBtnClicked(View view) {
        if (ensureLocationReady())
            showFragment(new AddHotspotFragment(), true);
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * Works like ensureLocationReady but skips the network check: the qibla screen needs GPS on,
     * the fine-location permission and a stored fix.
     */
    public void kaabaBtnClicked(View view) {
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled)
            showSettingsDialog(Settings.ACTION_LOCATION_SOURCE_SETTINGS, getString(R.string.msg_enabled_gps));
        else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    locationRequestCode);
        else if (getLocation() == null) {
            Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_getting_location), Snackbar.LENGTH_LONG).show();

        } else {
            showFragment(new QiblaFragment(), true);
        }
    }

    /**
     * Clears the check mark of every top-level drawer item, after which isNavItemChecked returns
     * false for any id.
     */
    public void uncheckNavItems() {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setChecked(false);
        }
    }

    /**
     * Opens LoginActivity on top of this one; unlike onLogoutBtnClicked, it neither signs out nor
     * finishes this activity.
     */
    public void loginBtnClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The loop bound getBackStackEntryCount() is read again on each pass while popBackStack() runs. A fresh HomeFragment is then
     * added to the container.
     */
    public void clearFragmentBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        Fragment frag = new HomeFragment();
        fragmentManager.beginTransaction().replace(R.id.activity_main_container_frame_layout, frag).commit();
    }

    /**
     * Runs the full location checks, then opens a place list; newInstance receives the mosque
     * title, the drawer id nav_mosque and the string "mosque".
     */
    public void mosqueBtnClicked(View view) {
        if (ensureLocationReady())
            showFragment(LocationListFragment.newInstance(getString(R.string.action_mosque), R.id.nav_mosque, "mosque"), true);
    }

    public Location getLocation() {
        return this.location;
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The default activity back handling, which can finish the activity, runs only when getBackStackEntryCount()
        // reports zero.
        if (fragmentManager.getBackStackEntryCount() == 0)
            super.onBackPressed();
        else
            fragmentManager.popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Services and singletons are fetched before any view setup, because updateNavHeader and
        // setupAds, called below, rely on sessionManager and apiClient.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        apiClient = ApiClient.getInstance(this);
        sessionManager = SessionManager.getInstance(getApplicationContext());
        setContentView(R.layout.activity_main);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_activity_coordinator_layout);
        toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        // The add button lives inside the toolbar view, so it is looked up there.
        addHotSpotButton = (ImageButton) toolbar.findViewById(R.id.btn_add);
        addHotSpotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHotSpotBtnClicked(null);
            }
        });
        // The toolbar must be installed as the action bar before getSupportActionBar is used, or
        // that call may return null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        navigationView = (NavigationView) findViewById(R.id.activity_main_drawer_item);
        // A null tint list makes the drawer show menu icons in their own colours instead of
        // tinted.
        navigationView.setItemIconTintList(null);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer_layout);
        setupNavigationDrawer(navigationView, drawerLayout);
        drawerToggle = createDrawerToggle(drawerLayout, toolbar);
        drawerLayout.addDrawerListener(drawerToggle);
        // updateNavHeader reads navigationView, so it has to follow the drawer setup.
        setupAds();
        updateNavHeader();
        HomeFragment fragment = new HomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation, the fragment manager restores the previous container fragment, so a
        // new HomeFragment is added only on a first launch.
        if (savedInstanceState == null)
            fragmentManager.beginTransaction().add(R.id.activity_main_container_frame_layout, fragment).commit();
    }

    /**
     * Fixes from the network-provider updates requested in onResume or onRequestPermissionsResult
     * arrive here; a null fix is ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            SessionManager.getInstance(getApplicationContext()).getLocality(
                    location.getLatitude(), location.getLongitude());
            updateLocation(location);
        }

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Signs out through SessionManager's auth object, finishes this activity and starts
     * LoginActivity, so Back from the login screen does not return here.
     */
    public void onLogoutBtnClicked(View view) {
        SessionManager.getInstance(MainActivity.this).getAuth().signOut();
        finish();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }

    /**
     * syncState aligns the drawer indicator with the restored open or closed state of the drawer
     * after onCreate has run.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Answers the request made by ensureLocationReady or kaabaBtnClicked. A grant with both
     * network and GPS on starts network-provider updates with a 60000 ms minimum interval and a
     * 1000 m minimum distance, then stores the last known fix. A denial or an empty result array
     * shows a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case locationRequestCode:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean internetConnected = NetworkUtils.isNetworkAvailable(MainActivity.this);
                    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (internetConnected && gpsEnabled) {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                // Any exception thrown by these calls is logged, and the remaining
                                // steps are skipped.
                                locationManager.requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER, 60000, 1000, MainActivity.this);
                                updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

                                SessionManager.getInstance(getApplicationContext()).getLocality(
                                        location.getLatitude(), location.getLongitude());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                } else
                    Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_permission_deny),
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                break;
        }
    }

    /**
     * Each time the screen returns, updates are requested again if the permission is held, pairing
     * with removeUpdates in onPause. The permission check comes first because
     * requestLocationUpdates throws SecurityException without it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        boolean accessLocationAllowed = ActivityCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;


        if (accessLocationAllowed) {

            try {

                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 60000, 1000, MainActivity.this);
                if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) == null)
                    return; // no fix yet: the stored location stays
                updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                SessionManager.getInstance(getApplicationContext()).getLocality(
                        location.getLatitude(), location.getLongitude());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Stops the updates requested in onResume or onRequestPermissionsResult, so no fixes arrive
     * while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Opens the user details screen from the header photo, but only for a signed-in Firebase user
     * who already has a PREF_USER_ID.
     */
    public void onUserPhotoClicked(View view) {
        String userId = sessionManager.getPreference("PREF_USER_ID", "");
        if (sessionManager.getCurrentUser() != null && userId != "") {
            // With no profile stored yet, it is fetched by uid first. The screen opens only when
            // the lookup finds a match or the JSON fails to parse; after a parse failure, the
            // profile holds only the fields set before it.
            if (sessionManager.getProfile() == null) {
                apiClient.get("user/findByUid?uid=" + userId, new ApiClient.StringCallback() {
                    @Override
                    public void onResponse(String response, VolleyError error) {
                        if (error == null && response != null) {
                            final PrayerSettings settings = new PrayerSettings();
                            try {
                                JSONObject result = new JSONObject(response);
                                if (result.optInt("count") > 0) {
                                    JSONObject item = result.optJSONArray("user").getJSONObject(0);
                                    JSONObject photo = item.optJSONObject("photo");
                                    if (photo != null) {
                                    // The photo URL joins prefix and suffix, so "p/" and "a.jpg"
                                    // give "p/a.jpg"; a user without a photo object keeps no photo
                                    // URL or id.
                                    settings.setPhotoUrl(photo.getString("prefix") + photo.getString("suffix"));
                                    settings.setPhotoId(photo.getString("id"));
                                    }
                                    settings.setUserId(item.getString("id"));
                                    settings.setFullName(item.getString("firstName") + " " + item.getString("lastName"));
                                    sessionManager.setProfile(settings);
                                    drawerLayout.closeDrawers();
                                    showFragment(new UserDetailsFragment(), true);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                sessionManager.setProfile(settings);
                                drawerLayout.closeDrawers();
                                showFragment(new UserDetailsFragment(), true);
                            }
                        }
                    }
                });
            } else {
                // With a profile already stored, the details screen is rebuilt on a cleared stack
                // unless it already fills the container, so repeated taps do not stack copies.
                drawerLayout.closeDrawers();
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_container_frame_layout);
                if (!(currentFragment instanceof UserDetailsFragment)) {
                    clearFragmentBackStack();
                    showFragment(new UserDetailsFragment(), true);
                }
            }
        }
    }

    /**
     * Prayer times need the full location checks, like the hotspot and mosque screens.
     */
    public void prayerTimeBtnClicked(View view) {
        if (ensureLocationReady()) {
            showFragment(new PrayerTimeFragment(), true);
        }
    }

    /**
     * Quotes need no location, so the screen opens without any checks.
     */
    public void quoteBtnClicked(View view) {
        showFragment(new QuoteTypeFragment(), true);

    }

    /**
     * OK opens a store page through the market: scheme. If no app handles that scheme,
     * startActivity throws ActivityNotFoundException, and the same page is opened over https
     * instead.
     */
    public void unlockBtnClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle(getString(R.string.msg_important))
                .setMessage(getString(R.string.msg_uninstall))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app.premium")));
                        } catch (ActivityNotFoundException ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app.premium")));
                        }

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread, so
     * the network read stays off the UI thread and imageView is touched only from the main thread.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public ImageDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            return downloadBitmap(urls);

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            displayBitmap(result);
        }

        /**
         * Only urls[0] is read. Any failure, network or decode, is logged and yields null;
         * BitmapFactory.decodeStream also returns null for data it cannot decode.
         */
        protected Bitmap downloadBitmap(String... urls) {
            Bitmap image = null;
            try {
                InputStream in = new URL(urls[0]).openStream();
                image = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return image;
        }

        /**
         * A null result clears the image. The photo upload that starts backend registration runs
         * only while no PREF_USER_ID is stored, so a registered user is not registered again.
         */
        protected void displayBitmap(Bitmap result) {

            imageView.setImageBitmap(result);
            if (sessionManager.getPreference("PREF_USER_ID", "").equals(""))
                uploadUserPhoto(imageView);

        }

    }
}
