/*
 * Runs the push SDK's background work on one scheduler with two daemon threads, so at most two
 * tasks run at once and the pool does not keep the JVM from exiting.
 */
package com.yy.pushsvc.core.executor;

import com.yy.pushsvc.core.log.PushLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The push SDK's background threads. A task that throws is logged, not rethrown. */
public class PushThreadPool {
    private static final PushThreadPool POOL = new PushThreadPool();

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "yypush-pool");
        t.setDaemon(true);
        return t;
    });

    public static PushThreadPool getPool() {
        return POOL;
    }

    public void execute(Runnable task) {
        execute(task, 0);
    }

    public void execute(final Runnable task, long delayMs) {
        executor.schedule(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                PushLog.inst().log("PushThreadPool- task failed: " + t);
            }
        }, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
    }
}
