package ru.jaltatec.app.core.fragments;

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem;

/**
 * A screen told that a feed item was seen; most screens ignore it. Declared in Java so that screens may take the item
 * as nullable or not.
 */
public interface ContentViewedListener {
    default void contentWasViewed(FeedItem feedItem) {
    }
}
