package ru.jaltatec.app.ui.main.sections.feed.views;

/** An item of the app's lists: its id and the kind of row that shows it. */
public abstract class FeedItem {
    public enum ViewType {
        RANKING_PLACES
    }

    public abstract long getItemId();

    public abstract ViewType getViewType();

    /** The name the item is passed under between screens. */
    public String getSerializableName() {
        return getClass().getSimpleName();
    }
}
