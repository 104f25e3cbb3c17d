package ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder of the recent marks row. */
abstract class IRecentMarkHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindTo(data: T)
}
