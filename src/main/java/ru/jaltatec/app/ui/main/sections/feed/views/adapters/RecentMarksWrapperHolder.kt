/*
 * Shows the recent marks list inside a feed card through a nested RecyclerView with sticky header
 * decoration. On each bind the holder refills its mark list, updates the adapter's paid flag and
 * redraws the headers. When there are no marks, it shows an empty view with the current period
 * name.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.FeedMarksWrapper
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class RecentMarksWrapperHolder(
    itemView: View,
    feedItemClickListener: FeedItemClickListener,
    val paid: Boolean
) : FeedItemHolder<FeedMarksWrapper>(itemView) {

    /**
     * The list is refilled in place and never reassigned, so it stays the instance passed to the
     * adapter at construction.
     */
    private var recentMarks = arrayListOf<RecentMark>()
    private val adapter = FeedRecentMarksAdapter(recentMarks, paid, feedItemClickListener)
    private val headersDecoration = CustomStickyHeaderDecoration(adapter)

    override fun applyData(data: FeedMarksWrapper?, paid: Boolean) {
        val view = itemView

        recentMarks.clear()
        recentMarks.addAll(data?.recentMarks ?: arrayListOf())

        // Replaces the paid value given at construction with the one supplied for this bind.
        adapter.paid = paid
        view.findViewById<RecyclerView>(R.id.recentMarksRecyclerView).adapter = adapter
        // Adds the decoration only when the view has none, so rebinding does not stack several
        // header decorations.
        if (view.findViewById<RecyclerView>(R.id.recentMarksRecyclerView).itemDecorationCount == 0)
            view.findViewById<RecyclerView>(R.id.recentMarksRecyclerView).addItemDecoration(headersDecoration)
        // Headers are reset before the data change is announced, so the drawn headers match the
        // refilled list.
        headersDecoration.invalidateHeaders()
        adapter.notifyDataSetChanged()

        itemView.findViewById<TextView>(R.id.emptyGradesView).visibility = if (recentMarks.isEmpty()) View.VISIBLE else
            View.GONE

        if (recentMarks.isEmpty()) {
            // If the person has no period, the method returns early and the empty view keeps the
            // text it already had.
            val title = Storage.userContext.lastSelectedPerson()?.reportingPeriodGroup?.currentOrFirstExistsPeriod
                ?: return
            itemView.findViewById<TextView>(R.id.emptyGradesView).text =
                itemView.context.getString(R.string.no_marks_yet, title.getLocalizedNameWithNumber(itemView.context))
        }
    }

}
