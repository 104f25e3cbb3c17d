/*
 * Lists what the main screen offers its logic: progress and error display, new-content counters
 * for the feed, grades and chats, the context-person errors and picker, the full-screen banner and
 * a notification-permission check. The counters are boxed Integer, so a Java caller may pass null.
 */
package ru.jaltatec.app.ui.main.general;

import android.content.Context;

import java.util.List;

import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo;
import ru.jaltatec.app.core.networking.responses.ContextPerson;

public interface MainView {
    Context getContext();

    void showError(Throwable throwable);

    void displayProgress(boolean visibility);

    void displayNewContentIndicatorsFeed(Integer count);

    void displayNewContentIndicatorsGrades(Integer count);

    void displayNewContentIndicatorsChats(Integer count);

    void showUserContextLoadingError();

    void showNoContextPersonError();

    void showSelectPersonDialog(List<ContextPerson> contextPersons);

    void showFullScreenBanner(FullScreenBannerInfo fullScreenBannerInfo);

    void checkNotificationPermission();
}
