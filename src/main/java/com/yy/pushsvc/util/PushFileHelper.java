/*
 * Keeps one shared log writer behind a singleton. setLogConfig opens the file, or reopens it when
 * needed, and write appends timestamped lines. Every method that touches the writer holds the
 * instance lock, so lines written at the same time do not interleave. If the folder cannot be
 * made, the file cannot be opened or a write fails, the writer is dropped. Writes are then skipped
 * until setLogConfig opens the file again.
 */
package com.yy.pushsvc.util;

import android.content.Context;

import com.yy.pushsvc.core.log.LogConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends the push log to yypush.log in the configured folder. Nothing is written before a config is set. */
public class PushFileHelper {
    private static final PushFileHelper INSTANCE = new PushFileHelper();

    private LogConfig logConfig;
    private Writer writer;
    /**
     * SimpleDateFormat is not thread-safe; here it is only used inside synchronized write.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static PushFileHelper instance() {
        return INSTANCE;
    }

    /**
     * Takes a Context but does not use it; it returns the same instance so calls can be chained.
     */
    public PushFileHelper init(Context context) {
        return this;
    }

    public synchronized PushFileHelper setLogConfig(LogConfig config) {
        // A null config keeps the current config and writer. The same folder with an open writer
        // only replaces the config object, e.g. to change flushEachLine, and does not reopen the
        // file. The same folder with no writer goes on to reopen it.
        if (config == null || (logConfig != null && config.logDir.equals(logConfig.logDir) && writer != null)) {
            logConfig = config == null ? logConfig : config;
            return this;
        }
        close();
        logConfig = config;
        File dir = new File(config.logDir);
        // If the folder neither exists nor can be created, the writer stays null after close and
        // every write is dropped.
        if (dir.isDirectory() || dir.mkdirs()) {
            try {
                // Opened in append mode, so earlier log lines survive a reopen.
                writer = new FileWriter(new File(dir, "yypush.log"), true);
            } catch (IOException e) {
                writer = null;
            }
        }
        return this;
    }

    public synchronized LogConfig getLogConfig() {
        return logConfig;
    }

    public synchronized void write(String msg) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(format.format(new Date()) + " " + msg + "\n");
            // Without a flush after each line, lines wait in the writer's buffer until it fills or
            // is closed.
            if (logConfig.flushEachLine) {
                writer.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    private void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
