package ru.jaltatec.app.core.networking.models

/** The person's places over time, newest first. */
class RatingHistory(
    val historyItems: List<RatingHistoryItem>? = null,
    val rankingPosition: RankingPosition? = null,
)
