/*
 * Robolectric tests of MainActivity's drawer, its first-start registration, and the profile
 * details screen. They run against the local server whose base URL is in the system property
 * muslime.base.url. Accounts are created through FirebaseAuth before the activity is built, and
 * the tests then wait with TestSupport.waitFor(), because the server's answers arrive on Volley
 * threads. Several tests read the server directly over HTTP to check what the app sent. Others
 * swap the client's base URL or the stored profile to force the failure paths.
 */
package com.qualafen.muslime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.qualafen.muslime.LoginActivity;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.fragment.HomeFragment;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.location.LocationListFragment;
import com.qualafen.muslime.model.PrayerSettings;
import com.qualafen.muslime.qibla.QiblaFragment;
import com.qualafen.muslime.quotes.QuoteTypeFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SessionManager session;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        session = SessionManager.getInstance(app);
    }

    /**
     * Returns the first touchable view whose subtree holds a text exactly equal to the given one,
     * and throws an AssertionError naming the text when none does.
     */
    private static View touchable(View root, String text) {
        for (View v : root.getTouchables()) {
            if (TestSupport.texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Idles first so that pending fragment transactions commit before the container is read.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_container_frame_layout);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the whole response with a plain URL connection, outside the app's request queue.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the first entry of the user array that findByUid answers with; it throws if the
     * array is empty.
     */
    private static JSONObject serverUser(String uid) throws Exception {
        String url = System.getProperty("muslime.base.url") + "user/findByUid?uid=" + uid;
        return new JSONObject(new String(read(url), StandardCharsets.UTF_8)).getJSONArray("user").getJSONObject(0);
    }

    /** Signs a new email account in, starts MainActivity and waits for its first-start registration. */
    private MainActivity registered(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> !session.getPreference("PREF_USER_ID", "").isEmpty());
        return activity;
    }

    @Test
    public void drawerItemsOpenTheirScreensAndSignInOpensLogin() {
        // A fix is given so that the Qibla and Mosque checks pass and their screens open.
        TestSupport.giveFix(3.1390, 101.6869);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View drawer = activity.getNavigationView();

        touchable(drawer, "Qibla").performClick();
        assertTrue(shown(activity) instanceof QiblaFragment);
        touchable(drawer, "Quotes").performClick();
        assertTrue(shown(activity) instanceof QuoteTypeFragment);
        touchable(drawer, "Mosque").performClick();
        assertTrue(shown(activity) instanceof LocationListFragment);
        touchable(drawer, "Home").performClick();
        assertTrue(shown(activity) instanceof HomeFragment);

        View header = activity.getNavigationView().getHeaderView(0);
        // With nobody signed in, the header shows the sign-in text, and tapping it starts
        // LoginActivity.
        assertEquals("Sign in", text(header, R.id.text_username));
        header.findViewById(R.id.text_username).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartRegistersTheUserAndLogoutSignsOut() throws Exception {
        MainActivity activity = registered("profile.sara@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        View header = activity.getNavigationView().getHeaderView(0);
        assertEquals("profile.sara@example.com", text(header, R.id.text_username));

        // The stored user id is the account's uid, and the server's record carries the same user
        // and photo ids that the session profile holds.
        assertEquals(uid, session.getPreference("PREF_USER_ID", ""));
        String url = System.getProperty("muslime.base.url") + "user/findByUid?uid=" + uid;
        try (InputStream in = new URL(url).openStream()) {
            JSONObject user = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("user").getJSONObject(0);
            assertEquals(user.getString("id"), session.getProfile().getUserId());
            JSONObject photo = user.getJSONObject("photo");
            assertEquals(photo.getString("id"), session.getProfile().getPhotoId());
            assertEquals("user_profile.jpg", photo.getString("filename"));
        }

        // Logout must sign out, finish the activity and start LoginActivity.
        header.findViewById(R.id.text_logout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartShowsTheProfileFoundByUid() {
        // Seeds the id of a user already on the server, so this start looks up that user instead
        // of registering a new one.
        session.savePreference("PREF_USER_ID", "seed-uid-1");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("profile.aisyah@example.com", "secret1");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first start shows the account email until the lookup answers.
        assertEquals("profile.aisyah@example.com",
                text(first.getNavigationView().getHeaderView(0), R.id.text_username));
        TestSupport.waitFor(() -> session.getProfile() != null);

        // Once the profile is stored, a new activity shows the server's first and last name
        // instead of the email.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Aisyah Rahman", text(later.getNavigationView().getHeaderView(0), R.id.text_username));
    }

    @Test
    public void userDetailsAreSavedWithANewPhoto() {
        // Registration gives the profile its user id, which must survive the update below.
        MainActivity activity = registered("profile.ali@example.com");
        String userId = session.getProfile().getUserId();
        View photo = activity.findViewById(R.id.image_user_pic_firebase);
        photo.performClick();
        View details = shown(activity).getView();
        assertEquals("profile.ali@example.com", text(details, R.id.edit_email));
        assertEquals("Male", text(details, R.id.edit_gender));
        ((TextView) details.findViewById(R.id.edit_first_name)).setText("Ali");
        ((TextView) details.findViewById(R.id.edit_last_name)).setText("Hassan");

        details.findViewById(R.id.text_input_gender).performClick();
        ListView genders = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Item 1 of the gender popup is Female.
        genders.performItemClick(null, 1, 1);
        assertEquals("Female", text(details, R.id.edit_gender));

        // Without storage permission the button only asks for it.
        details.findViewById(R.id.button_change_image).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        details.findViewById(R.id.button_change_image).performClick();
        ListView options = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Select Photo", options.getAdapter().getItem(1));
        // Item 0 starts the camera, and the test checks that it sends an image-capture intent.
        options.performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Result code -1 is RESULT_OK, and the bitmap travels in the data extra as a camera
        // thumbnail would.
        shadowOf(activity).receiveResult(camera, -1, new Intent().putExtra("data", picture));

        details.findViewById(R.id.button_confirm).performClick();
        // The success toast appears only after the server answers, so the test waits for it.
        TestSupport.waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof HomeFragment);
        PrayerSettings profile = session.getProfile();
        assertEquals(userId, profile.getUserId());
        // The stored photo URL now ends with the uploaded file's name on the server.
        assertTrue(profile.getPhotoUrl().endsWith("/ali.jpg"));

        // The header photo opens the details again, filled from the updated profile.
        photo.performClick();
        details = shown(activity).getView();
        assertEquals("Ali", text(details, R.id.edit_first_name));
        assertEquals("Hassan", text(details, R.id.edit_last_name));
        assertEquals("Female", text(details, R.id.edit_gender));

        // A later start shows the stored name and photo in the header.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Ali Hassan", text(later.getNavigationView().getHeaderView(0), R.id.text_username));
        assertEquals(View.VISIBLE, later.findViewById(R.id.image_user_pic_api).getVisibility());
    }

    @Test
    public void failedUpdateShowsTheFailureToastAndKeepsTheProfile() {
        MainActivity activity = registered("profile.omar@example.com");
        // The stored profile names a user the server does not have.
        PrayerSettings stale = new PrayerSettings();
        stale.setUserId("missing");
        // The profile names a user id that the server does not know, so confirming makes the
        // update fail.
        session.setProfile(stale);
        activity.findViewById(R.id.image_user_pic_firebase).performClick();
        shown(activity).getView().findViewById(R.id.button_confirm).performClick();
        TestSupport.waitFor(() -> "Could not update your profile.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof HomeFragment);
        // After the failure the same profile object is still stored, not replaced.
        assertEquals(stale, session.getProfile());
    }

    @Test
    public void homeStaysOneFragmentAfterRecreationAndFailedDrawerChecks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity must not add a second home fragment on top of the restored one.
        controller.recreate();
        MainActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // Without a location fix both checks fail and the drawer goes back home.
        touchable(activity.getNavigationView(), "Mosque").performClick();
        touchable(activity.getNavigationView(), "Qibla").performClick();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void firstStartRegistersTheDownloadedAccountPhoto() throws Exception {
        // Builds an account through a private constructor and installs it as the current user, so
        // that its photo URI points at the local server.
        Constructor<FirebaseUser> account = FirebaseUser.class.getDeclaredConstructor(String.class, Uri.class, String.class);
        account.setAccessible(true);
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        // The account's photo is the seed's 8x8 picture; the header's placeholder is 16x16.
        String picture = System.getProperty("muslime.base.url") + "photo/p1/aisyah.png";
        current.set(FirebaseAuth.getInstance(), account.newInstance("Zaid", Uri.parse(picture), null));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Registration downloads the account photo and uploads it, and this wait covers both
        // steps.
        TestSupport.waitFor(() -> !session.getPreference("PREF_USER_ID", "").isEmpty());

        // The photo's URL is rebuilt from the prefix and suffix that the server stores.
        JSONObject photo = serverUser(FirebaseAuth.getInstance().getCurrentUser().getUid()).getJSONObject("photo");
        byte[] uploaded = read(photo.getString("prefix") + photo.getString("suffix"));
        assertEquals(8, ImageIO.read(new ByteArrayInputStream(uploaded)).getWidth());
    }

    @Test
    public void aServerUserWithoutPhotoOpensTheDetails() throws Exception {
        // Creates a user with no photo directly on the server, so the app's lookup finds a record
        // without one.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("muslime.base.url") + "user/").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("{uid:'nophoto-uid',firstName:'Yusuf',lastName:'Ali',gender:''}".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and waits for the server's answer before the
        // app starts.
        post.getInputStream().close();
        session.savePreference("PREF_USER_ID", "nophoto-uid");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("profile.yusuf@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> session.getProfile() != null);
        // As when the photo is tapped before the header's lookup answered.
        session.setProfile(null);
        activity.findViewById(R.id.image_user_pic_firebase).performClick();
        // The details screen opens only after a lookup answers, so the test waits for it.
        TestSupport.waitFor(() -> shown(activity) instanceof UserDetailsFragment);
        assertEquals("Yusuf", text(shown(activity).getView(), R.id.edit_first_name));
    }

    @Test
    public void failedPhotoUploadAndConfirmWithoutProfileShowTheFailureToast() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("profile.hana@example.com", "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> !session.getPreference("PREF_USER_ID", "").isEmpty());
        MainActivity activity = controller.get();
        activity.findViewById(R.id.image_user_pic_firebase).performClick();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Hands the fragment a camera result directly, with request code 1 and RESULT_OK.
        shown(activity).onActivityResult(1, -1, new Intent().putExtra("data", picture));
        // The client's private base URL is pointed at a port that was just closed, so every
        // request fails to connect.
        Field baseUrl = ApiClient.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        try (ServerSocket closed = new ServerSocket(0)) { // nothing listens there once closed
            baseUrl.set(ApiClient.getInstance(app), "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        shown(activity).getView().findViewById(R.id.button_confirm).performClick();
        TestSupport.waitFor(() -> "Could not update your profile.".equals(ShadowToast.getTextOfLatestToast()));

        // Brought back after the app was gone: no profile is loaded.
        Bundle state = new Bundle();
        // The saved state is used to build a new activity after the stored profile has been
        // cleared.
        controller.saveInstanceState(state);
        session.setProfile(null);
        // Clears the earlier failure toast, so the assertion below sees only a new one.
        ShadowToast.reset();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        shown(restored).getView().findViewById(R.id.button_confirm).performClick();
        // No waiting is needed here: without a profile the toast is shown at once, without any
        // request.
        assertEquals("Could not update your profile.", ShadowToast.getTextOfLatestToast());
    }
}
