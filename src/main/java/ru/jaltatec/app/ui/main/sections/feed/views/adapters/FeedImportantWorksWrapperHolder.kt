/*
 * Hosts a horizontally paged list of important-work cards inside one feed row, backed by an inner
 * FeedAdapter. PagerSnapHelper snaps scrolling to one card at a time. When scrolling settles, each
 * card that is mostly visible is reported to feedItemInteractor with this row's position.
 * applyData submits the works list and forces a full rebind of the inner list when the paid flag
 * changes.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.getOverlapPercent
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.core.networking.responses.FeedImportantWorksWrapper
import ru.jaltatec.app.databinding.ItemFeedImportantWorksSectionBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class FeedImportantWorksWrapperHolder(
    val viewBinding: ItemFeedImportantWorksSectionBinding,
    private val feedItemInteractor: FeedItemInteractor
) :
    FeedItemHolder<FeedImportantWorksWrapper>(viewBinding.root), FeedInnerScrollableHolder {

    private val adapter = FeedAdapter(false, feedItemInteractor)

    init {
        val snapHelper = PagerSnapHelper()

        with(viewBinding) {
            importantWorksRecyclerView.adapter = this@FeedImportantWorksWrapperHolder.adapter
            snapHelper.attachToRecyclerView(importantWorksRecyclerView)

            importantWorksRecyclerView.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The inner list itself is the view that overlap is measured against. The
                        // global position is 1-based, so a row at adapter position 3 reports 4.
                        checkVisibleItems(recyclerView, absoluteAdapterPosition + 1)
                    }
                }
            })
        }
    }

    override fun applyData(data: FeedImportantWorksWrapper?, paid: Boolean) {
        // Compared before the list is submitted, so the old flag is what gets checked.
        val needUpdate = adapter.paid != paid

        applyDiff(data)

        // A paid change alone does not change the works list, so every card is rebound here to
        // pick up the new flag.
        if (needUpdate) {
            adapter.paid = paid
            adapter.notifyDataSetChanged()
        }
    }

    private fun applyDiff(data: FeedImportantWorksWrapper?) {
        // Passes null when either the wrapper or its works list is missing.
        adapter.submitList(data?.works)
    }

    override fun checkVisibleItems(view: View, globalPosition: Int) {
        with(viewBinding.importantWorksRecyclerView) {
            val layoutManager =
                (layoutManager as LinearLayoutManager)
            // On an empty list both ends are RecyclerView.NO_POSITION (-1), so the loop runs once
            // with -1, finds no holder and skips.
            for (i in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                val holder =
                    findViewHolderForAdapterPosition(i) ?: continue
                // A card counts as visible when more than 50% of it overlaps the given view; an unknown
                // overlap counts as 0. The inner position is 1-based.
                if ((holder.itemView.getOverlapPercent(view) ?: 0) > 50) {
                    val position = i + 1
                    // Reports the holder, the row's global position, the 1-based card position and
                    // the inner item count.
                    feedItemInteractor.onItemVisible(
                        holder, globalPosition, position, adapter?.itemCount
                    )
                }
            }
        }
    }

    /**
     * Adds the write-teacher callback to FeedItemInteractor; this is the listener each
     * important-work card calls.
     */
    interface ImportantWorkClickListener : FeedItemInteractor {

        fun onImportantWorkWriteTeacherClick(
            view: View,
            messengerEntryPoint: MessengerEntryPoint,
            lessonId: Long?
        )
    }
}
