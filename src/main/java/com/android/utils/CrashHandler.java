/*
 * Uncaught-exception handler that writes the stack trace to a string and starts a CrashReportTask
 * to post it when the network is available. It then passes the exception on to whatever handler
 * was the default when it was constructed.
 */
package com.android.utils;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        // Captured before this handler is installed, so the earlier default behaviour still
        // follows the report.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        exception.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        if(Utils.isNetworkAvailable(activity))
            new CrashReportTask(activity).execute(new String[]{stacktrace});


        defaultHandler.uncaughtException(thread, exception);
    }
}
