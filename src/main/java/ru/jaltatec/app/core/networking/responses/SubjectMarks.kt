package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.globalModels.RestrictableDataModel
import ru.jaltatec.app.core.networking.models.MetaData
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A subject's marks in a period: its averages, its final mark once the period is over, its latest marks. */
data class SubjectMarks(
    val subject: Subject? = null,
    val averageMarks: AverageMark? = null,
    val formativeMarks: FormativeMarks? = null,
    val finalMark: PeriodFinalMark? = null,
    val rankingPlace: GradesRankingPlace? = null,
    val recentMarks: List<RecentMark>? = null,
    override val metadata: MetaData? = null,
) : FeedItem(), RestrictableDataModel {
    /** The final mark of a period: its background image and its mark. */
    data class PeriodFinalMark(val markBackground: String? = null, val marks: List<Mark>? = null) : java.io.Serializable

    fun hasFinalMark(): Boolean = !finalMark?.marks.isNullOrEmpty()

    fun hasFormativeMark(): Boolean = formativeMarks != null

    override fun getItemId(): Long = subject?.id ?: 0L

    override fun getViewType(): ViewType = ViewType.SUBJECT_MARKS
}
