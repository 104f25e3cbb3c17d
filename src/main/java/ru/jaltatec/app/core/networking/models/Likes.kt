package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** The reactions to a post: the user's own and the others'. */
data class Likes(
    val externalId: String? = null,
    var userVote: ReactionType? = null,
    var iconsVotes: List<ReactionType>? = null,
    var countWithoutUser: Int = 0,
) : Serializable {
    enum class ReactionType { Like }
}
