package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.CommentUser
import ru.jaltatec.app.core.networking.models.PostComment

/** A page of a post's comments (or of a comment's replies), oldest first, with their authors. */
data class PostCommentsResponse(
    val comments: List<PostComment>? = null,
    val participants: List<CommentUser>? = null,
    val hasPrevious: Boolean? = null,
    val currentUser: CurrentUser? = null,
) {
    /** The user's roles in the discussion: none for a pupil, who may not comment. */
    data class CurrentUser(val roles: List<String>? = null)
}
