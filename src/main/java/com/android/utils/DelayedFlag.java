package com.android.utils;

import android.os.Handler;

/**
 * Holds a flag that stays set for a given time after blockFor() is called.
 */

public class DelayedFlag {

    /**
     * Static, so one flag is shared across the whole app.
     */
    private static boolean blocked;

    /**
     * Created at class load, so the first access must happen on a thread with a Looper, normally
     * the main thread.
     */
    private static Handler handler = new Handler();

    public static boolean isBlocked() {
        return blocked;
    }

    /**
     * An earlier pending reset is cancelled, so the flag stays set for this whole period.
     */
    public static void blockFor(long milliseconds) {
        blocked = true;
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask, milliseconds);
    }

    static Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            blocked = false;
        }
    };
}
