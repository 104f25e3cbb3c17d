/*
 * Binds a title row of the grades report, showing the knowledge area group name and its average
 * mark regardless of billing state, and forwards clicks with the bound report.
 */
package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.view.View
import android.widget.TextView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class GradesReportTitleItemHolder(
        val view: View,
        val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<AveragesReport>(view) {
    override fun applyData(data: AveragesReport?, isAccountBillingActive: Boolean) {
        view.setOnClickListener { feedItemClickListener.feedItemClick(data, it) }

        view.findViewById<TextView>(R.id.title).text = data?.knowledgeAreaGroupName ?: ""
        view.findViewById<TextView>(R.id.mark).text =
                data?.averageMark.toString().replace("null", "-")
    }
}
