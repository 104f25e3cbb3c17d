/*
 * Represents one scheduled lesson as nullable mutable fields and shows it in the feed as a
 * FeedItem of the day-book schedule view type. The helper methods answer display questions about
 * homework, important works and timing, and treat any null field as absent. The class is
 * Serializable, so a lesson can be passed whole between screens.
 */
package ru.jaltatec.app.core.networking.responses

import android.content.Context
import java.io.Serializable
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.HomeWork
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class Lesson(
    var id: Long? = null,

    // -----------------------------------------
    // порядковый номер урока
    var number: Int? = null,

    // -----------------------------------------
    // место проведения урока
    var place: String? = null,

    // -----------------------------------------
    // время начала урока
    var startTime: Long? = null,

    // -----------------------------------------
    // время окончания урока
    var endTime: Long? = null,

    // -----------------------------------------
    // период проведения урока
    var hours: Hours? = null,

    // -----------------------------------------
    // дата события
    var date: Long? = null,

    // -----------------------------------------
    // признак отмены урока
    var isCanceled: Boolean? = null,

    // -----------------------------------------
    // примечание учителя к уроку
    var comment: LessonComment? = null,

    // -----------------------------------------
    // Тема урока
    var theme: String? = null,

    // -----------------------------------------
    // Предмет урока
    var subject: Subject? = null,

    // -----------------------------------------

    var importantWorks: List<String>? = null,

    // -----------------------------------------
    // домашнее задание
    var homework: HomeWork? = null,

    // -----------------------------------------
    // признак того, что у текущего урока существует какое-либо вложение
    var hasAttachment: Boolean? = null,

    // -----------------------------------------
    // оценки на уроке
    var workMarks: List<WorkMark>? = null,

    // -----------------------------------------
    // пустой ли урок?
    var isEmpty: Boolean = false

) : FeedItem(), Serializable {

    /**
     * A null id falls back to 0, so every lesson without an id reports the same item id.
     */
    override fun getItemId() = id ?: 0L

    /**
     * Every lesson reports this view type, including lessons whose isEmpty flag is set.
     */
    override fun getViewType(): ViewType {
        return ViewType.DAY_BOOK_SCHEDULE
    }

    //------------------------------------------------------------------------------------------

    fun homeWorkExists(): Boolean {
        return homework != null
    }

    //------------------------------------------------------------------------------------------

    fun getHomeWorkText(context: Context?): String? {
        // A missing homework object gives the localized no_home_works text, or null when context
        // is null. A present homework gives its text, or an empty string when that text is null.
        return when {
            homework == null -> context?.getString(R.string.no_home_works)
            else -> homework?.text ?: ""
        }
    }

    fun proceedsAtTime(time: Long): Boolean {
        // True only when both timestamps are set and time lies strictly between them. For example,
        // with startTime 100 and endTime 200, a time of 150 gives true, while 100 and 200 give
        // false. A missing start or end falls through to the run branch and yields false.
        return startTime?.let { endTime?.let { startTime!! < time && (endTime ?: 0) > time } } ?: run {
            false
        }
    }

    fun hasImportantWork(): Boolean {
        // A null list and an empty list both count as no important work.
        return importantWorks?.isNotEmpty() ?: false
    }

    fun hasTime(): Boolean {
        // A lesson has time when hours is set and not empty, or when both start and end timestamps
        // are set. Only one timestamp with no hours counts as no time.
        return (hours != null && !hours!!.isEmpty()) || (startTime != null && endTime != null)
    }
}
