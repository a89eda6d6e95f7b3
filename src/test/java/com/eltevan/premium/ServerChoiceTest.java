/*
 * Checks server choice and background timeout under Robolectric with Host. chooseSecondServer
 * picks a server on the map screen and hands the result to home. It returns the profile name of
 * the last LaunchVPN activity home starts. That lets the tests compare what a non-premium user and
 * a premium user get. A third test checks when returning from the background restarts at the
 * splash screen.
 */
package com.eltevan.premium;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevan.premium.activities.BaseActivity;
import com.eltevan.premium.activities.HomeActivity;
import com.eltevan.premium.activities.MapActivity;
import com.eltevan.premium.activities.SplashActivity;
import com.eltevan.premium.activities.UserProfileActivity;
import com.eltevan.premium.util.CredentialsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.blinkt.openvpn.LaunchVPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(false);
    }

    /** Picks the second server (United States) from the map, and returns the VPN started last. */
    private String chooseSecondServer(HomeActivity home) {
        home.findViewById(R.id.toolbar_map_img).performClick();
        // The map toolbar image must open MapActivity.
        Activity map = host.next();
        assertTrue(map instanceof MapActivity);
        ListView list = (ListView) map.findViewById(R.id.servers_list);
        assertEquals("United States", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        // Robolectric does not deliver activity results by itself, so the map's result is handed
        // to home here.
        shadowOf(home).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String vpn = null;
        // Drains every activity started since the choice. Each must be LaunchVPN, and the last
        // profile name wins. The result is null if none was started.
        for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            assertEquals(LaunchVPN.class.getName(), started.getComponent().getClassName());
            vpn = started.getStringExtra("de.blinkt.openvpn.profileName");
        }
        return vpn;
    }

    @Test
    public void aUserWhoIsNotPremiumStaysOnThePublicServer() {
        HomeActivity home = host.home();
        // The user chose United States, but the VPN started and the label shown are both Japan.
        assertEquals("Japan", chooseSecondServer(home));
        assertEquals("Japan", ((TextView) home.findViewById(R.id.selected_profile_name)).getText().toString());
    }

    @Test
    public void aPremiumUserGetsTheServerChosen() throws Exception {
        CredentialsManager.call("POST", "/api/register",
                "name=Pat&email=pat%40example.com&password=secret1&password_confirmation=secret1", null);
        // The flag is set on the server before login, so /api/user reports premium and login
        // stores it.
        host.admin.setPremium("pat@example.com", true);
        Activity profile = host.start(new Intent(host.app, UserProfileActivity.class));
        ((EditText) profile.findViewById(R.id.input_email)).setText("pat@example.com");
        ((EditText) profile.findViewById(R.id.input_password)).setText("secret1");
        profile.findViewById(R.id.btn_login).performClick();
        // Splash, then ad, then home.
        host.next();
        host.next();
        HomeActivity home = (HomeActivity) host.next();
        assertEquals("United States", chooseSecondServer(home));
    }

    @Test
    public void sixSecondsInTheBackgroundRestartAtTheSplashScreen() throws Exception {
        host.home();
        // A one-second stay in the background must not lead to the splash screen.
        host.controller.pause().stop();
        Thread.sleep(1000);
        host.controller.restart().start().resume();
        for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; )
            assertNotEquals(SplashActivity.class.getName(), started.getComponent().getClassName());

        host.controller.pause().stop();
        // Waits 500 ms past BaseActivity's timeout, after which coming back must start the splash
        // screen.
        Thread.sleep(BaseActivity.DISCONNECT_TIMEOUT + 500);
        host.controller.restart().start().resume();
        assertTrue(host.next() instanceof SplashActivity);
    }
}
