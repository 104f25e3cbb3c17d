package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View

/** A holder with a list of its own that reports the inner items shown over the given view. */
interface FeedInnerScrollableHolder {
    fun checkVisibleItems(view: View, globalPosition: Int)
}
