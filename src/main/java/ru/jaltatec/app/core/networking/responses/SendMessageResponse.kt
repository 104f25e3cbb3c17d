package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.CommentUser
import ru.jaltatec.app.core.networking.models.PostComment

/** The comment just added, with its author. */
data class SendMessageResponse(val comment: PostComment? = null, val participants: List<CommentUser>? = null)
