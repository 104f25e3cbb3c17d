package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.globalModels.RestrictableDataModel
import ru.jaltatec.app.core.networking.models.MetaData

/** The person's place in the class for a subject. */
data class GradesRankingPlace(
    val place: Int? = null,
    override val metadata: MetaData? = null,
) : RestrictableDataModel
