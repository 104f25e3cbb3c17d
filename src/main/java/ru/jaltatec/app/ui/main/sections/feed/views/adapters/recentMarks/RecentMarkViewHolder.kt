/*
 * Fills one row of the recent-marks feed from a wrapper: the click action, the new-mark marker,
 * the mark text and colour, a progress segment, a trend icon, the elapsed time and a header/reason
 * pair. bindTo is the entry point. It calls bindProgress and bindIndicator, then picks
 * bindRestricted or bindFull by the wrapper's restriction flag. Every field is read through safe
 * calls, so null content leaves texts empty and the progress at zero rather than failing.
 * Transition names on the progress and trend views are keyed by the first mark's id.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks

import androidx.core.content.ContextCompat
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.sumByFloat
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.databinding.ItemFeedRecentMarkBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkSmallWrapper

class RecentMarkViewHolder(val viewBinding: ItemFeedRecentMarkBinding, private val clickListener: FeedItemClickListener) : IRecentMarkHolder<FeedRecentMarkSmallWrapper>(viewBinding.root) {

    override fun bindTo(data: FeedRecentMarkSmallWrapper) {
        val content = data.content
        // The transition name is set inside the click handler, just before the listener gets the
        // root view. A double mark takes the "firstMarkProgress" prefix and any other case takes
        // "singleMarkProgress". With null content or mark, the id part renders as "null".
        viewBinding.root.setOnClickListener {
            val transitionName = if (content?.isDoubleMark == true) {
                "firstMarkProgress${content.firstMark?.id}"
            } else {
                "singleMarkProgress${content?.firstMark?.id}"
            }
            viewBinding.progress.transitionName = transitionName
            clickListener.feedItemClick(content, viewBinding.root)
        }

        viewBinding.isViewedMarker.setVisibility(content?.isNew == true)
        viewBinding.markView.text = content?.value
        viewBinding.markView.setTextColor(MarkBackgroundFactory.getMarkMoodColor(viewBinding.root.context, content?.worstMark))

        bindProgress(content)
        bindIndicator(content)

        viewBinding.elapsedTime.text = content?.elapsedSetMarkTime

        // Restricted items get a generic header in place of the subject name.
        if (data.metadata?.isRestricted == true) bindRestricted(content) else bindFull(content)
    }

    private fun bindIndicator(recentMark: RecentMark?) {
        viewBinding.trendImageView.setImageDrawable(when (recentMark?.indicator) {
            RecentMark.Indicator.Down -> ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_down_blue)
            RecentMark.Indicator.Up -> ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_up_blue)
            else -> null
        })

        viewBinding.trendImageView.transitionName = "Indicator${recentMark?.firstMark?.id}"
    }

    private fun bindProgress(recentMark: RecentMark?) {
        // Only categories with markNumber 0 count here. Their weights are summed per mood, and a
        // mood with no categories gives null, which is treated as 0 below.
        val categoriesByMarkNumber = recentMark?.categories?.groupBy { it.markNumber }
        val mainCategories = categoriesByMarkNumber?.get(0)
        val categoriesByMood = mainCategories?.groupBy { it.mood }

        val goodSum = categoriesByMood?.get("Good")?.sumByFloat { it.weight.toFloat() }
        val averageSum = categoriesByMood?.get("Average")?.sumByFloat { it.weight.toFloat() }
        val badSum = categoriesByMood?.get("Bad")?.sumByFloat { it.weight.toFloat() }

        // The mark's segment starts after the segments of all better moods
        val startPercent = when (recentMark?.firstMark?.mood) {
            "Good" -> 0f
            "Average" -> goodSum ?: 0f
            "Bad" -> (goodSum ?: 0f) + (averageSum ?: 0f)
            else -> 0f
        }
        // Example: Good weights summing to 40 and Average to 30, with an Average first mark, give
        // a segment starting at 40 with length 30. An unknown or null mood gives 0 for both.
        val percent =
        when (recentMark?.firstMark?.mood) {
            "Good" -> goodSum ?: 0f
            "Average" -> averageSum ?: 0f
            "Bad" -> badSum ?: 0f
            else -> 0f
        }

        // The colour comes from worstMark while the segment position comes from firstMark's mood,
        // so the two can describe different marks.
        val color = MarkBackgroundFactory.getMarkMoodColor(viewBinding.root.context, recentMark?.worstMark)
        viewBinding.progress.setFirstWayColorStart(color)
        viewBinding.progress.setFirstWayColorEnd(color)

        viewBinding.progress.setFirstWayStartPercent(startPercent)
        viewBinding.progress.setFirstWayPercent(percent)
    }

    private fun bindRestricted(recentMark: RecentMark?) {
        // The final or criteria flag wins over the important flag, which is checked only when both
        // are false.
        val subjectTextHeader = when {
            recentMark?.isFinal == true || recentMark?.isCriteriaMark == true -> R.string.by_subject
            recentMark?.isImportant == true -> R.string.important_1
            else -> R.string.current
        }

        viewBinding.subjectName.text = viewBinding.root.context.getString(subjectTextHeader)

        // Final and criteria marks show their type text. Other marks show the lesson date,
        // formatted as day and short month, inside the by_s string.
        viewBinding.reason.text =
        if (recentMark?.isFinal == true || recentMark?.isCriteriaMark == true) {
            recentMark?.markTypeText
        } else {
            val lessonDate = DateFormat.dateFromTimestamp(recentMark?.lesson?.date, "d MMM")
            viewBinding.root.context.getString(R.string.by_s, lessonDate)
        }
    }

    private fun bindFull(recentMark: RecentMark?) {
        viewBinding.subjectName.text = recentMark?.subject?.name

        // This is the same split as the restricted case, except that non-final marks put the short
        // mark type text before the lesson date.
        viewBinding.reason.text =
        if (recentMark?.isFinal == true || recentMark?.isCriteriaMark == true) {
            recentMark?.markTypeText
        } else {
            val lessonDate = DateFormat.dateFromTimestamp(recentMark?.lesson?.date, "d MMM")
            viewBinding.root.context.getString(R.string.s_by_s, recentMark?.shortMarkTypeText, lessonDate)
        }
    }
}
