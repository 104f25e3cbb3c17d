/*
 * Fills one row for a SubjectMark: the mark text on a background picked from the first entry of
 * its marks list, a stamp for new marks, the mark type, the lesson date and theme, and a row click
 * that hands the mark back to the listener. Each bind rewrites every one of these views, so a
 * recycled row keeps nothing from the mark it showed before.
 */
package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.SubjectMark
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class ProgressMarkHolder(itemView: View, val clickListener: FeedItemClickListener) : FeedItemHolder<SubjectMark>(itemView) {
    override fun applyData(data: SubjectMark?, isPaid: Boolean) {
        with(itemView) {
            val mark = findViewById<TextView>(R.id.mark).also {
                it.text = data?.markValue
                it.background = MarkBackgroundFactory.getMarkBackground(it.context, data?.marks?.get(0))
            }
            val markIsNewStamp = findViewById<ImageView>(R.id.isNewMarker_1).apply {
                visibility = if (data?.isNew == true) View.VISIBLE else View.GONE
            }

            val markType = findViewById<TextView>(R.id.markType).apply { text = data?.markTypeText }

            val markDate = findViewById<TextView>(R.id.markDate).also {
                // The lesson timestamp is formatted as day and full month name, for example "5
                // March", and placed inside the for_the_lesson string.
                it.text = it.context.getString(R.string.for_the_lesson, DateFormat.dateFromTimestamp(data?.lesson?.date, "d MMMM"))
            }

            // The theme view is written only when the lesson has a non-empty theme, else emptied.
            if (!data?.lesson?.theme.isNullOrEmpty()) {
                findViewById<TextView>(R.id.theme).also {
                    it.text = it.context.getString(R.string.subject_theme_s, data?.lesson?.theme)
                }
            } else {
                findViewById<TextView>(R.id.theme).text = ""
            }

            // Sets the stamp a second time, so its final state is VISIBLE only when isNew is true
            // and INVISIBLE otherwise, which keeps the stamp's space in the layout.
            markIsNewStamp.apply {
                visibility = if (data?.isNew != true) View.INVISIBLE else View.VISIBLE
            }

            setOnClickListener {
                clickListener.feedItemClick(data, it)
            }
        }

    }
}
