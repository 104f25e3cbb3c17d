// Stand-in for ru.ok:odnoklassniki-android-sdk (util.OkAuthType): how the user signs in.
package ru.ok.android.sdk.util;

public enum OkAuthType {
    NATIVE_SSO,
    WEBVIEW_OAUTH,
    ANY
}
