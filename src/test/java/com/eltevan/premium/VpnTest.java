package com.eltevan.premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.eltevan.premium.activities.DisconnectVPN;
import com.eltevan.premium.activities.HomeActivity;
import com.eltevan.premium.util.ServersManager;
import com.eltevan.premium.views.TimeWarningDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.VpnStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(false);
    }

    private static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Lets the clock run on, and waits for the VPN service's next tick to reach the screen. */
    private void waitForTick(Activity home, String timer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.waitFor(() -> timer.equals(text(home, R.id.timer_txt)));
    }

    @Test
    public void connectingCountsTheTimeDownAndStopsAtZero() {
        TimePreferences.setRemainingTime(host.app, 2);
        HomeActivity home = host.home();
        home.findViewById(R.id.connect_button).performClick();
        Activity launch = host.next();
        assertTrue(launch instanceof LaunchVPN);
        assertEquals("Japan", launch.getIntent().getStringExtra("de.blinkt.openvpn.profileName"));
        assertEquals(ServersManager.getMyInstance().getPublicServer().getConfigData(),
                launch.getIntent().getStringExtra("de.blinkt.openvpn.profileData"));
        assertEquals("198.51.100.10", launch.getIntent().getStringExtra("de.blinkt.openvpn.profileIP"));
        assertEquals("Disconnect", text(home, R.id.connect_button));
        assertEquals("Connected", text(home, R.id.status_msg));

        waitForTick(home, "00:01");
        assertEquals(1, TimePreferences.getRemainingTime(host.app));
        waitForTick(home, "00:00");
        assertEquals(0, TimePreferences.getRemainingTime(host.app));
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Ready to connect", text(home, R.id.status_msg));
        assertEquals("Connect", text(home, R.id.connect_button));

        for (String status : new String[]{"LEVEL_STARTING", "LEVEL_AUTH_FAILED"})
            host.app.sendBroadcast(new Intent(HomeActivity.BROADCAST_ACTION).putExtra("status", status));
        host.idle();
        assertEquals("Authentication Failed", text(home, R.id.status_msg));
        assertEquals("Connect", text(home, R.id.connect_button));
    }

    @Test
    public void withNoTimeLeftConnectOffersAnHour_thenDisconnectAsks() {
        HomeActivity home = host.home();
        home.findViewById(R.id.connect_button).performClick();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof TimeWarningDialog);
        warning.findViewById(R.id.btn_no).performClick();
        assertFalse(warning.isShowing());
        assertEquals(3600, TimePreferences.getRemainingTime(host.app));
        assertEquals(3600, host.vpn.get().getTimeLeft());
        assertEquals("01:00:00", text(home, R.id.timer_txt));

        home.findViewById(R.id.connect_button).performClick();
        host.next();
        assertTrue(VpnStatus.isVPNActive());
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            home.findViewById(R.id.connect_button).performClick();
            Activity disconnect = host.next();
            assertTrue(disconnect instanceof DisconnectVPN);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
            host.idle();
            assertTrue(disconnect.isFinishing());
            assertEquals(answer == DialogInterface.BUTTON_NEGATIVE, VpnStatus.isVPNActive());
        }
        assertEquals("Ready to connect", text(home, R.id.status_msg));
    }
}
