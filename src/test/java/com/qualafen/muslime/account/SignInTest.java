/*
 * Drives LoginActivity under Robolectric through email sign-in, registration, Google, Facebook,
 * skipping and offline use, with the tutorial preference already stored before every launch. Each
 * test builds the activity with launch() and presses buttons found by their visible text. After
 * every action it idles the main looper, so posted work has finished before anything is asserted.
 * Outcomes are read three ways: field errors, snackbars found by comparing the content view's last
 * child before and after an action, and navigation found by draining the queue of started
 * activities. Singletons are reset before every test, so no account or session carries over.
 */
package com.qualafen.muslime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.qualafen.muslime.LoginActivity;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.fragment.HomeFragment;
import com.qualafen.muslime.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The login form's buttons, from LoginActivity once the guide has been seen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Robolectric's application, used for resource strings and the SessionManager.
     */
    private Context app;
    /**
     * Controller of the latest LoginActivity; launch() destroys the previous one before replacing
     * it, so tests never hold two at once.
     */
    private ActivityController<LoginActivity> login;

    @Before
    public void setUp() {
        // Runs before the preference write, so a reset cannot wipe the stored value.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Written before any launch, so every LoginActivity built by launch() opens on the login
        // form these tests press buttons on.
        SessionManager.getInstance(app).savePreference("PREF_TUTORIAL", "true");
    }

    private LoginActivity launch() {
        if (login != null) {
            // The previous one finished when it opened MainActivity: it is gone by now.
            login.pause().stop().destroy();
        }
        // setup() takes the activity through create, start and resume. Idling afterwards lets
        // startup work finish before the caller looks, such as a signed-in user being sent
        // straight to MainActivity.
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first search for a Button whose text equals text exactly. Children are tried in order,
     * so the first match wins, and null comes back when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The button must exist, because a null from find makes performClick throw. Idling afterwards
     * lets posted work finish before the next assertion, such as the fragment swap after Register.
     */
    private static void click(Activity activity, String button) {
        find(activity.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The confirm field is set only when confirm is non-null: login tests pass null and
     * registration tests pass a value. The email field is returned so the caller can read the
     * error set on it.
     */
    private static EditText fill(Activity activity, String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        if (confirm != null) {
            ((EditText) activity.findViewById(R.id.edit_confirm_password)).setText(confirm);
        }
        EditText field = activity.findViewById(R.id.edit_email);
        field.setText(email);
        return field;
    }

    /** The text of the snackbar that the action brought up, or null when none came. */
    private static String snackbarAfter(Activity activity, Runnable action) {
        // A snackbar is expected to appear as a new last child of the content view, so the child
        // in that position is kept for comparison.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View before = content.getChildAt(content.getChildCount() - 1);
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        View last = content.getChildAt(content.getChildCount() - 1);
        // An unchanged last child means no snackbar appeared. Otherwise the text is read from the
        // snackbar's message view inside the new child.
        TextView text = last == before ? null
                : (TextView) last.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether MainActivity is among the activities started since the last call. */
    private static boolean startedMain(Activity activity) {
        // Every queued start is removed, so a later call sees only newer starts; any one of them
        // being MainActivity is enough.
        boolean started = false;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started |= new ComponentName(activity, MainActivity.class).equals(next.getComponent());
        }
        return started;
    }

    private static String error(EditText field) {
        // String.valueOf turns a missing error into the text null, so comparing it with an
        // expected message fails cleanly instead of throwing.
        return String.valueOf(field.getError());
    }

    @Test
    public void emailSignIn() {
        // The account is created and then signed out, so it exists but launch() does not jump to
        // MainActivity the way it does for a signed-in user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("amir@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity activity = launch();
        String required = app.getString(R.string.error_required_field);

        // Checks run in order: an empty email is flagged on the email field first, then an empty
        // password on the password field, then a malformed address as an invalid email.
        click(activity, "Login");
        assertEquals(required, error(activity.findViewById(R.id.edit_email)));
        fill(activity, "amir@example.com", "", null);
        click(activity, "Login");
        assertEquals(required, error(activity.findViewById(R.id.edit_password)));
        EditText email = fill(activity, "amir@example", "secret1", null);
        click(activity, "Login");
        assertEquals(app.getString(R.string.error_invalid_email), error(email));

        // A wrong password for the existing account brings the auth-failed snackbar and no
        // MainActivity; the right one then opens it.
        fill(activity, "amir@example.com", "secret2", null);
        assertEquals(app.getString(R.string.error_auth_failed),
                snackbarAfter(activity, () -> click(activity, "Login")));
        assertFalse(startedMain(activity));
        fill(activity, "amir@example.com", "secret1", null);
        click(activity, "Login");
        assertTrue(startedMain(activity));
    }

    @Test
    public void registration() {
        // An existing account, so registering again with its email has to fail.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity activity = launch();
        // Register puts RegisterFragment into the container, and the Sign up button lives there.
        click(activity, "Register");
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_container_frame_layout) instanceof RegisterFragment);

        // Sign up checks a required email, then the email format, then that the confirmation
        // equals the password.
        click(activity, "Sign up");
        assertEquals(app.getString(R.string.error_required_field),
                error(activity.findViewById(R.id.edit_email)));
        EditText email = fill(activity, "nur@example", "secret1", "secret1");
        click(activity, "Sign up");
        assertEquals(app.getString(R.string.error_invalid_email), error(email));
        fill(activity, "nur@example.com", "secret1", "secret2");
        click(activity, "Sign up");
        assertEquals(app.getString(R.string.error_unmatch_password),
                error(activity.findViewById(R.id.edit_confirm_password)));
        // An email already in use brings the register-failed snackbar and does not open
        // MainActivity.
        fill(activity, "taken@example.com", "secret1", "secret1");
        assertEquals(app.getString(R.string.error_register_failed),
                snackbarAfter(activity, () -> click(activity, "Sign up")));
        assertFalse(startedMain(activity));

        fill(activity, "nur@example.com", "secret1", "secret1");
        click(activity, "Sign up");
        assertTrue(startedMain(activity));

        // Logging in on a fresh LoginActivity with the new credentials shows the registration
        // created a usable account.
        SessionManager.getInstance(app).getAuth().signOut();
        LoginActivity again = launch();
        fill(again, "nur@example.com", "secret1", null);
        click(again, "Login");
        assertTrue(startedMain(again));
    }

    @Test
    public void googleSignIn() {
        LoginActivity activity = launch();
        click(activity, "Sign in with Google");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The Google flow is started for a result with request code 9001. A cancelled answer to
        // that same intent must show the auth-failed snackbar.
        assertEquals(9001, started.requestCode);
        assertEquals(app.getString(R.string.error_auth_failed), snackbarAfter(activity,
                () -> shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)));
        assertFalse(startedMain(activity));

        click(activity, "Sign in with Google");
        // A successful result carrying idToken and id extras is enough to open MainActivity.
        Intent account = new Intent().putExtra("idToken", "google-token").putExtra("id", "g1");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, account);
        assertTrue(startedMain(activity));
    }

    @Test
    public void facebookSignIn() {
        LoginActivity activity = launch();
        click(activity, "Sign in with Facebook");
        // A cancelled Facebook result is reported with a toast, not a snackbar, and leaves the
        // user on the login screen.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("Login Cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(startedMain(activity));

        click(activity, "Sign in with Facebook");
        // An OK result with an access_token extra opens MainActivity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        assertTrue(startedMain(activity));
    }

    @Test
    public void skipLoginAndSignedInLaunchOpenMain() {
        LoginActivity activity = launch();
        click(activity, "Skip");
        // Skip starts MainActivity directly; that same intent is used to build the activity and
        // check that the home fragment is visible.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), main.getComponent());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_container_frame_layout);
        assertTrue(shown instanceof HomeFragment && shown.getView().isShown());

        // Creating the account leaves it signed in, so the next launch() starts MainActivity and
        // finishes LoginActivity without any button press.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("aisha@example.com", "secret1");
        LoginActivity signedIn = launch();
        assertTrue(startedMain(signedIn));
        assertTrue(signedIn.isFinishing());
    }

    @Test
    public void noNetworkShowsTheNetworkSnackbar() {
        LoginActivity activity = launch();
        // A null active network is what the app reads as no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        String message = app.getString(R.string.msg_enabled_network);
        // Each button's text is also the assertion message, so a failure names the button that
        // showed no network snackbar.
        for (String button : new String[]{"Login", "Sign in with Google", "Sign in with Facebook"}) {
            assertEquals(button, message, snackbarAfter(activity, () -> click(activity, button)));
        }
        click(activity, "Register");
        assertEquals(message, snackbarAfter(activity, () -> click(activity, "Sign up")));
        // Nothing was started for a result, so neither the Google nor the Facebook flow left the
        // app while offline.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
