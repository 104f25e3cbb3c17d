/*
 * Binds a feed report to a card: a plural subtitle counting the changed average marks, and up to
 * four mark rows inflated into a container. applyData wires the card click, picks the subtitle,
 * then calls displayAverageMarks, which clears the container and passes each kept report to
 * displayAverageMark to inflate and append.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.FeedAverageMarkReport
import ru.jaltatec.app.core.networking.responses.FeedReport
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class FeedReportHolder(val view: View, val feedItemClickListener: FeedItemClickListener)
    : FeedItemHolder<FeedReport>(view) {

    override fun applyData(data: FeedReport?, paid: Boolean) {
        val context = view.context

        // The listener is set again on every bind so that the lambda captures the current data
        // rather than the item bound earlier.
        view.setOnClickListener {
            feedItemClickListener.feedItemClick(data)
            Log.logViewAction(this.javaClass, it)
        }

        // Counts every report, not only the four shown, so six changes read as six; a null report
        // or list gives 0 and still takes the plural branch.
        val changedCount = data?.averageMarksReports?.size ?: 0
        view.findViewById<TextView>(R.id.subtitle).text =
                if (data?.averageMarksReports?.isEmpty() == true) {
                    context.getString(R.string.avg_not_change)
                } else
                    context
                        .resources
                        .getQuantityString(when {
                            data?.hasOnlyDownTrend() == true -> R.plurals.mark_decrease
                            data?.hasOnlyUpTrend() == true -> R.plurals.mark_increase
                            else -> R.plurals.mark_changed
                        }, changedCount, changedCount)

        displayAverageMarks(context, data)
    }

    private fun displayAverageMarks(context: Context, data: FeedReport?) {
        // Removes rows from a previous bind; without this, each rebind would append more rows.
        view.findViewById<LinearLayout>(R.id.subjectMarksContainer).removeAllViews()
        val layoutInflater = LayoutInflater.from(context)

        data?.averageMarksReports?.take(4)?.forEach {
            displayAverageMark(layoutInflater, it)
        }
    }

    private fun displayAverageMark(layoutInflater: LayoutInflater, data: FeedAverageMarkReport) {
        // Inflates against the container for its layout params but does not attach, because the
        // row is added explicitly at the end.
        val itemView = layoutInflater.inflate(R.layout.item_feed_report_mark, view.findViewById<LinearLayout>(R.id.subjectMarksContainer), false)
        itemView.findViewById<TextView>(R.id.averageMark).text = data.averageMark.toString()
        // Only the exact string "Up" gives the green circle; any other value, null included, gives
        // red.
        itemView.findViewById<ImageView>(R.id.knowledgeAreaImage).setBackgroundResource(if (data.averageMarkTrend == "Up") R.drawable.circle_green else R.drawable.circle_red)
        itemView.findViewById<ImageView>(R.id.knowledgeAreaImage).setImageResource(KnowledgeAreaImageFactory.getKnowledgeAreaRes(data.knowledgeArea))

        view.findViewById<LinearLayout>(R.id.subjectMarksContainer).addView(itemView)
    }

}
