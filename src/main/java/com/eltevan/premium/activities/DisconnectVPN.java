/*
 * Shows a yes/no dialog asking to disconnect and, at the same time, binds to the OpenVPN service
 * so it can reach the service's internal interface. On yes, it asks the bound service to stop the
 * VPN. However the dialog closes, the activity finishes. The binding made in onCreate is released
 * in onDestroy.
 */
package com.eltevan.premium.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Asks whether to disconnect, and on yes stops the VPN through its service.
 */
public class DisconnectVPN extends BaseActivity {

    /**
     * Null until the binding completes and again after the service disconnects, so the Yes handler
     * must check it before use.
     */
    private IOpenVPNServiceInternal mService;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // Binding happens in the background. The dialog is shown at once, so the user can answer
        // before mService is set.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        new AlertDialog.Builder(this)
                .setTitle("Disconnect")
                .setMessage("Do you want to disconnect the VPN?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If Yes is tapped before the connection arrives, the VPN is left running
                        // but the activity still finishes.
                        if (mService != null) {
                            try {
                                mService.stopVPN(false);
                            } catch (RemoteException e) {
                                // A failed remote call is only logged; the activity still finishes
                                // below.
                                VpnStatus.logException(e);
                            }
                        }
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The No button has no listener of its own. This dismiss listener is what
                        // closes the activity for No, for back and for a tap outside the dialog.
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(mConnection);
        super.onDestroy();
    }
}
