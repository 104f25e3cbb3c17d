/*
 * Base type for rows in the app's lists: each subclass gives a stable id and a ViewType, and being
 * Serializable lets an item be put into a Bundle, as the feed's navigation does with its Post and
 * RecentMark arguments.
 */
package ru.jaltatec.app.ui.main.sections.feed.views

/** An item of the app's lists (feed, daybook, grades...): its id for diffing and its view type, which picks the holder. */
abstract class FeedItem : java.io.Serializable {
    abstract fun getItemId(): Long

    abstract fun getViewType(): ViewType

    /**
     * Defaults to the runtime class's simple name, so subclasses share this unless they override
     * it.
     */
    open fun getSerializableName(): String = javaClass.simpleName

    /**
     * One constant per kind of row across the feed, post, grades, daybook, lesson, mark-details
     * and child-location lists, the prefixes naming where each belongs.
     */
    enum class ViewType {
        BANNER_ADS,
        DAY_BOOK_SCHEDULE,
        FEED_TITLE,
        FEED_SUBTITLE,
        FEED_TITLE_WITH_ACTION,
        FEED_REPORT,
        FEED_IMPORTANT_WORK,
        FEED_IMPORTANT_WORKS,
        FEED_MARKS,
        FEED_RECENT_MARKS,
        RANKING_PLACES,
        FEED_RATING,
        FEED_TEACHER_COMMENT,
        FEED_TOPIC_INVITATION,
        FEED_CHATS_F2F,
        FEED_CHATS_INVITE,
        FEED_PRO_VERSION,
        FEED_POST,
        POST_COMMENT,
        POST_SHOW_PREVIOUS,
        POST_LOAD_MORE_COMMENTS,
        POST_COMMENTS_MESSAGE,
        GRADES_REPORT_SUBJECT,
        GRADES_REPORT_TITLE,
        LESSON_DETAILS_IMPORTANT_WORK,
        MARK_DETAILS_SUBJECT_SUMMARY,
        MARK_DETAILS_HEADER,
        MARK_DETAILS_SINGLE_MARK,
        MARK_DETAILS_DOUBLE_MARK,
        MARK_DETAILS_ALL_MARKS,
        MARK_DETAILS_BANNER_1,
        MARK_DETAILS_BANNER_2,
        MARK_DETAILS_BANNER_3,
        MARK_DETAILS_BANNER_4,
        MARK_DETAILS_BANNER_5,
        DAY_BOOK_DESCRIPTION,
        DAY_BOOK_LOAD_MORE_WEEK,
        DAY_BOOK_ASK_TEACHER,
        LESSON_DETAILS_HEADER,
        LESSON_DETAILS_HOMEWORK,
        LESSON_DETAILS_ATTACHMENT,
        LESSON_DETAILS_ADD_ATTACHMENT,
        LESSON_DETAILS_FILE,
        LESSON_DETAILS_PRO,
        CHILD_LOCATION,
        SUBJECT_MARKS,
        SUBJECT_PROGRESS_AVERAGE_MARK,
        SUBJECT_AVERAGE_MARKS,
        SUBJECT_FINAL_MARK,
        SUBJECT_MARK,
        DATE,
    }
}
