package ru.jaltatec.app.ui.main.sections.post.views.adapters

import androidx.annotation.StringRes
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A row of the comments list that only says something (no comments yet, not for pupils). */
data class CommentsMessageItem(@StringRes val messageRes: Int) : FeedItem() {
    override fun getItemId(): Long = messageRes.toLong()

    override fun getViewType() = ViewType.POST_COMMENTS_MESSAGE
}
