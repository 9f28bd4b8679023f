/*
 * Thin wrappers over android.util.Log at the error, info and debug levels, plus two helpers for
 * exceptions. reportErrorToServer formats the exception into a CrashReportTask when the network is
 * available and otherwise only prints the trace.
 */
package com.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void reportErrorToServer(Context context, String className, Exception exception) {
        if (Utils.isNetworkAvailable(context)) {
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            exception.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();
            // Example: a NullPointerException with no message from class Foo gives "CLASS :
            // Foo<br>MESSAGE : null<br><br>" followed by the trace.
            new CrashReportTask(context).execute(new String[]{"CLASS : " + className + "<br>MESSAGE : " + exception.getMessage() + "<br><br>" + stacktrace});
        } else {
            exception.printStackTrace();
        }
    }

    public static void printError(Exception e) {
        e.printStackTrace();
    }
}
