package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

/** The sticky day headers of the recent marks list. */
class CustomStickyHeaderDecoration(adapter: StickyRecyclerHeadersAdapter<*>) : StickyRecyclerHeadersDecoration(adapter)
