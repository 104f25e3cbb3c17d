package ru.jaltatec.app.core.networking.responses

/**
 * An element of the user feed. In JSON its "type" field (one of the Type names) picks the class
 * (NetworkModule.provideFeedElementFactory); elements are shown by descending feed position.
 */
interface FeedElement {
    fun getType(): Type

    fun getFeedPosition(): Long

    enum class Type {
        RecentMarks,
        Marks,
        ImportantWorks,
        Report,
        Title,
        SubTitle,
        TitleWithAction,
        StudentRating,
        Rating,
        TeacherComment,
        TopicInvitation,
        ProVersion,
        Post,
        BannerAds,
    }
}
