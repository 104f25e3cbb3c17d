package ru.jaltatec.app.core.networking.responses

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
  var lastID: Long = -1
) {
  
  /**
   * Only the -1 placeholders of id, authorID and author.id mark a comment as empty; the other
   * fields are ignored.
   */
  fun isEmpty() : Boolean = id == -1L && authorID == -1L && author.id == -1L
}
