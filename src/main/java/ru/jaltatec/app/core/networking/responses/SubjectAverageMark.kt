/*
 * Feed item for one subject's average mark and trend, all optional, shown as a grades report row.
 */
package ru.jaltatec.app.core.networking.responses

import java.io.Serializable
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class SubjectAverageMark(
    val subject: Subject?,
    val averageMark: Double? = null,
    val averageMarkTrend: String? = null
) : FeedItem(), Serializable {
    override fun getItemId(): Long = hashCode().toLong()

    override fun getViewType(): ViewType = ViewType.GRADES_REPORT_SUBJECT

    /**
     * Returns a fixed name, whereas RankingPlacesWrapper keeps the inherited one.
     */
    override fun getSerializableName(): String = SERIALIZABLE_NAME

    companion object {
        const val SERIALIZABLE_NAME = "SubjectAverageMark"
    }
}
