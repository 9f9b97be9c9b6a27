/*
 * Becomes the process-wide handler for uncaught exceptions. init installs it once in front of
 * whatever handler was there before. While it is enabled, each crash is appended to the
 * application's crash file and passed to onCrashed. Whether or not it is enabled, the crash is
 * then handed to the previous handler, so the platform's normal crash handling still runs.
 */
package com.cylalix.bluetooth.note;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常的记录: 把堆栈写入应用的崩溃文件，再交给原来的处理器
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private static ErrorReporter instance;

    private CrashReportingApplication application;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String reportUrl;
    private boolean enabled;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void init(Context context) {
        // The context must be a CrashReportingApplication, otherwise this cast throws.
        application = (CrashReportingApplication) context;
        // Installed once: a later init (reporting switched back on) keeps the handler it wraps.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // disable only stops the file write and onCrashed; the chaining below still happens.
        if (enabled) {
            try {
                // Opened in append mode, so each crash adds its thread name and stack trace after
                // the earlier reports.
                PrintWriter writer = new PrintWriter(new FileWriter(application.getCrashReportFile(), true));
                writer.println(thread.getName());
                ex.printStackTrace(writer);
                writer.close();
            } catch (Exception e) {
                Log.e(CrashReportingApplication.LOG_TAG, "crash report not written", e);
            }
            application.onCrashed(thread, ex);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
