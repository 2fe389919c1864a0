/*
 * Inflates the login form, sets the host activity's toolbar without a back button, and keeps the
 * email and password fields so the host can read their trimmed text or reach the inputs directly.
 * The getters depend on onCreateView having run first; before that the fields are null.
 */
package com.qualafen.muslime.account;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualafen.muslime.LoginActivity;
import com.qualafen.muslime.free.R;

public class LoginFragment extends Fragment {

    /**
     * Both fields are static, so all instances share them, and each onCreateView overwrites them
     * with the views it just inflated.
     */
    private static TextInputEditText emailEditText;
    private static TextInputEditText passwordEditText;

    public TextInputEditText getEmailInput() {
        return emailEditText;
    }

    /**
     * Casts the context to LoginActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LoginActivity) getContext()).setupToolbar(false, getString(R.string.app_name));

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        emailEditText = (TextInputEditText) rootView.findViewById(R.id.edit_email);
        passwordEditText = (TextInputEditText) rootView.findViewById(R.id.edit_password);

        return rootView;
    }

    public String getEmail() {
        return emailEditText.getText().toString().trim();
    }

    public String getPassword() {
        return passwordEditText.getText().toString().trim();
    }

    public TextInputEditText getPasswordInput() {
        return passwordEditText;
    }
}
