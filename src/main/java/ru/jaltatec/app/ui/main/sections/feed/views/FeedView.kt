package ru.jaltatec.app.ui.main.sections.feed.views

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.UserFeedResponse

/** The feed screen as its presenter drives it. */
interface FeedView : CoreView {
    /** The person whose feed is shown, the other person the user may switch to, and whether they are the user's child. */
    fun showPerson(person: ContextPerson, otherPerson: ContextPerson?, isChild: Boolean)

    fun showFeed(items: List<FeedItem>, paid: Boolean)

    fun showEmptyFeed()

    fun showFeedError(throwable: Throwable)

    fun showStates(homeworkState: UserFeedResponse.HomeworkState?, scheduleState: UserFeedResponse.ScheduleState?)
}
