package ru.jaltatec.app.core.networking.models

import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.Subject

/** The person's place in one subject. */
class RatingSubjectItem(
    val subject: Subject? = null,
    val place: Int? = null,
    val trend: RankingPlace.Trend? = null,
    val averageMark: String? = null,
)
