package ru.jaltatec.app.core.networking.models

import ru.jaltatec.app.core.networking.responses.RankingPlace

/** The places of a class and the person's own position. */
class Rating(
    val rankingPlaces: List<RankingPlace>? = null,
    val rankingPosition: RankingPosition? = null,
)
