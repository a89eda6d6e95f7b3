/*
 * Stand-in for the OpenVPN engine (a VPN engine and its device, not rebuilt): opens no tunnel.
 * It keeps the connection level, broadcasts it to the app, and while connected counts the app's
 * time allowance (TimePreferences) down with the app's TimerService, stopping at zero.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.eltevan.premium.TimePreferences;
import com.eltevan.premium.TimerService;
import com.eltevan.premium.activities.HomeActivity;

import java.util.Locale;

public class OpenVPNService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerService timer = new TimerService(1000);
    /** Seconds left when the timer was last started. */
    private long allowance;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void updateTimer(long seconds) {
            allowance = seconds;
            if (timer.isTimerRunning())
                timer.startTimer();
        }

        @Override
        public boolean stopVPN(boolean replaceConnection) {
            stopVpn();
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        timer.setTimerListener(new TimerService.TimerListener() {
            @Override
            public void onTimerUpdate(final Long elapsedSeconds) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tick(elapsedSeconds);
                    }
                });
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Started by LaunchVPN with the profile's extras: connects at once. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("de.blinkt.openvpn.profileName")) {
            setLevel(ConnectionStatus.LEVEL_STARTING);
            allowance = TimePreferences.getRemainingTime(this);
            setLevel(ConnectionStatus.LEVEL_CONNECTED);
            timer.startTimer();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.stopTimer();
        super.onDestroy();
    }

    public long getTimeLeft() {
        return allowance - (timer.isTimerRunning() ? timer.elapsedTimeInSeconds() : 0);
    }

    private void tick(long elapsedSeconds) {
        if (!VpnStatus.isVPNActive())
            return;
        long left = Math.max(0, allowance - elapsedSeconds);
        sendBroadcast(new Intent(HomeActivity.BROADCAST_TIME).putExtra("uptime", left));
        if (left == 0)
            stopVpn();
    }

    private void stopVpn() {
        timer.stopTimer();
        VpnStatus.setLevel(ConnectionStatus.LEVEL_NOTCONNECTED);
        sendBroadcast(new Intent(HomeActivity.BROADCAST_ACTION)
                .putExtra("status", ConnectionStatus.LEVEL_DISCONNECTING.name()));
    }

    private void setLevel(ConnectionStatus level) {
        VpnStatus.setLevel(level);
        sendBroadcast(new Intent(HomeActivity.BROADCAST_ACTION).putExtra("status", level.name()));
    }

    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        if (speed)
            bytes = bytes * 8;
        int unit = speed ? 1000 : 1024;
        String suffix = speed ? "bit/s" : "B";
        if (bytes < unit)
            return bytes + " " + suffix;
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return String.format(Locale.getDefault(), "%.1f %s%s", bytes / Math.pow(unit, exp), "kMGTPE".charAt(exp - 1), suffix);
    }
}
