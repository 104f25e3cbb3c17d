package ru.jaltatec.app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.R
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter.ChildLocationViewHolder
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem.ViewType
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener

/** The holder of each list item view type; the listener is the one the holder's clicks need. */
object FeedViewHolderFactory {
    fun getViewHolder(
        context: Context,
        viewType: ViewType,
        parent: ViewGroup,
        listener: FeedItemClickListener,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        fun view(layout: Int) = inflater.inflate(layout, parent, false)
        return when (viewType) {
            ViewType.CHILD_LOCATION -> ChildLocationViewHolder(view(R.layout.item_child_location), listener)
            else -> throw IllegalArgumentException("No holder for $viewType")
        }
    }
}
