/*
 * Fills one feed row for a recent mark that also offers a button to enable push notifications.
 * bindTo reads the mark from the wrapper's content, sets the text, colours and new-mark markers,
 * then draws the progress bar and the trend arrow. It then chooses bindRestricted or bindFull from
 * the wrapper's metadata. Clicks on the row and on the push button both go to the shared
 * ClickListener with the root view.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks

import android.view.View
import androidx.core.content.ContextCompat
import ru.jaltatec.app.R
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.sumByFloat
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.databinding.ItemFeedRecentMarkSellingPushBinding
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkBigWrapper

class RecentMarkSellingPushViewHolder(
    val viewBinding: ItemFeedRecentMarkSellingPushBinding,
    private val clickListener: RecentMarksWrapperHolder.ClickListener
) : IRecentMarkHolder<FeedRecentMarkBigWrapper>(viewBinding.root) {
    /**
     * Every value may be null, so each field falls back to empty text, a null drawable or zero
     * percentages.
     */
    override fun bindTo(data: FeedRecentMarkBigWrapper) {
        val recentMark = data.content
        viewBinding.root.setOnClickListener {
            // The name is set inside the click handler, before feedItemClick runs, so the listener
            // sees a name tied to this mark: a double mark with first mark id 5 gives
            // "firstMarkProgress5".
            viewBinding.progress.transitionName =
                if (recentMark?.isDoubleMark == true) "firstMarkProgress${recentMark.firstMark?.id}" else "singleMarkProgress${recentMark?.firstMark?.id}"
            clickListener.feedItemClick(recentMark, viewBinding.root)
        }
        viewBinding.isViewedMarker.setVisibility(recentMark?.isNew == true)
        viewBinding.markMissed.setVisibility(recentMark?.isNew == true, View.INVISIBLE)
        viewBinding.markMissed.text = recentMark?.firstLineText
        viewBinding.enablePush.setOnClickListener {
            clickListener.onSellingPushClick(viewBinding.root)
        }
        viewBinding.enablePush.text = recentMark?.secondLineText
        viewBinding.markView.text = recentMark?.value
        // The mark text and the progress bar both take their colour from worstMark, not from
        // firstMark.
        viewBinding.markView.setTextColor(MarkBackgroundFactory.getMarkMoodColor(viewBinding.root.context, recentMark?.worstMark))
        bindProgress(recentMark)
        bindIndicator(recentMark)
        viewBinding.elapsedTime.text = recentMark?.elapsedSetMarkTime

        if (data.metadata?.isRestricted == true) {
            bindRestricted(recentMark)
        } else {
            bindFull(recentMark)
        }
    }

    /**
     * The else branch sets a null drawable, which clears any arrow left from an earlier binding of
     * this view.
     */
    private fun bindIndicator(recentMark: RecentMark?) {
        viewBinding.trendImageView.setImageDrawable(
            when (recentMark?.indicator) {
                RecentMark.Indicator.Up -> ContextCompat.getDrawable(
                    viewBinding.root.context,
                    R.drawable.ic_up_blue
                )
                RecentMark.Indicator.Down -> ContextCompat.getDrawable(
                    viewBinding.root.context,
                    R.drawable.ic_down_blue
                )
                else -> null
            }
        )
        viewBinding.trendImageView.transitionName = "Indicator${recentMark?.firstMark?.id}"
    }

    private fun bindProgress(recentMark: RecentMark?) {
        // Only categories whose markNumber is 0 are kept, and all other groups are dropped.
        val firstMarkCategories = recentMark?.categories?.groupBy { it.markNumber }?.get(0)

        val moods = firstMarkCategories?.groupBy { it.mood }

        // Each sum is null when no category has that mood, and the when blocks below turn it into
        // 0.
        val goodSum = moods?.get("Good")?.sumByFloat { it.percentWeight }
        val averageSum = moods?.get("Average")?.sumByFloat { it.percentWeight }
        val badSum = moods?.get("Bad")?.sumByFloat { it.percentWeight }

        // The mark's segment starts after the shares of all better moods
        val startPercent = when (recentMark?.firstMark?.mood) {
            "Average" -> goodSum ?: 0f
            "Bad" -> (goodSum ?: 0f) + (averageSum ?: 0f)
            else -> 0f
        }

        // With Good 40, Average 35 and Bad 25 and a Bad first mark, the segment starts at 75 and
        // spans 25. An unknown or null mood gives 0 and 0.
        val percent = when (recentMark?.firstMark?.mood) {
            "Good" -> goodSum ?: 0f
            "Average" -> averageSum ?: 0f
            "Bad" -> badSum ?: 0f
            else -> 0f
        }

        val startColor = MarkBackgroundFactory.getMarkMoodColor(viewBinding.root.context, recentMark?.worstMark)
        // Start and end colours are the same, so the segment is drawn in one flat colour.
        viewBinding.progress.setFirstWayColorStart(startColor)
        viewBinding.progress.setFirstWayColorEnd(startColor)
        viewBinding.progress.setFirstWayStartPercent(startPercent)
        viewBinding.progress.setFirstWayPercent(percent)
    }

    /**
     * Shows a category label from string resources in place of the subject name. Final and
     * criteria marks take precedence over the important flag.
     */
    private fun bindRestricted(recentMark: RecentMark?) {
        viewBinding.subjectName.text = viewBinding.root.context.getString(
            if (recentMark?.isFinal == true || recentMark?.isCriteriaMark == true) {
                R.string.by_subject
            } else if (recentMark?.isImportant == true) {
                R.string.important_1
            } else {
                R.string.current
            }
        )
        viewBinding.reason.text =
            if (recentMark?.isFinal == true || recentMark?.isCriteriaMark == true)
                recentMark?.markTypeText
            else {
                // The lesson timestamp becomes a day and short month, such as "3 Mar".
                val date = DateFormat.dateFromTimestamp(recentMark?.lesson?.date, "d MMM")
                viewBinding.root.context.getString(R.string.by_s, date)
            }

    }

    /**
     * Unlike bindRestricted, this shows the real subject name, and its reason line adds the short
     * mark type before the date.
     */
    private fun bindFull(recentMark: RecentMark?) {
        viewBinding.subjectName.text = recentMark?.subject?.name
        viewBinding.reason.text =
            if (recentMark?.isFinal == true || recentMark?.isCriteriaMark == true)
                recentMark?.markTypeText
            else {
                val date = DateFormat.dateFromTimestamp(recentMark?.lesson?.date, "d MMM")
                viewBinding.root.context.getString(R.string.s_by_s, recentMark?.shortMarkTypeText, date)
            }
    }
}
