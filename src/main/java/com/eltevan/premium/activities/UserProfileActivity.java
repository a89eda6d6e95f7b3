/*
 * Holds either the login form or the signup form in one container. A switch button swaps between
 * them, and its label offers the other form. The login form is shown first.
 */
package com.eltevan.premium.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltevan.premium.Fragments.LoginFragment;
import com.eltevan.premium.Fragments.SignupFragment;
import com.eltevan.premium.R;

/**
 * Hosts the login form, and the signup form in its place at the tap of a button.
 */
public class UserProfileActivity extends BaseActivity {

    /**
     * True while the login form is in the container. The switch button flips it.
     */
    private boolean showingLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        final Button switchButton = findViewById(R.id.profile_switch_btn);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForm(switchButton, !showingLogin);
            }
        });
        showForm(switchButton, true);
    }

    private void showForm(Button switchButton, boolean login) {
        showingLogin = login;
        // replace leaves exactly one form in the container. commitNow runs the transaction before
        // returning, so the new form's views exist as soon as showForm ends.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile_container, login ? LoginFragment.newInstance() : SignupFragment.newInstance())
                .commitNow();
        switchButton.setText(login ? "No account yet? Sign up" : "Have an account? Log in");
    }
}
