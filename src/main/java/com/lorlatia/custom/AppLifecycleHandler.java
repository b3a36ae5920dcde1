/*
 * Keeps a count of activities that are between onActivityStarted and onActivityStopped, and writes
 * the preference only when that count crosses between zero and one. The lifecycle callbacks other
 * than start and stop do nothing. The count lives in this instance, so it only reflects the
 * activities whose callbacks reach this object.
 */
package com.lorlatia.custom;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Counts the started activities and keeps the IS_FOREGROUND preference true while at least one
 * is started, false once none is. MainActivity.NotificationReceiver reads it.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities started and not yet stopped; the guard in onActivityStopped keeps it from going
     * below zero.
     */
    private int startedCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from 0 to 1 writes: a second activity starting while the first is still
        // started moves 1 to 2 and writes nothing.
        if (startedCount == 1) {
            SetForeground(activity, true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop with no counted start leaves the count at 0 and still writes false below.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            SetForeground(activity, false);
        }
    }

    /**
     * apply() queues the write and returns without waiting for it to reach disk.
     */
    private void SetForeground(Activity activity, boolean foreground) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("IS_FOREGROUND", foreground).apply();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
