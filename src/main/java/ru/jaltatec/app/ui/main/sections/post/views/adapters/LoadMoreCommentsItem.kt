package ru.jaltatec.app.ui.main.sections.post.views.adapters

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The "load older comments" row on top of the comments list. */
class LoadMoreCommentsItem : FeedItem() {
    override fun getItemId(): Long = 0L

    override fun getViewType() = ViewType.POST_LOAD_MORE_COMMENTS

    override fun equals(other: Any?) = other is LoadMoreCommentsItem

    override fun hashCode() = 0
}
