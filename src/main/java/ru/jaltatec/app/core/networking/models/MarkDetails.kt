package ru.jaltatec.app.core.networking.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ru.jaltatec.app.core.networking.globalModels.RestrictableDataModel
import ru.jaltatec.app.core.networking.responses.Mark

/** The mark (one or two marks of one work) shown by the mark details screen. */
data class MarkDetails(
    @SerializedName("isFinal") private val final: Boolean? = null,
    val markTypeText: String? = null,
    val marks: List<Mark>? = null,
    val elapsedSetMark: ElapsedSetMark? = null,
) : Serializable {
    val firstMark: Mark? get() = marks?.firstOrNull()

    fun isFinal(): Boolean = final == true

    /** How long after the lesson the mark was given. */
    data class ElapsedSetMark(val elapsedSetMarkTime: String? = null, override val metadata: MetaData? = null) :
        RestrictableDataModel, Serializable
}
