// Stand-in for ru.ok:odnoklassniki-android-sdk (Odnoklassniki), the members the app calls. The sign-in and posting
// services are not rebuilt here: authorization and posting are activities started for a result (handled by
// whatever answers their actions), and their results are read as the SDK reads them. The token of a signed-in
// account is kept in the app's preferences; with none, the token check fails and the app asks for a sign-in.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {
    public static final int OK_AUTH_REQUEST_CODE = 22890;
    public static final int OK_POSTING_REQUEST_CODE = 22891;
    public static final String ACTION_AUTH = "ru.ok.android.sdk.action.AUTH";
    public static final String ACTION_POST = "ru.ok.android.sdk.action.POST";
    private static final String KEY_TOKEN = "access_token";

    private static Odnoklassniki instance;
    private final SharedPreferences preferences;
    private final String appId;

    private Odnoklassniki(Context context, String appId) {
        this.preferences = context.getSharedPreferences("ok_sdk", Context.MODE_PRIVATE);
        this.appId = appId;
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        instance = new Odnoklassniki(context.getApplicationContext(), appId);
        return instance;
    }

    public static Odnoklassniki getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Odnoklassniki.createInstance() needs to be called before Odnoklassniki.getInstance()");
        }
        return instance;
    }

    /** Succeeds with the saved token, fails when no account is signed in. */
    public void checkValidTokens(OkListener listener) {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            listener.onError("No valid token");
            return;
        }
        listener.onSuccess(json(KEY_TOKEN, token));
    }

    public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
        Intent intent = new Intent(ACTION_AUTH)
                .putExtra("client_id", appId)
                .putExtra("redirect_uri", redirectUri)
                .putExtra("auth_type", authType.name())
                .putExtra("scopes", scopes);
        activity.startActivityForResult(intent, OK_AUTH_REQUEST_CODE);
    }

    public void performPosting(Activity activity, String attachment, boolean userTextEnabled, HashMap<String, String> args) {
        Intent intent = new Intent(ACTION_POST)
                .putExtra("attachment", attachment)
                .putExtra("user_text_enabled", userTextEnabled)
                .putExtra(KEY_TOKEN, preferences.getString(KEY_TOKEN, null));
        if (args != null) intent.putExtra("args", args);
        activity.startActivityForResult(intent, OK_POSTING_REQUEST_CODE);
    }

    public boolean isActivityRequestOAuth(int requestCode) {
        return requestCode == OK_AUTH_REQUEST_CODE;
    }

    public boolean isActivityRequestViral(int requestCode) {
        return requestCode == OK_POSTING_REQUEST_CODE;
    }

    /** A sign-in that returned a token saves it; anything else (the user went back) is an error. */
    public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        if (!isActivityRequestOAuth(requestCode)) return false;
        String token = data == null ? null : data.getStringExtra(KEY_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            preferences.edit().putString(KEY_TOKEN, token).apply();
            listener.onSuccess(json(KEY_TOKEN, token));
        } else {
            listener.onError(data == null ? "cancelled" : data.getStringExtra("error"));
        }
        return true;
    }

    /** A posting that returned its result (JSON with the post's "id") succeeds; anything else is an error. */
    public boolean onActivityResultResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        if (!isActivityRequestViral(requestCode)) return false;
        String result = data == null ? null : data.getStringExtra("result");
        try {
            if (resultCode == Activity.RESULT_OK && result != null) {
                listener.onSuccess(new JSONObject(result));
                return true;
            }
        } catch (JSONException ignored) {
        }
        listener.onError(data == null ? "cancelled" : data.getStringExtra("error"));
        return true;
    }

    public void clearTokens() {
        preferences.edit().remove(KEY_TOKEN).apply();
    }

    private static JSONObject json(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
