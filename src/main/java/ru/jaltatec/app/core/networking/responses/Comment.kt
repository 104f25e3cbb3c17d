/*
 * Holds one comment with its nested replies and serves as a feed item; an instance left with all
 * ids at -1 becomes a "show previous replies" row instead of a comment.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.CommentUser
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class Comment(
  val id: Long = -1,
  val parentCommentId: Long = -1,
  val authorID: Long = -1,
  var author: CommentUser = CommentUser(-1L),
  val replyUserID: Long = -1,
  val createdDateTime: Long = -1,
  var level: Int = -1,
  val text: String = "",
  val hasPrevious: Boolean = true,
  val isDeleted: Boolean = false,
  val comments: List<Comment>? = emptyList(),
  var lastId: Long = -1
) : FeedItem() {
  /** A placeholder ("show previous replies") has no id of its own: its parent's, negated. */
  override fun getItemId(): Long = if (isEmpty()) -parentCommentId else id

  override fun getViewType() = if (isEmpty()) ViewType.POST_SHOW_PREVIOUS else ViewType.POST_COMMENT

  
  /**
   * Needs all three ids at -1, so a comment with id -1 but author id 7 still counts as a real
   * comment.
   */
  fun isEmpty() : Boolean = id == -1L && authorID == -1L && author.id == -1L
}
