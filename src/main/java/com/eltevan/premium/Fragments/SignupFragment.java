/*
 * Registers a new account and then logs straight into it. signup validates four fields, disables
 * the button, shows a progress dialog and calls CredentialsManager.signupRequest. If registration
 * succeeds, onSignupSuccess reuses the same dialog and calls requestUserTokens with the entered
 * email and password. That second request ends in onLoginSuccess, which dismisses the dialog and
 * opens SplashActivity, or in onLoginFailed; a failed registration goes to onSignupFailed instead.
 * The ViewHolder captured by the click listener carries the views and the dialog through both
 * requests, and the button is re-enabled only on a failure path.
 */
package com.eltevan.premium.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltevan.premium.R;
import com.eltevan.premium.activities.SplashActivity;
import com.eltevan.premium.util.CredentialsManager;

import javax.net.ssl.HttpsURLConnection;

/**
 * User Signup Fragment
 */
public class SignupFragment extends Fragment {
    private static final String TAG = "SignupFragment";

    private static final String loginUrl = "https://admin.service.example/oauth/token";
    private static final String signupUrl = "https://admin.service.example/api/register";

    public static SignupFragment newInstance() {
        return new SignupFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Created once per inflated view and captured by the listener below, so every signup press
        // shares these references.
        final ViewHolder holder = new ViewHolder();
        holder.nameText = view.findViewById(R.id.input_name);
        holder.emailText = view.findViewById(R.id.input_email);
        holder.passwordText = view.findViewById(R.id.input_password);
        holder.reEnterPasswordText = view.findViewById(R.id.input_reEnterPassword);
        holder.signupButton = view.findViewById(R.id.btn_signup);


        holder.signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signup(holder);
            }
        });

        return view;
    }

    public void signup(final ViewHolder holder) {

        if (!validate(holder)) {
            // validate has set each field's error; only the toast is added here.
            Toast.makeText(getActivity(),"Invalid User Info",Toast.LENGTH_LONG).show();
            return;
        }

        // Disabled before the request so repeated taps cannot start a second registration;
        // onSignupFailed or onLoginFailed turn it back on.
        holder.signupButton.setEnabled(false);
        holder.progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);

        holder.progressDialog.setIndeterminate(true);
        holder.progressDialog.setMessage("Creating Account...");
        holder.progressDialog.setCancelable(false);
        holder.progressDialog.show();

        final String name = holder.nameText.getText().toString();
        final String email = holder.emailText.getText().toString();
        final String password = holder.passwordText.getText().toString();
        // The confirmation is sent to the server as well, although validate has already compared
        // it with the password.
        final String reEnterPassword = holder.reEnterPasswordText.getText().toString();


        CredentialsManager cm = CredentialsManager.getInstance(getActivity());
        // The cancelled callback does nothing, so the dialog and the disabled button stay as they
        // are in that case.
        cm.signupRequest(name, email, password, reEnterPassword, new CredentialsManager.CMProgressListener() {
            @Override
            public void success() {
                onSignupSuccess(holder, name, email, password);
            }

            @Override
            public void failed(int errorCode, String errorDetails) {
                onSignupFailed(holder, errorCode);
            }

            @Override
            public void cancelled() {

            }
        });

    }

    /**
     * Final step once both requests succeed: the dialog, which has stayed up since signup, is
     * dismissed here before the host activity is replaced.
     */
    public void onLoginSuccess(ViewHolder holder) {
        if(holder.progressDialog != null)
            holder.progressDialog.dismiss();

        Toast.makeText(getActivity(),"Successfully Registered",Toast.LENGTH_LONG).show();

        startSplashActivity();
    }

    void startSplashActivity() {
        Intent splashActivityIntent = new Intent(getActivity(), SplashActivity.class);
        splashActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP plus finish() keeps the signup screen off the back stack once SplashActivity
        // starts.
        startActivity(splashActivityIntent);
        getActivity().finish();
    }


    /**
     * Handles only the token request that follows a successful registration. A 401 shows the
     * credentials toast, any other code shows "Network Error", and the button is then re-enabled.
     */
    public void onLoginFailed(ViewHolder holder, int errorCode) {


        if (holder.progressDialog != null)
            holder.progressDialog.dismiss();
        if (errorCode == HttpsURLConnection.HTTP_UNAUTHORIZED)
            Toast.makeText(getActivity(), "Invalid Username or Password", Toast.LENGTH_LONG).show();
        else {
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
        holder.signupButton.setEnabled(true);

    }

    /**
     * Keeps the dialog open and only changes its text, then requests tokens for the account just
     * created using the same email and password.
     */
    public void onSignupSuccess(final ViewHolder holder, String name, final String email, final String password) {

        holder.progressDialog.setMessage("Login into account");
        CredentialsManager cm = CredentialsManager.getInstance(getActivity());

        cm.requestUserTokens(email, password, new CredentialsManager.CMProgressListener() {
            @Override
            public void success() {
                onLoginSuccess(holder);
            }

            @Override
            public void failed(int errorCode, String errorDetails) {
                onLoginFailed(holder, errorCode);
            }

            @Override
            public void cancelled() {
            }
        });
    }

    /**
     * For 422 the error is attached to the email field, so the form marks that field and not the
     * others; any other code is reported as a network error.
     */
    public void onSignupFailed(ViewHolder holder, int errorCode) {
        if(holder.progressDialog != null)
            holder.progressDialog.dismiss();

        // 422 is the server's rejection code.
        if(errorCode == 422){
            Toast.makeText(getActivity(),"Invalid User Info",Toast.LENGTH_LONG).show();
            holder.emailText.setError("Email Already Exists");
        }
        else{
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
        holder.signupButton.setEnabled(true);
    }

    /**
     * Every check runs, so all invalid fields are marked in one pass and valid fields have old
     * errors cleared. The name needs at least 3 characters, and the password needs 4 to 40
     * characters inclusive, checked by length only. The confirmation must equal the password
     * exactly, so "abcd" against "abcD" fails.
     */
    public boolean validate(ViewHolder holder) {
        boolean valid = true;

        String name = holder.nameText.getText().toString();
        String email = holder.emailText.getText().toString();
        String password = holder.passwordText.getText().toString();
        String reEnterPassword = holder.reEnterPasswordText.getText().toString();

        if (name.isEmpty() || name.length() < 3) {
            holder.nameText.setError("at least 3 characters");
            valid = false;
        } else {
            holder.nameText.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            holder.emailText.setError("enter a valid email address");
            valid = false;
        } else {
            holder.emailText.setError(null);
        }

        if (password.isEmpty() || password.length() < 4 || password.length() > 40) {
            holder.passwordText.setError("between 4 and 40 alphanumeric characters");
            valid = false;
        } else {
            holder.passwordText.setError(null);
        }

        if (!reEnterPassword.equals(password)) {
            holder.reEnterPasswordText.setError("Password Do not match");
            valid = false;
        } else {
            holder.reEnterPasswordText.setError(null);
        }

        return valid;
    }

    /**
     * Holds the form views of one inflated layout; progressDialog stays null until a press passes
     * validate.
     */
    private class ViewHolder{

        public EditText nameText;
        public EditText emailText;
        public EditText passwordText;
        public EditText reEnterPasswordText;
        Button signupButton;
        public ProgressDialog progressDialog;
    }

}
