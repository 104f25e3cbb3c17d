package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.Likes

/** A post's reactions after the user's vote changed. */
data class LikesResponse(
    val iconsVotes: List<Likes.ReactionType>? = null,
    val userVote: Likes.ReactionType? = null,
    val countWithoutUser: Int = 0,
)
