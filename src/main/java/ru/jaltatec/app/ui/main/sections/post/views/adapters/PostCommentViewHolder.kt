/*
 * Fills a comment row from a PostComment and keeps its level, which PostCommentItemDecoration
 * reads to decide the indent.
 */
package ru.jaltatec.app.ui.main.sections.post.views.adapters

import android.view.View
import android.widget.TextView
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.PostComment
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/** A comment of a post or a reply: author, date and text (a deleted one says so). */
class PostCommentViewHolder(view: View) : FeedItemHolder<PostComment>(view) {
    /**
     * Starts at 1 and is set again on each bind, so a recycled holder takes the level of the
     * comment it shows now; a null item keeps the previous level.
     */
    var level = 1
        private set

    override fun applyData(data: PostComment?, paid: Boolean) {
        data ?: return
        level = data.level
        itemView.findViewById<TextView>(R.id.commentAuthorTextView).text = data.author.name
        itemView.findViewById<TextView>(R.id.commentDateTextView).text =
            DateFormat.dateFromTimestamp(data.createdDateTime, "dd MMM, HH:mm")
        itemView.findViewById<TextView>(R.id.commentTextView).text =
            if (data.isDeleted) itemView.context.getString(R.string.comment_deleted) else data.text
    }
}
