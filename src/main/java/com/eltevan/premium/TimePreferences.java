/*
 * Keeps one non-negative long under a single key in an app-private preferences file, and reads it
 * back with a default of 0 when nothing has been saved.
 */
package com.eltevan.premium;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Use SharedPreferences to store time
 */

public class TimePreferences {

    private static String PREF_FILE_NAME = "botchangertimeprefs";
    private static String PREF_TIME = "pref_time";


    public static long getRemainingTime(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getLong(PREF_TIME, 0);
    }

    public static void setRemainingTime(Context context, long remainingTime) {
        // Negative values are stored as 0, and commit writes synchronously before returning.
        remainingTime = (remainingTime < 0) ? 0 : remainingTime;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        edit.putLong(PREF_TIME, remainingTime);
        edit.commit();
    }

    /**
     * Returns the unclamped sum: with 5 stored, adding -8 stores 0 but returns -3.
     */
    public static long addRemainingTime(Context context, long time) {
        long currentTime = getRemainingTime(context);
        currentTime += time;

        setRemainingTime(context, currentTime);
        return currentTime;
    }


}
