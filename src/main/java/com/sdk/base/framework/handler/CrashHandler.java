/*
 * Handles uncaught exceptions by printing the throwable, then passing the thread and throwable to
 * a delegate set through setUncaughtExceptionHandler. When no delegate is set, the exception is
 * only printed.
 */
package com.sdk.base.framework.handler;

import androidx.annotation.Keep;

import com.sdk.crash.CrashConfig;

public class CrashHandler implements Thread.UncaughtExceptionHandler {


    public static Thread.UncaughtExceptionHandler delegate;

    // 提供给外部设置当前应用的异常处理默认类
    @Keep
    public static void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler delegate) {
        CrashHandler.delegate = delegate;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.out.println("----" + e);
        int state = CrashConfig.state;
        // 主工程开发者加入的异常处理类捕获异常也由外部开发者自行处理
        Thread.UncaughtExceptionHandler handler = delegate;
        if (null != handler) {
            handler.uncaughtException(t, e);
        }
    }

}
