/*
 * Drives the account screens end to end under Robolectric against the admin server that Host
 * starts. It signs up and logs in through the forms and follows the activities the app starts
 * after each step. It checks the drawer header, toasts and field errors. Each test gets a fresh
 * Host from setUp.
 */
package com.eltevan.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.eltevan.premium.activities.HomeActivity;
import com.eltevan.premium.activities.SplashActivity;
import com.eltevan.premium.activities.UserProfileActivity;
import com.eltevan.premium.util.CredentialsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // False turns off Host's printing of each screen's text.
        host = new Host(false);
    }

    /**
     * Reaches home through the launcher, splash and ad screens, then taps the drawer's profile
     * item and starts the activity it requests.
     */
    private Activity profileFromDrawer() {
        HomeActivity home = host.home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        return host.next();
    }

    /**
     * Takes ids and texts in pairs, then clicks the button. For example, (id1, "a", id2, "b")
     * fills two fields before the click.
     */
    private static void fill(Activity form, int button, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        form.findViewById(button).performClick();
    }

    /**
     * Null when the field carries no error.
     */
    private static CharSequence error(Activity form, int id) {
        return ((EditText) form.findViewById(id)).getError();
    }

    private static String header(Activity home, int id) {
        return ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /**
     * The request finishes on a worker thread, so this polls until the latest toast has this text,
     * failing after ten seconds.
     */
    private void toast(String text) {
        host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void signUp(Activity profile, String email) {
        fill(profile, R.id.btn_signup, R.id.input_name, "Ann Lee", R.id.input_email, email,
                R.id.input_password, "secret1", R.id.input_reEnterPassword, "secret1");
    }

    @Test
    public void signingUpSignsInAndShowsTheNameInTheDrawer_aTakenEmailIsRefused() {
        Activity profile = profileFromDrawer();
        // Switches the container to the signup form before filling it.
        profile.findViewById(R.id.profile_switch_btn).performClick();
        signUp(profile, "ann@example.com");
        toast("Successfully Registered");
        // The app then starts the splash screen, then the ad screen, then home. The home header
        // shows the new account's name and email, so sign-up also logged the user in.
        assertTrue(host.next() instanceof SplashActivity);
        host.next();
        HomeActivity home = (HomeActivity) host.next();
        assertEquals("Ann Lee", header(home, R.id.header_name_txt));
        assertEquals("ann@example.com", header(home, R.id.header_email_txt));

        profile = host.start(new Intent(host.app, UserProfileActivity.class));
        profile.findViewById(R.id.profile_switch_btn).performClick();
        // The same email a second time is refused, and the error is shown on the email field.
        signUp(profile, "ann@example.com");
        toast("Invalid User Info");
        assertEquals("Email Already Exists", error(profile, R.id.input_email));
    }

    @Test
    public void loggingInAnswersEachOutcome() throws Exception {
        // Registers straight through the HTTP helper, bypassing the forms. The form is already
        // urlencoded, as with %40 for @.
        CredentialsManager.call("POST", "/api/register",
                "name=Bo&email=bo%40example.com&password=secret1&password_confirmation=secret1", null);
        Activity profile = profileFromDrawer();
        fill(profile, R.id.btn_login, R.id.input_email, "bo@example.com", R.id.input_password, "wrong1");
        toast("Invalid Username or Password");
        // Only the password is refilled, because the email typed above stays in its field.
        fill(profile, R.id.btn_login, R.id.input_password, "secret1");
        toast("Login Successful");
        assertTrue(host.next() instanceof SplashActivity);
        assertTrue(CredentialsManager.getInstance(host.app).isLoggedIn());

        // With the server stopped, the connection fails and CredentialsManager reports
        // NETWORK_ERROR.
        host.admin.stop();
        profile = host.start(new Intent(host.app, UserProfileActivity.class));
        fill(profile, R.id.btn_login, R.id.input_email, "bo@example.com", R.id.input_password, "secret1");
        toast("Network Error");
    }

    @Test
    public void formsRefuseBadInput() {
        Activity profile = host.start(new Intent(host.app, UserProfileActivity.class));
        // Both fields fail. The email has no dot after @, and "abc" is shorter than 4.
        fill(profile, R.id.btn_login, R.id.input_email, "bo@example", R.id.input_password, "abc");
        assertEquals("enter a valid email address", error(profile, R.id.input_email));
        assertEquals("between 4 and 30 alphanumeric characters", error(profile, R.id.input_password));
        // A valid email clears its error, while 31 characters is one more than the login form
        // allows.
        fill(profile, R.id.btn_login, R.id.input_email, "bo@example.com", R.id.input_password, "a".repeat(31));
        assertNull(error(profile, R.id.input_email));
        assertEquals("between 4 and 30 alphanumeric characters", error(profile, R.id.input_password));

        profile.findViewById(R.id.profile_switch_btn).performClick();
        fill(profile, R.id.btn_signup, R.id.input_name, "Al", R.id.input_email, "al.example.com",
                R.id.input_password, "abc", R.id.input_reEnterPassword, "abc");
        assertEquals("at least 3 characters", error(profile, R.id.input_name));
        assertEquals("between 4 and 40 alphanumeric characters", error(profile, R.id.input_password));
        // Both passwords match, so only the length error appears on the password fields.
        assertNull(error(profile, R.id.input_reEnterPassword));
        // The check runs without waiting, so the toast must appear while the click is being
        // handled.
        assertEquals("Invalid User Info", ShadowToast.getTextOfLatestToast());
        fill(profile, R.id.btn_signup, R.id.input_name, "Ann", R.id.input_email, "ann@example.com",
                R.id.input_password, "a".repeat(41), R.id.input_reEnterPassword, "a".repeat(40));
        assertNull(error(profile, R.id.input_name));
        assertNull(error(profile, R.id.input_email));
        assertEquals("between 4 and 40 alphanumeric characters", error(profile, R.id.input_password));
        assertEquals("Password Do not match", error(profile, R.id.input_reEnterPassword));
    }

    @Test
    public void drawerShowsNobodySignedInAndItsItemsWork() {
        HomeActivity home = host.home();
        // With nobody logged in, the header shows an empty name and the sign-in prompt.
        assertEquals("", header(home, R.id.header_name_txt));
        assertEquals("Sign in to get more features", header(home, R.id.header_email_txt));
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // About, update and rate us each start a view of the same store page.
        for (int item : new int[]{R.id.nav_about, R.id.nav_update, R.id.nav_rateus}) {
            menu.performIdentifierAction(item, 0);
            assertEquals("market://details?id=com.eltevan.premium", shadowOf(host.app).getNextStartedActivity().getDataString());
        }
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back must close the drawer instead of finishing home.
        home.onBackPressed();
        // Lets the drawer's closing animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that draws the closing drawer's last step
        host.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        // Only the quit item finishes home.
        menu.performIdentifierAction(R.id.nav_quit, 0);
        assertTrue(home.isFinishing());
    }
}
