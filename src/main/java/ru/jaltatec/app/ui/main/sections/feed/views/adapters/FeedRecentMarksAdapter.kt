/*
 * Lists recent marks in a RecyclerView with sticky date headers. Marks from the same calendar day
 * get the same header id, and the header for that id reads today, yesterday or a day with the
 * month name. RecentMarkViewHolder draws each row: the mark, its markers, background and subject
 * image. It then fills the subject and reason in a free or paid form, chosen by the paid flag the
 * holder got when it was created. Row clicks go to the feed listener with the mark.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import java.util.Calendar

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.esiaauthorizator.setVisibility

/**
 * Rows and headers both read this list by position; paid can change, but it reaches only holders
 * created after the change.
 */
class FeedRecentMarksAdapter(
        private val recentMarks: List<RecentMark>,
        var paid: Boolean,
        private val feedItemClickListener: FeedItemClickListener
) : RecyclerView.Adapter<FeedRecentMarksAdapter.RecentMarkViewHolder>(), StickyRecyclerHeadersAdapter<FeedRecentMarksAdapter.StickyHeaderHolder> {

    override fun getHeaderId(position: Int): Long {
        val calendar = Calendar.getInstance()
        // The date is taken as seconds and scaled to milliseconds; a null date is treated as zero.
        calendar.timeInMillis = (recentMarks[position].date ?: 0L) * 1000
        // Day of year is at most 366, so year times 1000 plus the day gives each day its own id:
        // day 45 and day 46 of one year differ by 1, and the same day a year later differs by
        // 1000. The day comes from the default Calendar.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): FeedRecentMarksAdapter.StickyHeaderHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_recent_mark_header, parent, false)
        return StickyHeaderHolder(itemView)
    }

    override fun onBindHeaderViewHolder(holder: FeedRecentMarksAdapter.StickyHeaderHolder, position: Int) {
        holder.bindTo(recentMarks[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentMarkViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_feed_recent_mark, parent, false)
        // The adapter's current paid value is passed to the holder as a fixed val, so holders that
        // already exist keep the old value.
        return RecentMarkViewHolder(itemView, paid, feedItemClickListener)
    }

    override fun onBindViewHolder(holder: RecentMarkViewHolder, position: Int) {
        // Any exception while binding is printed and swallowed, and the row keeps whatever views
        // were set before the failure.
        try {
            holder.bindTo(recentMarks[position])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return recentMarks.size
    }

    class StickyHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindTo(recentMark: RecentMark) {
            // Header text is today or yesterday from string resources, otherwise the day with the
            // full month name, then upper-cased; a null date is treated as 0.
            itemView.findViewById<TextView>(R.id.date_1).text =
                    itemView.findViewById<TextView>(R.id.date_1).context.let { context ->
                        when {
                            DateFormat.isToday(recentMark.date
                                    ?: 0L) -> context.getString(R.string.feed_summary_today)
                            DateFormat.isYesterday(recentMark.date
                                    ?: 0L) -> context.getString(R.string.feed_summary_yesterday)
                            else -> DateFormat.dateFromTimestamp(recentMark.date
                                    ?: 0L, "d MMMM")
                        }
                    }.uppercase()
        }
    }

    class RecentMarkViewHolder(itemView: View,
                               val paid: Boolean,
                               private val clickListener: FeedItemClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        private var recentMark: RecentMark? = null

        fun bindTo(recentMark: RecentMark) {
            this.recentMark = recentMark

            // Nullable flags are compared with true, so null counts as false; the trend marker
            // needs the mark to be both new and trending up.
            itemView.findViewById<ImageView>(R.id.isViewedMarker).setVisibility(recentMark.isNew == true, View.INVISIBLE)
            itemView.findViewById<ImageView>(R.id.ratingMarker).setVisibility(recentMark.isNew == true && recentMark.isTrendUp == true, View.INVISIBLE)
            itemView.findViewById<TextView>(R.id.markView).text = recentMark.mark
            itemView.findViewById<TextView>(R.id.markView).setMarkViewTextSize(recentMark.mark)
            // The background is chosen by worstMark, not by the mark text shown above it.
            itemView.findViewById<View>(R.id.backgroundView).background = MarkBackgroundFactory.getMarkBackground(itemView.findViewById<TextView>(R.id.markView).context, recentMark.worstMark)
            itemView.findViewById<ImageView>(R.id.knowledgeAreaImage).setImageResource(KnowledgeAreaImageFactory.getKnowledgeAreaRes(recentMark.subject))
            // The listener is replaced on every bind, so it always reports the mark from the
            // latest bind.
            itemView.setOnClickListener {
                clickListener.feedItemClick(recentMark, itemView)
            }

            if (paid) itemView.bindPaid(recentMark) else itemView.bindFree(recentMark)
        }

        private fun View.bindFree(recentMark: RecentMark) {
            // Important comes before final, and anything else is labelled current; for final marks
            // and CriteriaMark the reason is the mark type text, otherwise the lesson date as in
            // "by d MMM". A null markType is not equal to "CriteriaMark".
            this.findViewById<TextView>(R.id.subjectName).text = context.getString(if (recentMark.isImportant) R.string.important_1 else if (recentMark.isFinal) R.string.by_subject else R.string.current)
            this.findViewById<TextView>(R.id.reason).text = if (recentMark.isFinal || recentMark.markType.equals("CriteriaMark")) {
                recentMark.markTypeText
            } else {
                context.getString(R.string.by_s, DateFormat.dateFromTimestamp(recentMark.lessonDate, "d MMM"))
            }
        }

        private fun View.bindPaid(recentMark: RecentMark) {

            findViewById<TextView>(R.id.subjectName).text = recentMark.subject?.name
            // The paid form sets the subject name visible, while the free form leaves its
            // visibility as it is.
            findViewById<TextView>(R.id.subjectName).visibility = View.VISIBLE

            findViewById<TextView>(R.id.reason).text = if (recentMark.isFinal || recentMark.markType.equals("CriteriaMark")) {
                recentMark.markTypeText
            } else {
                // Unlike the free form, the reason starts with the short mark type text and then
                // gives the lesson date.
                context.getString(R.string.s_by_s, recentMark.shortMarkTypeText, DateFormat.dateFromTimestamp(recentMark.lessonDate, "d MMM"))
            }
        }

        // Longer marks get a smaller font so they fit the mark view
        private fun TextView.setMarkViewTextSize(mark: String?) {
            // Font size follows the length of the text: "3/4" has 3 characters and gets 32, 5 to 7
            // characters get 26, and null, 1, 2 or 8 or more characters get 39.
            textSize = when (mark?.length) {
                in 3..4 -> 32f
                in 5..7 -> 26f
                else -> 39f
            }
        }
    }
}
