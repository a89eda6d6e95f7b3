/*
 * Base for screens that send the app back to the splash screen after it has stayed in the
 * background too long. Each onPause cancels any pending timer and, if timerEnabled is set,
 * schedules a one-shot task that raises activityTimeOut after DISCONNECT_TIMEOUT milliseconds.
 * Each onResume cancels the timer and calls startAgain if the flag is already set. The timer and
 * the flag are static, so every subclass instance shares them: a pause in one screen and a resume
 * in another count as one absence.
 */
package com.eltevan.premium.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity{

    protected static boolean activityTimeOut=false;

    /**
     * Delay in milliseconds (6000, six seconds) that the app may stay paused before the next
     * resume restarts from the splash screen.
     */
    public static final long DISCONNECT_TIMEOUT = 6000;

    /**
     * Holds at most one pending logout timer, because onPause always calls stopTimer before it
     * creates a new one.
     */
    private static Timer timer;

    /**
     * When false, onPause schedules no timer, so a pause doesn't start the timeout countdown.
     */
    protected static boolean timerEnabled = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the timer first so a task still pending can't set the flag after this check. A
        // flag already set means the delay passed while the app was away.
        stopTimer();
        if(activityTimeOut)
            startAgain();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        if (timerEnabled) {
            timer = new Timer();
            Log.i("Main", "Invoking logout timer");
            LogOutTimerTask logoutTimeTask = new LogOutTimerTask();
            timer.schedule(logoutTimeTask, DISCONNECT_TIMEOUT);
        }

    }

    private class LogOutTimerTask extends TimerTask
    {

        @Override
        public void run() {

            // the next onResume restarts from the splash screen
            activityTimeOut = true;
        }
    }
    protected void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            Log.i("Main", "cancel timer");
            timer = null;
        }
    }
    protected void startAgain(){
        // Clears the flag before restarting so later resumes don't trigger another restart.
        activityTimeOut=false;
        Intent i = new Intent(this, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Closes this activity and the ones below it in the task that share its affinity, so the
        // splash screen starts without old screens behind it.
        ActivityCompat.finishAffinity(this);
        startActivity(i);
        finish();
    }
}
