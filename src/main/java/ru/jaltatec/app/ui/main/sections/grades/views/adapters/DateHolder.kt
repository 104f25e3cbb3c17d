/*
 * Shows a date header row in a feed list, formatting the item's timestamp as the day number
 * followed by the month name.
 */
package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.view.View
import android.widget.TextView

import kz.kundelik.mobile.R

import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class DateHolder(itemView: View) : FeedItemHolder<DateItem>(itemView) {
    private val date : TextView = itemView.findViewById(R.id.date)

    override fun applyData(data: DateItem?, isAccountBillingActive: Boolean) {
        // A null item falls back to timestamp 0 rather than leaving the old text in a reused row.
        date.text = DateFormat.dateFromTimestamp(data?.date ?: 0L, "d MMMM")
    }
}
