package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * STAND-IN for Firebase Crashlytics, which is not served here: non-fatal exceptions go to the
 * log.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal", throwable);
    }
}
