package ru.jaltatec.app.core.networking.models

import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The class rating widget: the pupil's position and the places around it. */
data class Rating(
    val rankingPosition: RankingPosition? = null,
    val rankingPlaces: List<RankingPlace>? = null,
) : FeedItem() {
    override fun getItemId(): Long = ViewType.FEED_RATING.ordinal.toLong()

    override fun getViewType() = ViewType.FEED_RATING
}
