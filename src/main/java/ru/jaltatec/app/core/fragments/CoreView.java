package ru.jaltatec.app.core.fragments;

import android.content.Context;

/** What every presenter may ask of its screen. */
public interface CoreView {
    Context getContext();

    void showError(Throwable error);

    void displayProgress(boolean show);

    default void finish() {
    }

    /** An item of the screen was seen by the user. */
    default void contentWasViewed(ru.jaltatec.app.ui.main.sections.feed.views.FeedItem feedItem) {
    }
}
