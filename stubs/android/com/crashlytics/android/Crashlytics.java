// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android, not served): writes what the app reports to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static String userIdentifier = "";

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void log(String msg) {
        Log.i(TAG, "[" + userIdentifier + "] " + msg);
    }
}
