/*
 * Talks to the admin server over HTTP for sign-up and login. A successful login stores the token,
 * name, email and premium flag in a private SharedPreferences file, and the getters read those
 * back. Each request runs on a new thread through runRequest, which turns the outcome into an
 * error code. It then posts success or failed to the main thread: 0 means success, an HTTP status
 * means the server refused, and -1 means a network or parsing failure. The static call method is
 * also used directly, for example to load the server list.
 */
package com.eltevan.premium.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Signs the user up and in against the admin server, and keeps the token and the user's details
 * in SharedPreferences. Requests run on a thread of their own; listeners are called on the main
 * thread.
 */
public class CredentialsManager {

    /** The admin server; the system property admin.url points the app at another one. */
    private static final String DEFAULT_SERVER_URL = "https://admin.service.example";

    /**
     * All instances use this one file, so what one instance stores, every other instance can read.
     */
    private static final String PREF_FILE_NAME = "credentials";
    private static final String PREF_TOKEN = "access_token";
    private static final String PREF_NAME = "name";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_PREMIUM = "premium";
    /** The error code given to listeners when the server could not be reached or understood */
    private static final int NETWORK_ERROR = -1;

    private final SharedPreferences preferences;
    /**
     * Tied to the main looper, so listener callbacks posted through it run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CredentialsManager(Context context) {
        // The application context is used, so the manager never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static CredentialsManager getInstance(Context context) {
        // A new instance is made on every call. State is shared only through the preferences file.
        return new CredentialsManager(context);
    }

    /**
     * Logs in with the password grant, then fetches and keeps the user's details.
     */
    public void requestUserTokens(final String username, final String password, CMProgressListener listener) {
        runRequest(listener, new Request() {
            @Override
            public void run() throws IOException {
                // The token is sent as a bearer token to fetch the user's details. Preferences are
                // written only after both requests succeed, so a failure on either request leaves
                // earlier stored values untouched.
                String token = new Gson().fromJson(call("POST", "/oauth/token",
                        form("grant_type", "password", "username", username, "password", password), null),
                        TokenResponse.class).access_token;
                User user = new Gson().fromJson(call("GET", "/api/user", null, token), User.class);
                preferences.edit()
                        .putString(PREF_TOKEN, token)
                        .putString(PREF_NAME, user.name)
                        .putString(PREF_EMAIL, user.email)
                        .putBoolean(PREF_PREMIUM, user.premium)
                        .commit();
            }
        });
    }

    public void signupRequest(final String name, final String email, final String password,
                              final String passwordConfirmation, CMProgressListener listener) {
        runRequest(listener, new Request() {
            @Override
            public void run() throws IOException {
                // The reply body is discarded and nothing is stored. Success means only that the
                // status was below 400.
                call("POST", "/api/register", form("name", name, "email", email, "password", password,
                        "password_confirmation", passwordConfirmation), null);
            }
        });
    }

    public boolean isLoggedIn() {
        // Logged in means a token is stored. Nothing here checks whether the token is still valid.
        return preferences.getString(PREF_TOKEN, null) != null;
    }

    public String getUserName() {
        return preferences.getString(PREF_NAME, "");
    }

    public String getEmail() {
        return preferences.getString(PREF_EMAIL, "");
    }

    public boolean isPrimiumUser() {
        return preferences.getBoolean(PREF_PREMIUM, false);
    }

    /**
     * Sends one request to the admin server and returns the body of its answer.
     *
     * @param form  a urlencoded body, or null for none
     * @param token a bearer token, or null for none
     * @throws HttpError when the server answers with an error status
     */
    public static String call(String method, String path, String form, String token) throws IOException {
        // The property is read on every call, so setting admin.url redirects every later request.
        String server = System.getProperty("admin.url", DEFAULT_SERVER_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        // A timeout raises an IOException, which runRequest reports as NETWORK_ERROR.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Accept", "application/json");
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // Reading the response code sends the request and waits for the status.
        int code = connection.getResponseCode();
        // Statuses of 400 and above carry their body on the error stream, which can be null. read
        // turns a null stream into "".
        String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        connection.disconnect();
        if (code >= 400)
            throw new HttpError(code, body);
        return body;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // Copies until read reports end of stream with -1.
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    private static String form(String... namesAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Arguments are read as name/value pairs and only values are encoded. For example,
        // form("a", "x y", "b", "1") gives "a=x+y&b=1". An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (i > 0)
                form.append('&');
            form.append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        return form.toString();
    }

    private void runRequest(final CMProgressListener listener, final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 0 means success, and every failure path below replaces it.
                int errorCode = 0;
                String errorDetails = null;
                try {
                    request.run();
                } catch (HttpError e) {
                    errorCode = e.code;
                    errorDetails = e.getMessage();
                } catch (IOException | JsonParseException e) {
                    errorCode = NETWORK_ERROR;
                    // A null message becomes the text "null".
                    errorDetails = String.valueOf(e.getMessage());
                }
                final int code = errorCode;
                final String details = errorDetails;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0)
                            listener.success();
                        else
                            listener.failed(code, details);
                    }
                });
            }
        }).start();
    }

    /**
     * Lets each operation throw IOException so that runRequest can sort the failures.
     */
    private interface Request {
        void run() throws IOException;
    }

    /** An error status from the admin server; the message is the body of its answer. */
    private static class HttpError extends IOException {
        final int code;

        HttpError(int code, String body) {
            super(body);
            this.code = code;
        }
    }

    private static class TokenResponse {
        /**
         * The name matches the JSON key, so Gson fills it without an annotation.
         */
        String access_token;
    }

    private static class User {
        String name;
        String email;
        /**
         * Left false when the server's JSON omits it.
         */
        boolean premium;
    }

    public interface CMProgressListener {
        void success();

        void failed(int errorCode, String errorDetails);

        void cancelled();
    }
}
