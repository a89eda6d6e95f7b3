package com.eltevan.premium;

import android.app.Activity;

import com.eltevan.premium.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would (README: "Start the app"): the admin-server stand-in, then the
 * launcher activity and each screen it leads to, printing each one, until the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host(true);
        System.out.println("Admin server stand-in on " + host.admin.getUrl());
        for (Activity screen = host.launch(); !(screen instanceof HomeActivity); )
            screen = host.next();
        host.admin.stop();
    }
}
