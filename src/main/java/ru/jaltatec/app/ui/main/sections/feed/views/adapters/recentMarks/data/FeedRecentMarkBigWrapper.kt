package ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data

import ru.jaltatec.app.core.networking.models.MetaData
import ru.jaltatec.app.core.networking.responses.RecentMark

/** A new mark in a big card that offers push notifications. */
class FeedRecentMarkBigWrapper(content: RecentMark? = null, metadata: MetaData? = null) :
    FeedRecentMarkWrapper(content, metadata)
