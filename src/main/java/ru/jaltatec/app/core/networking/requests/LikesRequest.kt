package ru.jaltatec.app.core.networking.requests

import ru.jaltatec.app.core.networking.models.Likes

/** The user's reaction to a post. */
data class LikesRequest(val userVote: Likes.ReactionType)
