package ru.jaltatec.app.core.networking.responses

/** The feed of a person: its elements, and today's homework and lessons for the state panel. */
class UserFeedResponse(
    val feed: List<FeedElement>? = null,
    val homeworkState: HomeworkState? = null,
    val scheduleState: ScheduleState? = null,
) : BaseResponse() {
    /** Homework for today: done of all. */
    data class HomeworkState(var completed: Int = 0, val total: Int = 0)

    /** Lessons today. */
    data class ScheduleState(val lessonsCount: Int = 0)
}
