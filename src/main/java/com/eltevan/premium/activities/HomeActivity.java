/*
 * Runs the main VPN screen: a navigation drawer, a connect button that morphs between Connect, a
 * progress bar and Disconnect, the chosen server's country, and a countdown of remaining seconds.
 * Taps open server selection or start and stop the tunnel through the LaunchVPN and DisconnectVPN
 * activities. The service reports back through a status broadcast and a time broadcast, which
 * drive the button and the timer. The selected server, remaining time and last status are static,
 * so they outlive a recreated activity, and remaining time is also saved through TimePreferences
 * and reloaded on each resume. The service is bound on resume and unbound on pause, so addTime can
 * push new time to a running tunnel.
 */
package com.eltevan.premium.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevan.premium.R;
import com.eltevan.premium.TimePreferences;
import com.eltevan.premium.util.CredentialsManager;
import com.eltevan.premium.util.Server;
import com.eltevan.premium.util.ServersManager;
import com.eltevan.premium.views.TimeWarningDialog;
import com.dd.morphingbutton.MorphingButton;
import com.dd.morphingbutton.impl.IndeterminateProgressButton;
import com.google.gson.GsonBuilder;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

public class HomeActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        VpnStatus.ByteCountListener,
        VpnStatus.StateListener{


    private final static String TAG = HomeActivity.class.getSimpleName();
    /**
     * Intent action the status receiver filters on. Its broadcasts carry a "status" extra holding
     * a ConnectionStatus constant name.
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    /**
     * Intent action the time receiver filters on. Its broadcasts carry the remaining seconds in an
     * "uptime" extra.
     */
    public static final String BROADCAST_TIME = "de.blinkt.openvpn.VPN_TIME";

    private boolean isUser=false;

    /**
     * Static, so a server picked on the map survives recreation of this activity. initVpnProfile
     * may replace it with the public server.
     */
    private static Server selectedServer;
    /**
     * Remaining connection time in seconds. Zero or less makes the connect button show the time
     * warning dialog instead of connecting.
     */
    private static long remainingTime=0;
    private static ConnectionStatus mStatus = ConnectionStatus.LEVEL_NOTCONNECTED;
    private TextView statusMsg,trafficIn,trafficOut,timerText,selectedProfileTextView;
    private TextView userEmailTextView,userNameTextView;
    private TextView trafficTotalIn, trafficTotalOut;
    private View trafficView;

    private BroadcastReceiver statusReceiver,trafficReceiver,timeReceiver;

    private IndeterminateProgressButton connectionButton;

    private IOpenVPNServiceInternal mService;

    /**
     * Binder link to the running OpenVPN service. mService is null until the bind in onResume
     * completes, or after the service disconnects, so callers must check it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }

    };

    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Bot Changer");
        setSupportActionBar(toolbar);
        // Resets the shared timeout flag so the onResume that follows a fresh creation doesn't
        // bounce straight back to the splash screen.
        activityTimeOut=false;
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //-----initializing layout
        statusMsg=findViewById(R.id.status_msg);
        trafficView=findViewById(R.id.traffic_view);
        trafficIn=findViewById(R.id.traffic_in_txt);
        trafficOut=findViewById(R.id.traffic_out_txt);
        trafficTotalIn=findViewById(R.id.traffic_total_in_txt);
        trafficTotalOut=findViewById(R.id.traffic_total_out_txt);
        timerText=findViewById(R.id.timer_txt);
        selectedProfileTextView=findViewById(R.id.selected_profile_name);
        View headerView=navigationView.getHeaderView(0);
        userNameTextView=headerView.findViewById(R.id.header_name_txt);
        userEmailTextView=headerView.findViewById(R.id.header_email_txt);
        // Starts with the traffic panel hidden and the timer at "00:00", the output of
        // secToString(0).
        trafficView.setVisibility(View.GONE);
        timerText.setText(secToString(0));

        connectionButton=findViewById(R.id.connect_button);
        connectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrStopVPN();
            }
        });
        findViewById(R.id.server_title_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectServer();
            }
        });
        findViewById(R.id.toolbar_map_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectServer();
            }
        });


        // Sets the first button state from the library's VPN status, so reopening the screen
        // during a live tunnel shows Disconnect at once.
        if(checkStatus()){

            connectionButton.unblockTouch();
            connectionButton.morph(getMorphGreen("Disconnect"));
            statusMsg.setText("Connected");
        }
        else{
            connectionButton.unblockTouch();
            connectionButton.morph(getMorphBlue("Connect"));
            statusMsg.setText("Ready to connect");
        }

        //------initializing broadcast receiver------//
        this.statusReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveStatus(context,intent);
            }
        };
        // Registered here and unregistered in onDestroy. Both receivers live for the whole
        // activity lifetime, not just while it is visible.
        registerReceiver(statusReceiver, new IntentFilter(
                BROADCAST_ACTION));
        this.timeReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras count as 0 seconds. The value is saved at once so onResume can
                // restore it after the activity is recreated.
                remainingTime=intent.getLongExtra("uptime",0);
                timerText.setText(secToString(remainingTime));
                TimePreferences.setRemainingTime(getApplicationContext(),remainingTime);
            }
        };
        registerReceiver(timeReceiver, new IntentFilter(
                BROADCAST_TIME));

        this.trafficReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        //------initializing broadcast receiver ends------//

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 matches selectServer. The map screen returns the chosen server as Gson
        // JSON, which is parsed and then checked by initVpnProfile before the VPN starts.
        if(requestCode==101 && resultCode== Activity.RESULT_OK){
            String serverJson=data.getStringExtra("selectedServer");
            selectedServer= new GsonBuilder().create().fromJson(serverJson,Server.class);
            initVpnProfile();
            startVPN();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding on every resume pairs with the unbind in onPause. BIND_AUTO_CREATE creates the
        // service if it isn't running.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        //Update the Profile
        remainingTime= TimePreferences.getRemainingTime(this);
        initVpnProfile();
        checkLoggedIn();

    }

    @Override
    protected void onPause() {
        unbindService(mConnection);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Matches the two registerReceiver calls in onCreate. trafficReceiver is never registered,
        // so it isn't unregistered here.
        unregisterReceiver(statusReceiver);
        unregisterReceiver(timeReceiver);
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The about, update and rate items all open the same store listing.
        if (id == R.id.nav_profile) {
            launchLoginActivity();
        } else if (id == R.id.nav_about) {
            openPlayStoreLink();

        } else if (id == R.id.nav_update) {
            openPlayStoreLink();

        } else if (id == R.id.nav_rateus) {
            openPlayStoreLink();

        } else if (id == R.id.nav_quit) {
            // Finishes only this activity and leaves the VPN service running.
            this.finish();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {


        final Resources resources =getResources();
        final String format = "%2$s %1$s";

        String.format(format, OpenVPNService.humanReadableByteCount(in, false, resources), OpenVPNService.humanReadableByteCount(diffIn / 2, true, resources));
        String.format(format, OpenVPNService.humanReadableByteCount(out, false, resources), OpenVPNService.humanReadableByteCount(diffOut / 2, true, resources));

    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        // Shows the state reported to this listener as a long toast.
        Toast.makeText(this,"Statue Update: "+state,Toast.LENGTH_LONG).show();
    }


    /**
     * Check the user login status and update informtion on Navigation pane.
     * If user isn't logged in, then corresponding message is set in the login layout.
     */
    private void checkLoggedIn(){
        CredentialsManager credentialsManager=CredentialsManager.getInstance(this);
        isUser=credentialsManager.isLoggedIn();
        if(isUser){
            userNameTextView.setText(credentialsManager.getUserName());
            userEmailTextView.setText(credentialsManager.getEmail());
        }else{
            userNameTextView.setText("");
            // A blank name line and a sign-in prompt replace the user details when nobody is
            // logged in.
            userEmailTextView.setText("Sign in to get more features");
        }
    }

    /**
     * Tries the store app's market: URI first. If no app handles it, startActivity throws
     * ActivityNotFoundException and the web listing opens instead.
     */
    void openPlayStoreLink(){
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    /**
     * Formats seconds as mm:ss, adding an hour field only from one hour up. For example, 3725
     * gives min 62, hour 1, then min 2 and seconds 5, so "01:02:05", while 125 gives "02:05".
     */
    private String secToString(long seconds){
        long min = seconds / 60;
        final long hour = min / 60;
        min = min % 60;
        seconds = seconds % 60;
        return (hour>0)?String.format("%02d:%02d:%02d", hour, min, seconds):String.format("%02d:%02d", min, seconds);
    }

    /**
     * Launch the {@link UserProfileActivity} activity
     */
    private void launchLoginActivity(){
        Intent intent=new Intent(this,UserProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Restarts from the splash screen and finishes this activity. startVPN uses it when no server
     * is available yet.
     */
    private void reloadActivity(){
        Intent i = new Intent(this, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void selectServer(){
        // The result comes back in onActivityResult under request code 101.
        startActivityForResult(new Intent(this,MapActivity.class),101);
    }

    /**
     * The "status" extra must be the exact name of a ConnectionStatus constant, or valueOf throws.
     * The disconnecting and starting levels are handled here and recorded in mStatus. Other levels
     * reach changeServerStatus only while the VPN is active, or when they are auth-failed or
     * not-connected, which can arrive after the tunnel is gone.
     */
    private void receiveStatus(Context context,Intent intent){
        String status = intent.getStringExtra("status");
        ConnectionStatus connectionStatus=ConnectionStatus.valueOf(status);
        if(connectionStatus==ConnectionStatus.LEVEL_DISCONNECTING){
            mStatus=connectionStatus;
            morphToDisconnected();
        }else if(connectionStatus==ConnectionStatus.LEVEL_STARTING){
            mStatus=connectionStatus;
            simulateProgress();
        }
        if(checkStatus() || connectionStatus==ConnectionStatus.LEVEL_AUTH_FAILED
                || connectionStatus==ConnectionStatus.LEVEL_NOTCONNECTED)
            changeServerStatus(connectionStatus);
    }

    private boolean checkStatus(){
      return VpnStatus.isVPNActive();
    }

    /**
     * Maps a connection level to the button and status text. Levels without a case leave both
     * unchanged.
     */
    private void changeServerStatus(ConnectionStatus level){
        switch (level) {
            case LEVEL_CONNECTED:
                morphToConnected();
                break;
            case UNKNOWN_LEVEL:
                connectionButton.unblockTouch();
                connectionButton.morph(getMorphBlue("Connect"));
                statusMsg.setText("UNKNOWN");
                break;
            case LEVEL_VPNPAUSED:
                statusMsg.setText("Connection Paused");
                break;
            case LEVEL_CONNECTING_SERVER_REPLIED:
                statusMsg.setText("Authenticating the credentials");
                break;
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                statusMsg.setText("Waiting for server response");
                break;
            case LEVEL_NONETWORK:
                morphToDisconnected();
                break;
            case LEVEL_NOTCONNECTED:
                morphToDisconnected();
                // Set after morphToDisconnected, so it replaces the "Ready to connect" text that
                // morph wrote.
                statusMsg.setText("VPN Service started");
                break;
            case LEVEL_START:
                statusMsg.setText("VPN Service started");
                break;
            case LEVEL_AUTH_FAILED:
                morphToDisconnected();
                statusMsg.setText("Authentication Failed");
                break;
            case LEVEL_WAITING_FOR_USER_INPUT:
                statusMsg.setText("Waiting for user credentials");
                break;
        }
    }

    /**
     * Picks the server to show and use. With none chosen it takes the public server. A non-premium
     * user whose choice has a different host name is switched to the public server, and the VPN
     * starts right away. The label is updated only when a server exists, because getPublicServer
     * may still leave it null.
     */
    private void initVpnProfile(){
        if(selectedServer==null){
            selectedServer= ServersManager.getMyInstance().getPublicServer();
        }else {
            CredentialsManager credentialsManager= CredentialsManager.getInstance(this);
            if(!credentialsManager.isPrimiumUser()){
                Server publicServer=ServersManager.getMyInstance().getPublicServer();
                if(!selectedServer.getHostName().equals(publicServer.getHostName())){
                    selectedServer=publicServer;
                    startVPN();
                }
            }
        }
        if(selectedServer!=null)
            selectedProfileTextView.setText(selectedServer.getCountryLong());
    }

    /**
     * Routes the button tap. A live tunnel opens DisconnectVPN, no remaining time (0 or less)
     * opens the warning dialog, and otherwise the button turns into a progress bar before the VPN
     * is launched.
     */
    private void startOrStopVPN(){
        if (VpnStatus.isVPNActive()){
            startActivity(new Intent(this, DisconnectVPN.class));
        } else if (remainingTime <= 0) {
            showTimeWarningDialog();
        } else {
            simulateProgress();
            startVPN();
        }
    }

    /**
     * Confirming the dialog closes it and adds an hour of time. The user still has to tap connect
     * again.
     */
    private void showTimeWarningDialog(){
        final TimeWarningDialog dialog=new TimeWarningDialog(this);
        dialog.setConfirmation(new TimeWarningDialog.TimeDialogConfirmation() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                addTime();
            }
        });
        dialog.show();
    }

    /**
     * Adds 3600 seconds. For example, 120 remaining becomes 3720, shown as "01:02:00". The new
     * total is saved first, then shown only while disconnected, since the time broadcasts update
     * the label during a connection. It is also sent to the bound service if there is one; a
     * RemoteException is logged and the local value is kept.
     */
    private void addTime(){
        long addedTime=remainingTime+3600;
        TimePreferences.setRemainingTime(this,addedTime);
        if(!checkStatus())
            timerText.setText(secToString(addedTime));
        remainingTime=addedTime;
        if(mService != null){
            try {
                mService.updateTimer(remainingTime);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
                Log.d(TAG,"time instance file updated");
            }
        }
    }


    /**
     * With no server it restarts from the splash screen. Otherwise it hands the server's name,
     * config data and IP to LaunchVPN as intent extras.
     */
    private void startVPN(){
        if(selectedServer==null) {
            reloadActivity();
        }else {
            Intent intent = new Intent(this, LaunchVPN.class);
            intent.putExtra("de.blinkt.openvpn.profileName", selectedServer.getCountryLong());
            intent.putExtra("de.blinkt.openvpn.profileData",selectedServer.getConfigData());
            intent.putExtra("de.blinkt.openvpn.profileIP",selectedServer.getIp());
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
    }
    private void morphToConnected(){
        connectionButton.unblockTouch();
        connectionButton.morph(getMorphGreen("Disconnect"));
        statusMsg.setText("Connected");
    }

    private void morphToDisconnected(){
        connectionButton.unblockTouch();
        connectionButton.morph(getMorphBlue("Connect"));
        statusMsg.setText("Ready to connect");
    }

    /**
     * Base morph parameters shared by the colored variants: the animation length and size come
     * from resources, and the corner radius is fixed at 50.
     */
    MorphingButton.Params getMorphDefault() {
        return MorphingButton.Params.create()
                .duration(integer(R.integer.mb_animation))
                .cornerRadius(50)
                .width(dimen(R.dimen.mb_width_200))
                .height(dimen(R.dimen.mb_height_56));
    }

    MorphingButton.Params getMorphGreen(String text) {
        return getMorphDefault()
                .color(color(R.color.mb_green))
                .colorPressed(color(R.color.mb_green_dark))
                .text(text);
    }

    MorphingButton.Params getMorphBlue(String text) {
        return getMorphDefault()
                .color(color(R.color.mb_blue))
                .colorPressed(color(R.color.mb_blue_dark))
                .text(text);
    }

    /**
     * Blocks touches while the button shows a thin progress bar. Touch comes back only when
     * morphToConnected, morphToDisconnected or the unknown-level case calls unblockTouch.
     */
    private void simulateProgress() {
        final int blueColor = color(R.color.mb_blue);
        final int grayColor = color(R.color.mb_gray);
        final int cornerRadius = dimen(R.dimen.mb_corner_radius_4);
        final int width = dimen(R.dimen.mb_width_200);
        final int height = dimen(R.dimen.mb_height_8);
        final int duration = integer(R.integer.mb_animation);

        connectionButton.blockTouch(); // prevent user from many clicks
        connectionButton.morphToProgress(grayColor, cornerRadius, width, height, duration, blueColor);
    }

    private MorphingButton.Params getMorphRed(String text) {
        return getMorphDefault()
                .color(color(R.color.mb_red))
                .colorPressed(color(R.color.mb_red_dark))
                .text(text);
    }

    /**
     * Resources.getDimension returns pixels as a float, and the cast drops the fraction. For
     * example, 56.7 becomes 56.
     */
    public int dimen(@DimenRes int resId) {
        return (int)getResources().getDimension(resId);
    }

    public int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    public int integer(@IntegerRes int resId) {
        return getResources().getInteger(resId);
    }




}
