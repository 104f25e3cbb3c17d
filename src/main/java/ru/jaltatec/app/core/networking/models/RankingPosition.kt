package ru.jaltatec.app.core.networking.models

import ru.jaltatec.app.core.networking.responses.RankingPlace

/** The person's place, its change since the previous rating and the words for that change. */
class RankingPosition(
    val place: Int? = null,
    val placeTrend: RankingPlace.Trend? = null,
    val trendDescription: String? = null,
)
