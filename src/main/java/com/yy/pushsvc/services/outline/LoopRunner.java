package com.yy.pushsvc.services.outline;

import android.os.Handler;
import android.os.HandlerThread;

/** Runs a task on a HandlerThread: first after onStart's delay (ms), then after each onUpdate's delay (s). */
public class LoopRunner {
    private final HandlerThread thread;
    private final Handler handler;
    private final Runnable task;

    public LoopRunner(HandlerThread thread, Runnable task) {
        this.thread = thread;
        this.handler = new Handler(thread.getLooper());
        this.task = task;
    }

    public void onStart(long delayMs) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }

    public void onUpdate(long delaySec) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delaySec * 1000L);
    }

    public void onStop() {
        handler.removeCallbacks(task);
        thread.quitSafely();
    }
}
