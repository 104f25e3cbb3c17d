/*
 * Binds a CommentsMessageItem by putting its string resource into the row, whose root view must be
 * a TextView; a null item leaves the row as it was.
 */
package ru.jaltatec.app.ui.main.sections.post.views.adapters

import android.view.View
import android.widget.TextView
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/** A message row of the comments list. */
class CommentsMessageViewHolder(view: View) : FeedItemHolder<CommentsMessageItem>(view) {
    override fun applyData(data: CommentsMessageItem?, paid: Boolean) {
        data?.let { (itemView as TextView).setText(it.messageRes) }
    }
}
