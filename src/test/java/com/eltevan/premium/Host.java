package com.eltevan.premium;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.function.Supplier;

import com.eltevan.premium.activities.HomeActivity;

import de.blinkt.openvpn.core.OpenVPNService;
import server.AdminServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android host's part under Robolectric: runs the admin-server stand-in, starts each
 * activity and service that the app asks for, and hands the VPN service's binder to the app.
 */
public class Host {

    public final AdminServer admin;
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<OpenVPNService> vpn = Robolectric.buildService(OpenVPNService.class).create();
    private final boolean print;
    /** The controller of the activity started last */
    public ActivityController<? extends Activity> controller;

    public Host(boolean print) throws IOException {
        this.print = print;
        admin = new AdminServer(0);
        System.setProperty("admin.url", admin.getUrl());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, OpenVPNService.class).setAction("de.blinkt.openvpn.START_SERVICE"),
                new ComponentName(app, OpenVPNService.class), vpn.get().onBind(null));
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** From the launcher to the home screen, through the splash and ad screens. */
    public HomeActivity home() {
        launch();
        next();
        return (HomeActivity) next();
    }

    /** Waits for the app to ask for an activity and starts it. */
    public Activity next() {
        return start(waitFor(() -> shadowOf(app).getNextStartedActivity()));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            idle();
            if (print)
                System.out.println("== " + type.getSimpleName() + " ==" + texts(activity.getWindow().getDecorView()));
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread's pending work, and the services the app started on the way. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            vpn.withIntent(service).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles until the value is there (not null, not false), for ten seconds at most. */
    public <T> T waitFor(Supplier<T> value) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result))
                return result;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("the app did not get there in time");
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        String text = "";
        if (view instanceof TextView) {
            CharSequence shown = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (shown != null && shown.length() > 0)
                text = "\n  " + (view instanceof EditText ? "[" + shown + "]" : shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }
}
