/*
 * Shows a splash screen while a worker thread fetches the server list from the admin server as a
 * JSON array of Server. Back on the main thread, it stores the list in ServersManager on success
 * or shows a "Network Error" toast on failure. Either way it then starts AdActivity and finishes.
 */
package com.eltevan.premium.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.eltevan.premium.R;
import com.eltevan.premium.util.CredentialsManager;
import com.eltevan.premium.util.Server;
import com.eltevan.premium.util.ServersManager;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Arrays;

/**
 * Loads the server list from the admin server, then goes on to the ad screen.
 */
public class SplashActivity extends Activity {

    private final static String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The request must not run on the main thread, which Android forbids for network access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Server[] servers = null;
                try {
                    // A GET with no form body and no bearer token, so the list is fetched without
                    // being logged in.
                    servers = new GsonBuilder().create().fromJson(
                            CredentialsManager.call("GET", "/api/servers", null, null), Server[].class);
                } catch (IOException | JsonParseException e) {
                    Log.d(TAG, "Server list not loaded", e);
                }
                // A final copy, so the UI runnable can read the result the worker obtained.
                final Server[] loaded = servers;
                // The shared list is changed only on the main thread, the same thread that reads
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the previous list stays in place, which is empty on a first
                        // start.
                        if (loaded != null)
                            ServersManager.getMyInstance().setServers(Arrays.asList(loaded));
                        else
                            Toast.makeText(SplashActivity.this, "Network Error", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(SplashActivity.this, AdActivity.class));
                        // Finishing takes the splash screen off the back stack, so Back from the
                        // next screen does not return here.
                        finish();
                    }
                });
            }
        }).start();
    }
}
