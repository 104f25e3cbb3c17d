package ru.jaltatec.app.core.fragments;

import android.content.Context;

/** What every presenter may ask of its screen. */
public interface CoreView extends ContentViewedListener {
    Context getContext();

    void showError(Throwable error);

    void displayProgress(boolean show);

    default void finish() {
    }
}
