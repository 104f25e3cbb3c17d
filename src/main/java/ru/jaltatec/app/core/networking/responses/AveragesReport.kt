/*
 * Holds an overall average mark, its knowledge-area group and per-subject averages, and places
 * them in the feed as a grades-report title row.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class AveragesReport(
    val averageMark: Double? = null,
    val knowledgeAreaGroup: String? = null,
    val knowledgeAreaGroupName: String? = null,
    val subjectsAverages: List<SubjectAverageMark>? = null
) : FeedItem() {
    /**
     * The id comes from the data-class hashCode over all four properties, so reports with equal
     * values get the same id.
     */
    override fun getItemId(): Long {
        return this.hashCode().toLong()
    }

    override fun getViewType(): ViewType {
        return ViewType.GRADES_REPORT_TITLE
    }

    override fun getSerializableName(): String {
        return SERIALIZABLE_NAME
    }

    companion object {
        const val SERIALIZABLE_NAME = "AveragesReport"
    }
}
