package com.eltevan.premium;

import android.app.Activity;
import android.widget.TextView;

import com.eltevan.premium.activities.AdActivity;
import com.eltevan.premium.activities.HomeActivity;
import com.eltevan.premium.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsServersAndReachesHomeOnThePublicServer() throws Exception {
        Host host = new Host(false);
        assertTrue(host.launch() instanceof SplashActivity);
        Activity ad = host.next();
        assertTrue(ad instanceof AdActivity);
        HomeActivity home = (HomeActivity) host.next();
        assertEquals("Japan", ((TextView) home.findViewById(R.id.selected_profile_name)).getText().toString());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void withTheAdminServerDownSplashSaysSoAndGoesOn() throws Exception {
        Host host = new Host(false);
        host.admin.stop();
        host.launch();
        assertTrue(host.next() instanceof AdActivity);
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
    }
}
