/*
 * Describes one recently set mark for the feed: the marks of one work, its subject and lesson, its
 * type texts, trend and newness. As a FeedItem it takes part in the feed list under the marks view
 * type.
 */
package ru.jaltatec.app.core.networking.responses

import java.io.Serializable
import ru.jaltatec.app.core.networking.models.Category
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A mark the pupil got lately (one or two marks of one work); dates in seconds. */
data class RecentMark(
    val marks: List<Mark>? = null,
    val mark: String? = null,
    val value: String? = null,
    val firstMark: Mark? = null,
    val worstMark: Mark? = null,
    val isDoubleMark: Boolean? = null,
    val date: Long? = null,
    val lessonDate: Long? = null,
    val lesson: Lesson? = null,
    val subject: Subject? = null,
    var isNew: Boolean? = null,
    val isTrendUp: Boolean? = null,
    val indicator: Indicator? = null,
    val isImportant: Boolean = false,
    val isFinal: Boolean = false,
    val isCriteriaMark: Boolean? = null,
    val markType: String? = null,
    val markTypeText: String? = null,
    val shortMarkTypeText: String? = null,
    val elapsedSetMarkTime: String? = null,
    val firstLineText: String? = null,
    val secondLineText: String? = null,
    val categories: List<Category>? = null,
) : FeedItem(), Serializable {

    enum class Indicator { Up, Down, NotSet }

    /**
     * Picks the id of firstMark, else of the first entry of marks, else 0. For example, a null
     * firstMark and marks with ids 7 and 9 give 7; a firstMark without an id also falls through to
     * marks.
     */
    override fun getItemId(): Long = firstMark?.id ?: marks?.firstOrNull()?.id ?: 0L

    /**
     * Shares FEED_MARKS with FeedMarksWrapper, so both bind to the same view type.
     */
    override fun getViewType() = ViewType.FEED_MARKS

    /** The ids of all its marks. */
    fun markIds(): List<Long> = (marks.orEmpty() + listOfNotNull(firstMark)).mapNotNull { it.id }.distinct()
}
