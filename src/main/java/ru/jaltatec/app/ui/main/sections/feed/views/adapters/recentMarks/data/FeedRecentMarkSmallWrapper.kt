package ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data

import ru.jaltatec.app.core.networking.models.MetaData
import ru.jaltatec.app.core.networking.responses.RecentMark

/** A recent mark in a small card. */
class FeedRecentMarkSmallWrapper(content: RecentMark? = null, metadata: MetaData? = null) :
    FeedRecentMarkWrapper(content, metadata)
