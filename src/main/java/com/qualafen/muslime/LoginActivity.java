/*
 * Sign-in screen that shows a user guide, login form or register form, one at a time, in a single
 * container, and routes Google, Facebook and email/password sign-in to Firebase. Google results
 * return through onActivityResult under request code 9001. Every other result is forwarded to the
 * Facebook callbackManager, and both paths then exchange a token for a Firebase credential. An
 * auth-state listener, created in onCreate, attached in onStart and removed in onStop, opens
 * MainActivity once a user is signed in. When no user is signed in, it adds the first fragment.
 * The button handlers are public methods taking a View, and they read their input from whatever
 * fragment the container holds.
 */
package com.qualafen.muslime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.qualafen.muslime.controller.utils.NetworkUtils;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.fragment.HomeFragment;
import com.qualafen.muslime.account.LoginFragment;
import com.qualafen.muslime.account.RegisterFragment;
import com.qualafen.muslime.free.R;

import java.util.Arrays;

public class LoginActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Shared by every sign-in path and the state listener. It is set in onCreate, so the other
     * methods rely on onCreate having run first.
     */
    private FirebaseAuth auth;
    /**
     * Only reacts while the activity is visible, because it is attached in onStart and removed in
     * onStop.
     */
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * The activity manages its connection through enableAutoManage. It is used only to build the
     * Google sign-in intent.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Drives the Facebook LoginManager callback registered in onCreate. It only receives results
     * when onActivityResult forwards them.
     */
    private CallbackManager callbackManager;
    private Toolbar toolbar;

    /**
     * Second step of the Facebook path: turns the Facebook access token into a Firebase
     * credential. Success needs no handling here because the auth-state listener sees the new user
     * and opens MainActivity. Only failure is reported, with a toast.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Second step of the Google path: builds a Firebase credential from the account's ID token
     * alone (the access token is null). As with Facebook, success is left to the auth-state
     * listener and failure shows a toast.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Anchors to the root content view, so it works no matter which fragment is showing.
     */
    private void showSnackbar(String message, int duration) {
        Snackbar.make(findViewById(android.R.id.content), message, duration).show();
    }

    /**
     * Matches the untrimmed text against Android's email pattern, so an address with a trailing
     * space fails. The error is set on the field itself so the form shows it inline.
     */
    private boolean isValidEmail(TextInputEditText email) {
        boolean valid = true;
        String emailText = email.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            valid = false;
            email.setError(getString(R.string.error_invalid_email));
        }
        return valid;
    }

    /**
     * Trims both values before comparing, so "abc " and "abc" count as a match. On a mismatch,
     * only the confirm field gets the error.
     */
    private boolean passwordsMatch(TextInputEditText password,
                                   TextInputEditText confirmPassword) {
        boolean match = true;
        String trimmedPassword = password.getText().toString().trim();
        String trimmedConfirmPassword = confirmPassword.getText().toString().trim();
        if (!trimmedPassword.equals(trimmedConfirmPassword)) {
            match = false;
            confirmPassword.setError(getString(R.string.error_unmatch_password));
        }
        return match;
    }

    /**
     * Stops at the first empty field, so only that field is flagged. For example, with both email
     * and password empty, only email gets an error. An empty array returns true.
     */
    private boolean areFieldsFilled(TextInputEditText[] editTexts) {
        boolean filled = true;
        for (TextInputEditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText())) {
                filled = false;
                editText.setError(getString(R.string.error_required_field));
                break;
            }
        }
        return filled;
    }

    /**
     * Finishing first keeps login off the back stack, so back from the main screen does not return
     * here. CLEAR_TOP clears any activities above an existing MainActivity in the task.
     */
    private void startMainActivity() {
        finish();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Uses the root view's window token, so the keyboard is hidden whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                findViewById(android.R.id.content).getWindowToken(), 0);
    }

    /**
     * Tags the fragment with its simple class name and replaces whatever the container holds.
     * Retaining the instance keeps the fragment object across configuration changes.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = fragment.getClass().getSimpleName();
        fragment.setRetainInstance(true);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back slides in the
        // opposite direction.
        fragmentTransaction
                .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter,
                        R.anim.slide_right_exit);
        fragmentTransaction
                .replace(R.id.activity_main_container_frame_layout, fragment, tag);
        // HomeFragment is never added to the back stack, even when requested, so back never
        // returns to it.
        if (addToBackStack && !(fragment instanceof HomeFragment)) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The title is always set, but the toolbar stays hidden unless hasIcon is true. In that case
     * it becomes the action bar, and its up arrow calls onBackPressed, so up follows the same
     * back-stack rules as the back key.
     */
    public void setupToolbar(boolean hasIcon, String title) {
        toolbar.setTitle(title);
        toolbar.setVisibility(View.GONE);
        if (hasIcon) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 matches the request code started in onGoogleBtnClicked. Any other request code is
        // treated as a Facebook result.
        if (requestCode == 9001) {
            // This is result from Google Signin
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed, update UI appropriately
                Log.d(TAG,""+result.getStatus().getStatusCode());
                showSnackbar(getString(R.string.error_auth_failed), Snackbar.LENGTH_LONG);
            }
        } else {
            // This is result from Facebook login
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Default back handling, which can close the activity, runs only when getBackStackEntryCount() returns zero.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            // Pops one fragment, for example returning from RegisterFragment to the LoginFragment
            // it replaced.
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be assigned here, because onStart attaches the listener through this object.
        auth = SessionManager.getInstance(LoginActivity.this)
                .getAuth();
        toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);

        // Setup google sign-in
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Setup facebook sign-in
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Created before the callback is registered on it. onActivityResult later forwards
        // Facebook results here.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
                Log.d("Success", "Login");
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "Login Cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, exception.getMessage().toString());
            }
        });

        // Also fires when attached in onStart, so a user who is already signed in goes straight to
        // MainActivity. When signed out, the guide is shown until PREF_TUTORIAL is saved as
        // "true", and the login form is shown after that.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                    startMainActivity();
                } else {
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                    Fragment fragment = new LoginFragment();
                    // The preference is stored as a string. Anything other than "true" (ignoring
                    // case), including the "false" default, parses to false.
                    boolean isTutorialSeen = Boolean.parseBoolean(
                            SessionManager.getInstance(LoginActivity.this.getApplicationContext())
                                    .getPreference("PREF_TUTORIAL", "false"));
                    if (!isTutorialSeen) {
                        fragment = new UserGuideFragment();
                    }
                    // onStart fires this again on every return; a fragment already shown stays.
                    if (getSupportFragmentManager().findFragmentById(R.id.activity_main_container_frame_layout) == null)
                        getSupportFragmentManager().beginTransaction().add(R.id.activity_main_container_frame_layout, fragment).commit();
                }
            }
        };
    }

    /**
     * Checks connectivity before starting and only shows a snackbar when offline. The outcome
     * arrives through the callback registered in onCreate.
     */
    public void onFacebookBtnClicked(View v) {
        if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("email", "public_profile"));
        } else {
            showSnackbar(getString(R.string.msg_enabled_network), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Opens Google's account picker. The outcome returns to onActivityResult under request code
     * 9001.
     */
    public void onGoogleBtnClicked(View v) {
        if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(intent, 9001);
        } else {
            showSnackbar(getString(R.string.msg_enabled_network), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Requires the container to hold a LoginFragment, otherwise the cast throws
     * ClassCastException. The checks short-circuit: the email format is checked only after both
     * fields are filled, so at most one error appears per tap.
     */
    public void onLoginBtnClicked(View v) {
        hideKeyboard();
        if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            LoginFragment fragment = (LoginFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activity_main_container_frame_layout);
            TextInputEditText[] inputs = new TextInputEditText[]{
                    fragment.getEmailInput(),
                    fragment.getPasswordInput()
            };
            if (areFieldsFilled(inputs) && isValidEmail(fragment.getEmailInput())) {
                auth.signInWithEmailAndPassword(fragment.getEmail(),
                        fragment.getPassword())
                        .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                            @Override
                            public void onComplete(Task<Object> task) {
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "signInWithEmail:failed", task.getException());
                                    showSnackbar(getString(R.string.error_auth_failed), Snackbar.LENGTH_LONG);
                                } else {
                                    Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());
                                    startMainActivity();
                                }
                            }
                        });
            }
        } else {
            showSnackbar(getString(R.string.msg_enabled_network), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Follows the login flow but requires a RegisterFragment in the container and three filled
     * fields. The checks run in order (filled, email, match), each only if the previous one
     * passed. For example, with all fields filled, a valid email and "abc" versus "abd", only the
     * confirm field is flagged.
     */
    public void onSignUpBtnClicked(View v) {
        hideKeyboard();
        if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            RegisterFragment fragment = (RegisterFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activity_main_container_frame_layout);
            TextInputEditText[] inputEditTexts = new TextInputEditText[]{
                    fragment.getEmailInput(),
                    fragment.getPasswordInput(),
                    fragment.getConfirmPasswordInput()
            };
            if (areFieldsFilled(inputEditTexts) && isValidEmail(fragment.getEmailInput()) &&
                    passwordsMatch(fragment.getPasswordInput(), fragment.getConfirmPasswordInput())) {
                auth.createUserWithEmailAndPassword(fragment.getEmail(),
                        fragment.getPassword())
                        .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                            @Override
                            public void onComplete(Task<Object> task) {
                                if (!task.isSuccessful()) {
                                    showSnackbar(getString(R.string.error_register_failed), Snackbar.LENGTH_LONG);
                                } else {
                                    Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                                    startMainActivity();
                                }
                            }
                        });
            }
        } else {
            showSnackbar(getString(R.string.msg_enabled_network), Snackbar.LENGTH_LONG);
        }

    }

    /**
     * Attaching here and removing in onStop keeps the listener off a stopped activity. Each attach
     * fires it once, which is what adds the first fragment.
     */
    @Override
    protected void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    /**
     * Register goes on the back stack, so back returns to the login form.
     */
    public void registerBtnClicked(View v) {
        showFragment(new RegisterFragment(), true);
    }

    /**
     * Saves "true" as a string, which the auth-state listener parses, so later launches skip the
     * guide. The login form replaces the guide without a back-stack entry, so back cannot return
     * to the guide.
     */
    public void skipGuideBtnClicked(View v) {
        SessionManager.getInstance(getApplicationContext()).savePreference("PREF_TUTORIAL", "true");
        showFragment(new LoginFragment(), false);
    }

    /**
     * The two literals are equal, so this always opens MainActivity without any sign-in.
     */
    public void skipLoginBtnClicked(View v) {
        if ("free".equals("free")) {
            startMainActivity();
        }
    }
}
