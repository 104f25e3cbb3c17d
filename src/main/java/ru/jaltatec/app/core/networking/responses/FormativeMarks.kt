/*
 * Holds a subject's formative average as the server sends it, as text and a mood, with the
 * metadata that RestrictableDataModel requires.
 */
package ru.jaltatec.app.core.networking.responses

import java.io.Serializable
import ru.jaltatec.app.core.networking.globalModels.RestrictableDataModel
import ru.jaltatec.app.core.networking.models.MetaData

/** The formative average of a subject. */
data class FormativeMarks(
    val averageFormatMark: String? = null,
    val averageFormatMark_2: String? = null,
    val averageFormatMarkMood: String? = null,
    override val metadata: MetaData? = null,
) : RestrictableDataModel, Serializable {
    /**
     * Only averageFormatMark_2 decides this, so a value with just averageFormatMark or the mood
     * set still counts as empty.
     */
    fun isNotEmpty(): Boolean = averageFormatMark_2 != null
}
