/*
 * Reads and writes the signed-in user's values in one SharedPreferences: tokens and ids as plain
 * values, the user context, selected person and subscription info as Gson JSON, plus launch
 * counters, the payment flag, banner preload flags and display options. Each setter writes with
 * apply, which saves in the background, while removeUser uses commit so the sign-out is on disk
 * before it returns. Getters fall back to a default when a key is missing; the last week's launch
 * count and the last launch date return null instead, by checking contains first.
 */
package ru.jaltatec.app.core.storage;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import ru.jaltatec.app.BuildConfig;
import ru.jaltatec.app.core.networking.responses.ContextPerson;
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse;
import ru.jaltatec.app.core.networking.responses.UserContextResponse;

/**
 * The settings of the signed-in user. It reads the same preferences file and keys as Storage, so
 * what the login stores there is seen here.
 */
public class SettingsRepository {
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_CURRENT_ACCOUNT = "current_account";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_TOKEN_EXPIRES = "token_expires_timestamp";
    private static final String KEY_CURRENT_PERSON = "currentPerson";
    private static final String KEY_USER_CONTEXT = "userContext";
    private static final String KEY_SUBSCRIPTION_INFO = "subscriptionInfo";
    private static final String KEY_PAYMENT_STATE = "paymentState";
    private static final String KEY_APP_LAUNCH_COUNT = "appLaunchCount";
    private static final String KEY_LAST_WEEK_LAUNCH_COUNT = "lastWeekApplicationLaunchCount";
    private static final String KEY_LAST_LAUNCH_DATE = "lastLaunchDate";
    /**
     * A prefix: one flag is kept per banner URL, under this prefix followed by the URL, so an
     * unknown URL reads false.
     */
    private static final String KEY_BANNER_PRELOADED = "fullScreenBannerImagePreloaded_";
    private static final String KEY_NIGHT_MODE = "defaultNightMode";
    private static final String KEY_MAIN_RATING = "mainRatingSetting";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SettingsRepository(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }

    public void setAccessToken(String token) {
        preferences.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public long getUserId() {
        return preferences.getLong(KEY_USER_ID, 0L);
    }

    /** Forgets the signed-in user; the selected person and cached context go with it. */
    public void removeUser() {
        // The payment state, launch counters, banner flags and display settings are not removed,
        // so they survive a sign-out.
        preferences.edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_CURRENT_ACCOUNT)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_TOKEN_EXPIRES)
                .remove(KEY_CURRENT_PERSON)
                .remove(KEY_USER_CONTEXT)
                .remove(KEY_SUBSCRIPTION_INFO)
                .commit();
    }

    /** With nothing stored, an empty context. */
    public UserContextResponse getUserContext() {
        // The default "{}" parses to a UserContextResponse with its fields unset, so callers get
        // an object rather than null when nothing is stored.
        return gson.fromJson(preferences.getString(KEY_USER_CONTEXT, "{}"), UserContextResponse.class);
    }

    public void storeUserContext(UserContextResponse userContext) {
        preferences.edit().putString(KEY_USER_CONTEXT, gson.toJson(userContext)).apply();
    }

    /** The person chosen last, or null when none was chosen. */
    public ContextPerson getSelectedPerson() {
        String json = preferences.getString(KEY_CURRENT_PERSON, null);
        return json == null ? null : gson.fromJson(json, ContextPerson.class);
    }

    public void setSelectedPerson(ContextPerson person) {
        preferences.edit().putString(KEY_CURRENT_PERSON, gson.toJson(person)).apply();
    }

    public ContextPerson lastSelectedPerson() {
        return getSelectedPerson();
    }

    public SubscriptionInfoResponse getSubscriptionInfo() {
        // The stored string is parsed on each call, so a value written through setSubscriptionInfo
        // is seen on the next read.
        String json = preferences.getString(KEY_SUBSCRIPTION_INFO, null);
        return json == null ? null : gson.fromJson(json, SubscriptionInfoResponse.class);
    }

    /** Takes the subscription info as JSON. */
    public void setSubscriptionInfo(String json) {
        // The string is stored as given and only parsed on read, so malformed JSON fails in
        // getSubscriptionInfo, not here.
        preferences.edit().putString(KEY_SUBSCRIPTION_INFO, json).apply();
    }

    public boolean getPaymentState() {
        return preferences.getBoolean(KEY_PAYMENT_STATE, false);
    }

    public void setPaymentState(boolean paid) {
        preferences.edit().putBoolean(KEY_PAYMENT_STATE, paid).apply();
    }

    public int getAppLaunchCount() {
        return preferences.getInt(KEY_APP_LAUNCH_COUNT, 0);
    }

    public void setAppLaunchCount(int count) {
        preferences.edit().putInt(KEY_APP_LAUNCH_COUNT, count).apply();
    }

    public Integer getLastWeekApplicationLaunchCount() {
        // contains tells never-set from a stored 0: before the first write this returns null,
        // after setLastWeekApplicationLaunchCount(0) it returns 0.
        return preferences.contains(KEY_LAST_WEEK_LAUNCH_COUNT) ? preferences.getInt(KEY_LAST_WEEK_LAUNCH_COUNT, 0) : null;
    }

    public void setLastWeekApplicationLaunchCount(int count) {
        preferences.edit().putInt(KEY_LAST_WEEK_LAUNCH_COUNT, count).apply();
    }

    /** Milliseconds of the last launch, or null before the first. */
    public Long getLastLaunchDate() {
        return preferences.contains(KEY_LAST_LAUNCH_DATE) ? preferences.getLong(KEY_LAST_LAUNCH_DATE, 0L) : null;
    }

    public void setLaunchDate(long millis) {
        preferences.edit().putLong(KEY_LAST_LAUNCH_DATE, millis).apply();
    }

    public boolean getFullScreenBannerImagePreloaded(String url) {
        return preferences.getBoolean(KEY_BANNER_PRELOADED + url, false);
    }

    public void setFullScreenBannerImagePreloaded(String url) {
        preferences.edit().putBoolean(KEY_BANNER_PRELOADED + url, true).apply();
    }

    /**
     * The caller supplies the fallback that is used until setDefaultNightMode has stored a value.
     */
    public int getDefaultNightMode(int defaultMode) {
        return preferences.getInt(KEY_NIGHT_MODE, defaultMode);
    }

    public void setDefaultNightMode(int mode) {
        preferences.edit().putInt(KEY_NIGHT_MODE, mode).apply();
    }

    /** Whether the class rating is shown beside the marks. */
    public boolean getMainRatingSetting() {
        // Until a value is stored under this key, the default is true exactly when
        // BuildConfig.RATING_ENABLED equals "true"; "true".equals also makes a null field read as
        // false.
        return preferences.getBoolean(KEY_MAIN_RATING, "true".equals(BuildConfig.RATING_ENABLED));
    }
}
