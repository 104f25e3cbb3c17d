package ru.jaltatec.app.ui.main.sections.feed.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder of a FeedItem list: binds the item, knowing whether the user has paid. */
abstract class FeedItemHolder<T : FeedItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun applyData(data: T?, paid: Boolean)

    open fun applyData(data: T?, paid: Boolean, payloads: List<Any>) = applyData(data, paid)
}
