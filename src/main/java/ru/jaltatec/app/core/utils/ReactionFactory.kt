/*
 * Maps a post reaction to its string, drawable and colour resources, and a list position to a
 * reaction.
 */
package ru.jaltatec.app.core.utils

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Likes.ReactionType

/** Name, icon and colour of each reaction to a post; null for no reaction. */
object ReactionFactory {
    /**
     * The position indexes ReactionType's declaration order; a position outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    fun getReactionByPosition(position: Int): ReactionType = ReactionType.values()[position]

    fun getReactionName(reaction: ReactionType?): Int? = when (reaction) {
        ReactionType.Like -> R.string.like
        null -> null
    }

    fun getReactionImage(reaction: ReactionType?): Int? = when (reaction) {
        ReactionType.Like -> R.drawable.feed_post_thumb_up_active
        null -> null
    }

    /**
     * Any reaction gets the blue colour; no reaction gets the grey one.
     */
    fun getReactionTextColorRes(reaction: ReactionType?): Int =
        if (reaction == null) R.color.dk_wild_gray else R.color.dk_default_blue
}
