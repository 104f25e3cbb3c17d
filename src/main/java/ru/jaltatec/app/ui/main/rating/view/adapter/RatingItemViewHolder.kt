package ru.jaltatec.app.ui.main.rating.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the rating screen's lists. */
abstract class RatingItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindTo(item: T, paid: Boolean, showAvgMarkAndTrend: Boolean)
}
