package ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data

import ru.jaltatec.app.core.networking.models.MetaData
import ru.jaltatec.app.core.networking.responses.RecentMark

/** A recent mark as the feed sends it; the JSON "type" says which card shows it (Gson RuntimeTypeAdapterFactory). */
abstract class FeedRecentMarkWrapper(val content: RecentMark?, val metadata: MetaData?)
