package ru.jaltatec.app.core.networking.models

import ru.jaltatec.app.core.networking.globalModels.RestrictableDataModel
import ru.jaltatec.app.core.networking.responses.RankingPlace

/** The pupil's place in the class rating and how it moved. */
data class RankingPosition(
    val place: Int? = null,
    val placeTrend: RankingPlace.Trend? = null,
    val trendDescription: String? = null,
    override val metadata: MetaData? = null,
) : RestrictableDataModel
