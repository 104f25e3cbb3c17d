package ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The list of days of a child's location history, one day a page. */
class LocationLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
