// Stand-in for the OK (Odnoklassniki) Android SDK (ru.ok:odnoklassniki-android-sdk; the served 2.1.8 does not fit the
// app's listeners): the app's one SDK instance and the sign-in tokens it holds.
package ru.ok.android.sdk;

public class Odnoklassniki {
    private static Odnoklassniki instance;

    private String accessToken;
    private String sessionSecretKey;

    public static synchronized Odnoklassniki getInstance() {
        if (instance == null) instance = new Odnoklassniki();
        return instance;
    }

    /** Forgets the user's OK sign-in. */
    public void clearTokens() {
        accessToken = null;
        sessionSecretKey = null;
    }
}
