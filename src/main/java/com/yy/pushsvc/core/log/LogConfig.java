package com.yy.pushsvc.core.log;

/** Push log settings: the folder of the log file, whether each line is flushed at once, and logcat output. */
public class LogConfig {
    public final String logDir;
    public final boolean flushEachLine;
    public final boolean printLogcat;

    public LogConfig(String logDir, boolean flushEachLine, boolean printLogcat) {
        this.logDir = logDir;
        this.flushEachLine = flushEachLine;
        this.printLogcat = printLogcat;
    }
}
