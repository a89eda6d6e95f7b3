/*
 * Collects an email and password, checks them locally, then asks CredentialsManager for user
 * tokens while a non-cancelable progress dialog covers the screen. The click listener passes one
 * ViewHolder through login, tryLogin and the listener callbacks, so the views and the dialog
 * created during an attempt are shared state for that attempt. A success leaves the dialog up,
 * relabels it and hands over to SplashActivity, finishing the host activity. A failure dismisses
 * the dialog, shows a toast chosen by error code and re-enables the button.
 */
package com.eltevan.premium.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * User Login Fragment
 */
public class LoginFragment extends Fragment {


    /**
     * The fragment takes no parameters, so the argument Bundle is empty.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // One holder is made per inflated view and captured by the click listener, so each press
        // reuses the same views and overwrites its progressDialog field.
        final ViewHolder holder = new ViewHolder();
        holder.emailText = view.findViewById(R.id.input_email);
        holder.passwordText = view.findViewById(R.id.input_password);
        holder.loginButton = view.findViewById(R.id.btn_login);

        holder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(holder);
            }
        });

        return view;
    }



    /**
     * Validation runs before the button is disabled, so a rejected form returns at once. A local
     * rejection is reported through onLoginFailed with 401, so it produces the same "Invalid
     * Username or Password" toast as a server rejection.
     */
    public void login(final ViewHolder holder) {
        if (!validateLogin(holder)) {
            onLoginFailed(holder, HttpsURLConnection.HTTP_UNAUTHORIZED);
            return;
        }

        // Within this class the button is re-enabled only in onLoginFailed, so a second request
        // cannot start while one is in flight.
        holder.loginButton.setEnabled(false);

        final String username = holder.emailText.getText().toString();
        final String password = holder.passwordText.getText().toString();

        //progress dialog to be displayed while authenticating
        holder.progressDialog = new ProgressDialog(getActivity(),R.style.AppTheme_Dark_Dialog);

        holder.progressDialog.setIndeterminate(true);
        holder.progressDialog.setMessage("Authenticating...");
        // The user cannot dismiss the dialog, so it stays up until onLoginFailed dismisses it or
        // the activity finishes.
        holder.progressDialog.setCancelable(false);
        holder.progressDialog.show();

        tryLogin(holder, username, password);

    }

    private void tryLogin(final ViewHolder holder, final String username, final String password) {

        CredentialsManager credentialsManager = CredentialsManager.getInstance(getActivity());
        // Both the success and failed callbacks show a toast before handing the same holder to the
        // matching handler.
        credentialsManager.requestUserTokens(username, password, new CredentialsManager.CMProgressListener() {
            @Override
            public void success() {

                Toast.makeText(getActivity(), "Login Successful", Toast.LENGTH_LONG).show();
                onLoginSuccess(holder);

            }

            @Override
            public void failed(int errorCode, String errorDetails) {

                Toast.makeText(getActivity(), "Login Failed", Toast.LENGTH_LONG).show();
                onLoginFailed(holder, errorCode);

            }

            @Override
            public void cancelled() {

                Toast.makeText(getActivity(), "Login Cancelled", Toast.LENGTH_LONG).show();

            }
        });

    }



    /**
     * Both fields are checked without stopping at the first failure, so both errors can show at
     * once, and a passing field has any old error cleared. The password check is on length only:
     * "abc" (3 characters) fails, 4 to 30 characters pass, and 31 fail.
     */
    public boolean validateLogin(ViewHolder holder) {
        boolean valid = true;

        String email = holder.emailText.getText().toString();
        String password = holder.passwordText.getText().toString();
        if (!email.isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            holder.emailText.setError(null);
        } else {
            holder.emailText.setError("enter a valid email address");
            valid = false;
        }
        if (!password.isEmpty() && password.length() >= 4 && password.length() <= 30) {
            holder.passwordText.setError(null);
        } else {
            holder.passwordText.setError("between 4 and 30 alphanumeric characters");
            valid = false;
        }

        return valid;
    }

    public void onLoginSuccess(ViewHolder holder) {

        //TODO: de-duplicate
        holder.progressDialog.setTitle("Login Successful");
        // The dialog is not dismissed here; it stays on screen until startSplashActivity finishes
        // the activity.
        holder.progressDialog.setMessage("Updating User Info");
        startSplashActivity();

    }

    void startSplashActivity() {

        Intent splashActivityIntent = new Intent(getActivity(), SplashActivity.class);
        // CLEAR_TOP closes any activities above an existing SplashActivity in the task, and
        // finish() then drops the login screen so Back does not return to it.
        splashActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(splashActivityIntent);
        getActivity().finish();

    }

    /**
     * The dialog is dismissed only if an attempt got far enough to create it, because a validation
     * failure on the first press arrives with it still null. Only 401 maps to the credentials
     * message, and every other code shows "Network Error".
     */
    public void onLoginFailed(ViewHolder holder,int errorCode) {
        if (holder.progressDialog != null)
            holder.progressDialog.dismiss();
        if (errorCode == HttpsURLConnection.HTTP_UNAUTHORIZED)
            Toast.makeText(getActivity(), "Invalid Username or Password", Toast.LENGTH_LONG).show();
        else {
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
        holder.loginButton.setEnabled(true);
    }

    /**
     * Holds the views of one inflated layout; progressDialog stays null until the first attempt
     * that passes validation.
     */
    private class ViewHolder{
        public EditText emailText;
        public EditText passwordText;
        public Button loginButton;
        public ProgressDialog progressDialog;

    }

}
