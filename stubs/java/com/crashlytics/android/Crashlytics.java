// Stand-in for Crashlytics (a crash-reporting service that no registry here serves):
// logException writes the exception to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /**
     * Unlike Crashlytics, nothing is recorded as a non-fatal issue.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
