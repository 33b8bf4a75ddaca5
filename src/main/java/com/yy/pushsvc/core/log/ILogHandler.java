package com.yy.pushsvc.core.log;

/** Where the push SDK's log lines go when the app gives its own handler. */
public interface ILogHandler {
    void log(String msg);
}
