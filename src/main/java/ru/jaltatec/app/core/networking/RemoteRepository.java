package ru.jaltatec.app.core.networking;

import ru.jaltatec.app.ui.main.general.DnevnikApp;

/** Base of the repositories that call the backend through the app's DnevnikApi. */
public class RemoteRepository {
    private final DnevnikApi dnevnikApi = DnevnikApp.getDnevnikAppComponent().dnevnikApi();

    /** The API base URL: the system property "api.baseurl" when set, else BuildConfig.API_BASEURL. */
    public static String getBaseUrl() {
        String url = System.getProperty("api.baseurl", ru.jaltatec.app.BuildConfig.API_BASEURL);
        return url.endsWith("/") ? url : url + "/";
    }

    public DnevnikApi getDnevnikApi() {
        return dnevnikApi;
    }
}
