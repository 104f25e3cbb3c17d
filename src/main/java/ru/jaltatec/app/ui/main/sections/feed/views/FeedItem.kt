package ru.jaltatec.app.ui.main.sections.feed.views

/** An item of the app's lists (feed, daybook, grades...): its id for diffing and its view type, which picks the holder. */
abstract class FeedItem {
    abstract fun getItemId(): Long

    abstract fun getViewType(): ViewType

    open fun getSerializableName(): String = javaClass.simpleName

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
    }
}
