// Stand-in for com.google.firebase:firebase-crashlytics: the real one needs a configured FirebaseApp and Google's
// servers (getInstance() throws without them). This one writes the user and the messages to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void log(String message) {
        Log.i("Crashlytics", "user " + userId + ": " + message);
    }
}
