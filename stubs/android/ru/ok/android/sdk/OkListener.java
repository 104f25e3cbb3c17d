// Stand-in for ru.ok:odnoklassniki-android-sdk (OkListener): the served 2.1.8 declares it in Kotlin with a non-null
// JSONObject, which the app's overrides with JSONObject? do not match; this Java interface takes both.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
