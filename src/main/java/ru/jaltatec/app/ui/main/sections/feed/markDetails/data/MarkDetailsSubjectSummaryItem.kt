package ru.jaltatec.app.ui.main.sections.feed.markDetails.data

import ru.jaltatec.app.core.networking.markDetailsScreen.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.FormativeMarks
import ru.jaltatec.app.core.networking.responses.Period
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/**
 * @param averageMark Средняя оценка
 * @param formativeMarks Ответ с кружочками
 * @param period Выбранный период
 * @param reportsPlot Данные для графика отчетов
 * @param groupReportsPlot Данные отчетов для графика средней успеваемости класса
 */
data class MarkDetailsSubjectSummaryItem(
    val averageMark: MarkDetailsResponse.AverageMark?,
    val formativeMarks: FormativeMarks?,
    val period: Period?,
    val reportsPlot: ReportDetailsResponse?,
    val groupReportsPlot: ReportDetailsResponse?,
    val contentRestricted: Boolean
) : FeedItem() {
    /**
     * The id comes from the data hash, so any field change yields a new id, and items with equal
     * fields share one id.
     */
    override fun getItemId(): Long {
        return hashCode().toLong()
    }

    override fun getViewType(): ViewType {
        return ViewType.MARK_DETAILS_SUBJECT_SUMMARY
    }

    /**
     * Checks presence only. An empty formative marks response still returns true.
     */
    fun hasFormativeMarks(): Boolean {
        return formativeMarks != null
    }
}
