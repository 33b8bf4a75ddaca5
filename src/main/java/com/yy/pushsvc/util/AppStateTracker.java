/*
 * Registers one activity lifecycle listener on the Application and keeps a static count of started
 * activities. isAppOnBackground returns true while that count is zero. The count only moves after
 * appStateTracker has run, so before that call the app always reads as being in the background.
 * Every read and write holds the class lock, the same lock the synchronized static methods use.
 */
package com.yy.pushsvc.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/** Counts the app's started activities: with none, the app is in the background. */
public class AppStateTracker {
    private static int started = 0;
    private static boolean tracking = false;

    public static synchronized void appStateTracker(Context context) {
        // Registers at most once. If the application context is not an Application, tracking stays
        // off, so a later call can still register.
        if (tracking || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        tracking = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    synchronized (AppStateTracker.class) {
                        // Each start adds one and each stop takes one away, e.g. two starts and
                        // one stop leave 1, which means foreground.
                        started++;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    synchronized (AppStateTracker.class) {
                        // Clamped at zero, so a stop whose start was never counted (an activity
                        // started before registration) cannot push the count below zero.
                        started = Math.max(0, started - 1);
                    }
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
            });
    }

    public static synchronized boolean isAppOnBackground() {
        return started == 0;
    }
}
