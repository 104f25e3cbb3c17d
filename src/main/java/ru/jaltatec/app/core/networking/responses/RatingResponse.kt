package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.Rating
import ru.jaltatec.app.core.networking.models.RatingHistory
import ru.jaltatec.app.core.networking.models.RatingSubjectTop

/**
 * The rating of a person in a group: the person's places by subject (older screens) and the class rating with
 * the history of places and the subject tops (newer screen).
 */
class RatingResponse(
    val rankingPlaces: List<RankingPlace>? = null,
    val history: RatingHistory? = null,
    val rating: Rating? = null,
    val subjectTop: RatingSubjectTop? = null,
    val ratingDescription: Description? = null,
) : BaseResponse() {
    class Description(val body: String? = null)
}
