/*
 * Inflates the registration form with email, password and confirm-password fields and sets the
 * host toolbar with a back button and the register title. The host reads trimmed email and
 * password text through the getters, or reaches each input to check it. The getters depend on
 * onCreateView having run first.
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

public class RegisterFragment extends Fragment {
    /**
     * Static, so every instance shares these fields; the latest onCreateView replaces them.
     */
    private static TextInputEditText emailEditText;
    private static TextInputEditText passwordEditText;
    private static TextInputEditText confirmPasswordEditText;

    /**
     * Requires a LoginActivity host; any other context type throws ClassCastException on the cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LoginActivity) getContext()).setupToolbar(true, getString(R.string.title_register));
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        emailEditText = (TextInputEditText) v.findViewById(R.id.edit_email);
        passwordEditText = (TextInputEditText) v.findViewById(R.id.edit_password);
        confirmPasswordEditText = (TextInputEditText) v.findViewById(R.id.edit_confirm_password);

        return v;
    }

    public TextInputEditText getEmailInput() {
        return emailEditText;
    }

    public TextInputEditText getPasswordInput() {
        return passwordEditText;
    }

    public TextInputEditText getConfirmPasswordInput() {
        return confirmPasswordEditText;
    }

    /**
     * Trimmed like the password, so stray spaces typed around the address are dropped before the
     * caller sees it.
     */
    public String getEmail() {
        return emailEditText.getText().toString().trim();
    }

    public String getPassword() {
        return passwordEditText.getText().toString().trim();
    }
}
