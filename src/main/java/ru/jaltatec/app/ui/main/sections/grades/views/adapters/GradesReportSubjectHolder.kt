/*
 * Binds a subject row in the grades report: subject name, average mark, trend arrow and a padlock.
 * The mark value is written only when account billing is active; otherwise a lock icon is drawn
 * beside the mark field. A click passes the bound item and the clicked view to the shared
 * listener.
 */
package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class GradesReportSubjectHolder(val view: View, val feedItemClickListener: FeedItemClickListener) : FeedItemHolder<SubjectAverageMark>(view) {
    override fun applyData(data: SubjectAverageMark?, isAccountBillingActive: Boolean) {
        val context = view.context
        // The listener receives the same item that was bound, which may be null.
        view.setOnClickListener { feedItemClickListener.feedItemClick(data, it) }

        view.findViewById<TextView>(R.id.lesson).text = data?.subject?.name ?: ""

        // Without active billing the mark text is not set here, so only the padlock below reflects
        // the locked state.
        if (isAccountBillingActive) {
            view.findViewById<TextView>(R.id.mark).text =
                data?.averageMark.toString().replace("null", "-")
        }

        view.findViewById<ImageView>(R.id.trendImage).setImageResource(
            TrendImageFactory.getSubjectAverageMarkTrendImage(data)
        )

        // Display padlock if billing is not active
        view.findViewById<TextView>(R.id.mark).setCompoundDrawablesWithIntrinsicBounds(
            if (isAccountBillingActive) null else ContextCompat.getDrawable(
                context,
                R.drawable.ic_lock_gray
            ),
            null,
            null,
            null
        )
    }
}
