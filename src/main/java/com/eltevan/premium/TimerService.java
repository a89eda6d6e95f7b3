package com.eltevan.premium;

import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Timer that runs on a separate thread and provides the elapsed time so far
 * it can be used for scheduled operations
 */

public class TimerService {
    private final String TAG = TimerService.class.getSimpleName();
    /**
     * The delay in millis passed at construction; the timer itself ticks once per second
     */
    private int delayMillis;

    private boolean isTimerRunning;

    private TimerListener timerListener = null;

    static ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(5);


    ScheduledFuture<?> scheduledFuture;

    /**
     * The time at which the timer was started
     */
    private long startTime = 0;

    public TimerService(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * starts the timer
     */
    public void startTimer() {
        // Cancels any earlier task first, so repeated starts never leave two repeating tasks
        // ticking.
        stopTimer();
        //remove any existing callbacks so that we don't end up with multiple threads running

        startTime = SystemClock.uptimeMillis();
        isTimerRunning = true;

       // Runs on an executor pool thread, not the main thread, so a listener that touches views
       // must post back to it. With an initial delay of 0, the first update arrives at once with 0
       // seconds.
       scheduledFuture = scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                if (timerListener != null)
                    timerListener.onTimerUpdate(elapsedTimeInSeconds());
            }
        }, 0, 1, TimeUnit.SECONDS);

    }

    /**
     * stops the timer
     */
    public void stopTimer() {
        // scheduledFuture is null until the first start, so this guard also keeps a stop before
        // any start from touching it.
        if (!isTimerRunning)
            return;
        try{
            // Passing false lets a tick already in progress finish.
            scheduledFuture.cancel(false);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        isTimerRunning = false;
    }

    /**
     * How much time has elapsed since starting the timer
     */
    public long elapsedTimeInSeconds() {
        // Truncates to whole seconds, so 2999 ms gives 2. uptimeMillis does not advance during
        // deep sleep.
        return (SystemClock.uptimeMillis() - startTime) / 1000;
    }

    public void setTimerListener(TimerListener listener) {
        timerListener = listener;
    }

    public boolean isTimerRunning() {
        return isTimerRunning;
    }

    public interface TimerListener {
        void onTimerUpdate(Long elapsedSeconds);
    }
}
