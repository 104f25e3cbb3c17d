package ru.jaltatec.app.ui.main.sections.feed.views;

import android.view.View;

/** Clicks on list items; holders call it with the item, and with the clicked view and position when they have them. */
public interface FeedItemClickListener {
    void feedItemClick(FeedItem feedItem, View view, Integer pos);

    default void feedItemClick(FeedItem feedItem, View view) {
        feedItemClick(feedItem, view, null);
    }

    default void feedItemClick(FeedItem feedItem) {
        feedItemClick(feedItem, null, null);
    }
}
