/*
 * Binds a single-mark detail item into a feed row. It shows the first mark's value in its mood
 * colour and an elapsed-time label with an attention icon when the content is restricted. It also
 * fills a list of categories whose markNumber is 0 and a three-segment ring progress that grows
 * from zero. applyData filters and sorts the categories once, then passes that same list to
 * showProgress and to the adapter, and finally toggles the messenger button. One ValueAnimator per
 * holder is reused on every bind.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import android.animation.ValueAnimator
import androidx.core.content.ContextCompat
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.getContext
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.sumByFloat
import ru.jaltatec.app.core.networking.models.Category
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.core.utils.IMarkMoodResourceFactory
import ru.jaltatec.app.databinding.ItemMarkDetailsSingleMarkBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsSingleMarkItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.CategoryAdapter
import ru.lifesgood.ringprogress.ThreeWayProgressView

class MarkDetailsSingleMarkViewHolder(val viewBinding: ItemMarkDetailsSingleMarkBinding, val clickListener: ClickListener) : FeedItemHolder<MarkDetailsSingleMarkItem>(viewBinding.root) {

    /**
     * Its fraction, from 0 to 1, scales each segment's final percent.
     */
    private val progressAnimator = ValueAnimator.ofFloat(0f, 1f)

    @Inject lateinit var markMoodResourceFactory: IMarkMoodResourceFactory

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this must stay
     * above categoriesAdapter; reading the lateinit factory before injection would throw.
     */
    init { DnevnikApp.appComponent.inject(this) }

    // Created after injection, since it needs markMoodResourceFactory
    private var categoriesAdapter = CategoryAdapter(markMoodResourceFactory)

    override fun applyData(data: MarkDetailsSingleMarkItem?, paid: Boolean) {
        val progressView = viewBinding.singleMarkProgress
        progressView.transitionName = data?.transitionName

        val attentionIcon = if (data?.markDetails?.elapsedSetMark?.contentRestricted() == true) ContextCompat.getDrawable(viewBinding.getContext(), R.drawable.ic_attention) else null

        viewBinding.elapsedSetMarkTimeSingleMark.apply {
            text = data?.markDetails?.elapsedSetMark?.elapsedSetMarkTime
            setCompoundDrawablesWithIntrinsicBounds(attentionIcon, null, null, null)
        }
        viewBinding.singleMarkList.adapter = categoriesAdapter

        // Only the first mark is shown; a null mood falls back to an empty key, and an empty or
        // null list leaves the previous text and colour as they were.
        data?.markDetails?.marks?.takeIf { it.isNotEmpty() }?.let {
            viewBinding.singleMark.text = it[0].value
            val markMoodColorStateList = markMoodResourceFactory.getMoodColorStateList(it[0].mood ?: "")
            viewBinding.singleMark.setTextColor(markMoodColorStateList)
        }

        // Null data yields null here, which showProgress turns into three zero segments and the
        // adapter receives as its list.
        val categories = data?.categories
                ?.filter { it.markNumber == 0 }
                ?.sortedWith(Category.moodAndValueComparator)

        showProgress(categories, progressView, progressAnimator)
        categoriesAdapter.submitList(categories)

        showMessengerEntryPoint(data?.messengerEntryPoint)
    }

    private fun showProgress(categories: List<Category>?, progressView: ThreeWayProgressView, animator: ValueAnimator) {
        // Each mood's positiveRate values are summed; moods other than Good, Average and Bad are
        // ignored. For example, Good 30+20, Average 10 and Bad 15 give segment starts of 0, 50 and
        // 60, and widths of 25, 5 and 7.5 at fraction 0.5.
        val categoriesByMood = categories?.groupBy { it.mood }
        val goodPercent = categoriesByMood?.get("Good")?.sumByFloat { it.positiveRate }
        val averagePercent = categoriesByMood?.get("Average")?.sumByFloat { it.positiveRate }
        val badPercent = categoriesByMood?.get("Bad")?.sumByFloat { it.positiveRate }

        animator.apply {
            // Without this, listeners from earlier binds would keep writing their old percents
            // onto the same view.
            removeAllUpdateListeners()
            duration = 600
        }

        with(progressView) {
            setFirstWayStartPercent(0f)
            setSecondWayStartPercent(goodPercent ?: 0f)
            // Starting each segment where the previous ones end places the three segments end to
            // end.
            setThirdWayStartPercent((goodPercent ?: 0f) + (averagePercent ?: 0f))
        }

        animator.addUpdateListener {
            progressView.setFirstWayPercent(goodPercent?.times(it.animatedFraction) ?: 0f)
            progressView.setSecondWayPercent(averagePercent?.times(it.animatedFraction) ?: 0f)
            progressView.setThirdWayPercent(badPercent?.times(it.animatedFraction) ?: 0f)
        }

        animator.start()
    }

    private fun showMessengerEntryPoint(messengerEntryPoint: MessengerEntryPoint?) {
        viewBinding.divider1.setVisibility(messengerEntryPoint != null)
        viewBinding.messengerEntryPointButton.apply {
            setVisibility(messengerEntryPoint != null)
            text = messengerEntryPoint?.text
            // The button is hidden when the entry point is null, yet the listener still passes it
            // through unchanged.
            setOnClickListener { clickListener.onMessengerEntryPointClick(messengerEntryPoint) }
        }
    }

    /**
     * Implemented by the host to receive clicks on the messenger entry point.
     */
    interface ClickListener : FeedItemClickListener {
        fun onMessengerEntryPointClick(messengerEntryPoint: MessengerEntryPoint?)
    }
}
