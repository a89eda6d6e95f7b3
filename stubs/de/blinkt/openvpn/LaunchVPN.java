/*
 * Stand-in for the OpenVPN engine (a VPN engine and its device, not rebuilt): asks for no VPN
 * permission; hands the profile's extras to OpenVPNService and finishes.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;

public class LaunchVPN extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, OpenVPNService.class).putExtras(getIntent()));
        finish();
    }
}
