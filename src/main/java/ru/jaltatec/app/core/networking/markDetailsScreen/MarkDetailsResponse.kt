/*
 * Holds the parsed response for a mark details screen: the date, lesson, period, subject, mark
 * details, categories and optional blocks such as the subject card, rating and push widget. Nested
 * types carry average-mark figures and turn nullable numbers into display strings with a fallback.
 * The period, pushWidget, messengerEntryPoint and rating fields are var, so they can be replaced
 * after parsing.
 */
package ru.jaltatec.app.core.networking.markDetailsScreen

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ru.jaltatec.app.core.networking.globalModels.RestrictableDataModel
import ru.jaltatec.app.core.networking.models.Category
import ru.jaltatec.app.core.networking.models.MarkDetails
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.core.networking.models.MetaData
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.FormativeMarks
import ru.jaltatec.app.core.networking.responses.Period
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse

data class MarkDetailsResponse(
    val date: Long?,
    val lesson: Lesson?,
    var period: Period?,
    val subject: Subject?,
    var pushWidget: MarkDetailsPushWidget?,
    val markDetails: MarkDetails?,
    val categories: List<Category>?,
    var messengerEntryPoint: MessengerEntryPoint?,
    var rating: MarkDetailsRating?,
    val subjectCard: SubjectCard?,
    val goToSubjectDetailsButton: GoToSubjectDetailsButton?
): BaseResponse(), Serializable {
    data class Lesson(
        val lessonId: Long? = null,
        override val metadata: MetaData?
    ): RestrictableDataModel

    data class SubjectCard(
        val averageMarks: AverageMark?,
        val formativeMarks: FormativeMarks?,
        val reportsPlot: ReportDetailsResponse?,
        val groupReportsPlot: ReportDetailsResponse?,
        override val metadata: MetaData?
    ): RestrictableDataModel {
        /**
         * True only when the formative marks block was present; an empty block still counts.
         */
        fun hasFormativeMarks() = formativeMarks != null
    }

    /**
     * Gson reads the important-work mood from either spelling of its key, so both JSON variants
     * fill the same field.
     */
    data class AverageMark(
        var averageMark: Double? = null,
        var averageMarkTrend: String? = null,
        var averageMarkMood: String? = null,
        var averageMarkByImportantWork: Double? = null,
        var averageMarkByImportantWorkTrend: String? = null,
        @SerializedName(
            value = "averageMarkByImportantWorkMood",
            alternate = ["averagemarkByImportantWorkMood"]
        ) var averageMarkByImportantWorkMood: String? = null,
        var weightedAverageMark: Double? = null,
        var weightedAverageMarkTrend: String? = null,
        var weightedAverageMarkMood: String? = null,
        var indicator: Indicator? = null,
        override val metadata: MetaData?
    ): RestrictableDataModel {
        fun hasWeightedMark() = weightedAverageMark != null

        /**
         * A null mark falls back to the given string before toString, so 4.5 gives "4.5" and null
         * gives "-".
         */
        fun getAvgMarkOrElse(value: String = "-") = (this.averageMark ?: value).toString()


        fun getImpWorkAvgOrElse(value: String = "-") = this.averageMarkByImportantWork?.toString() ?: value

        /**
         * Because of the null check, toString never prints "null" here; a missing weighted mark
         * yields the fallback.
         */
        fun getWeightedAvgOrElse(value: String = "-") = if (this.hasWeightedMark()) this.weightedAverageMark.toString() else value

        enum class Indicator {
            Up,
            Down,
            NotSet,
        }
    }
}
