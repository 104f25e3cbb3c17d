/*
 * Binds a feed item that shows two marks side by side. Each mark gets its value, a mood color, a
 * list of its categories and an animated three-segment ring of good, average and bad shares.
 * applyData splits the categories by markNumber (0 for the first mark, 1 for the second), sorts
 * each group, submits it to that mark's adapter and passes it to showProgress, which drives that
 * ring's animator. A restriction icon and an optional messenger button complete the row, and
 * button clicks go to the ClickListener.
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
import ru.jaltatec.app.databinding.ItemMarkDetailsDoubleMarkBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsDoubleMarkItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.CategoryAdapter
import ru.lifesgood.ringprogress.ThreeWayProgressView

class MarkDetailsDoubleMarkViewHolder(
        val viewBinding: ItemMarkDetailsDoubleMarkBinding,
        val clickListener: ClickListener
) : FeedItemHolder<MarkDetailsDoubleMarkItem>(viewBinding.root) {

    /**
     * Filled by the injection call in init, before the adapters that read it are created.
     */
    @Inject
    lateinit var markMoodResourceFactory: IMarkMoodResourceFactory

    /**
     * One animator per ring; its fraction from 0 to 1 scales every segment of that ring together.
     */
    private val firstProgressAnimator = ValueAnimator.ofFloat(0f, 1f)
    private val secondProgressAnimator = ValueAnimator.ofFloat(0f, 1f)
    private var firstMarkCategoriesAdapter: CategoryAdapter
    private var secondMarkCategoriesAdapter: CategoryAdapter

    init {
        // Must run before the next two lines: reading the lateinit factory earlier throws
        // UninitializedPropertyAccessException.
        DnevnikApp.appComponent.inject(this)
        firstMarkCategoriesAdapter = CategoryAdapter(markMoodResourceFactory)
        secondMarkCategoriesAdapter = CategoryAdapter(markMoodResourceFactory)
    }

    override fun applyData(data: MarkDetailsDoubleMarkItem?, paid: Boolean) {
        viewBinding.run {
            firstProgress.transitionName = data?.transitionName

            val markDetails = data?.markDetails
            // Counts as restricted only when contentRestricted() returns true; a missing
            // elapsedSetMark leaves the icon off.
            val restricted = markDetails?.elapsedSetMark?.contentRestricted() == true
            val imgRestriction = if (restricted) {
                ContextCompat.getDrawable(getContext(), R.drawable.ic_attention)
            } else null
            elapsedSetMarkTimeDoubleMark.text = markDetails?.elapsedSetMark?.elapsedSetMarkTime
            elapsedSetMarkTimeDoubleMark.setCompoundDrawablesWithIntrinsicBounds(imgRestriction, null, null, null)

            firstList.adapter = firstMarkCategoriesAdapter
            secondList.adapter = secondMarkCategoriesAdapter

            // Only the first two marks are read; a missing mark leaves its text null and asks the
            // factory for the color of mood "".
            data?.markDetails?.run {
                val firstMarkDetails = marks?.getOrNull(0)
                val secondMarkDetails = marks?.getOrNull(1)
                firstValue.text = firstMarkDetails?.value
                secondValue.text = secondMarkDetails?.value
                firstValue.setTextColor(markMoodResourceFactory.getMoodColorStateList(firstMarkDetails?.mood ?: ""))
                secondValue.setTextColor(markMoodResourceFactory.getMoodColorStateList(secondMarkDetails?.mood ?: ""))
            }

            // Categories whose markNumber is neither 0 nor 1 end up in no list and no ring.
            val categories = data?.categories?.groupBy { it.markNumber }
            val firstMarkCategories = categories?.get(0)?.sortedWith(Category.moodAndValueComparator)
            val secondMarkCategories = categories?.get(1)?.sortedWith(Category.moodAndValueComparator)

            firstMarkCategoriesAdapter.submitList(firstMarkCategories)
            secondMarkCategoriesAdapter.submitList(secondMarkCategories)

            showProgress(firstMarkCategories, firstProgress, firstProgressAnimator)
            showProgress(secondMarkCategories, secondProgress, secondProgressAnimator)

            val messengerEntryPoint = data?.messengerEntryPoint
            showMessengerEntryPoint(messengerEntryPoint)
        }
    }

    /**
     * Each segment sums one field over the categories with that exact mood. For example, good 40,
     * average 35 and bad 25 give start points 0, 40 and 75, and at fraction 0.5 the widths are 20,
     * 17.5 and 12.5.
     */
    private fun showProgress(categories: List<Category>?, progressView: ThreeWayProgressView, animator: ValueAnimator) {
        val categoriesByMood = categories?.groupBy { it.mood }
        val goodPercent = categoriesByMood?.get("Good")?.sumByFloat(Category::goodSum)
        val averagePercent = categoriesByMood?.get("Average")?.sumByFloat(Category::averageSum)
        val badPercent = categoriesByMood?.get("Bad")?.sumByFloat(Category::badSum)

        animator.apply {
            // Without this, a listener left from an earlier bind would keep writing its own
            // captured percents on every frame, alongside the new one.
            removeAllUpdateListeners()
            duration = 600

            // Each way starts where the previous one ends
            progressView.firstWayStartPercent = 0f
            progressView.secondWayStartPercent = goodPercent ?: 0f
            progressView.thirdWayStartPercent = (goodPercent ?: 0f) + (averagePercent ?: 0f)

            addUpdateListener {
                progressView.apply {
                    firstWayPercent = it.animatedFraction * (goodPercent ?: 0f)
                    secondWayPercent = it.animatedFraction * (averagePercent ?: 0f)
                    thirdWayPercent = it.animatedFraction * (badPercent ?: 0f)
                }
            }
            start()
        }
    }

    private fun showMessengerEntryPoint(messengerEntryPoint: MessengerEntryPoint?) {
        // The divider and the button are shown or hidden together, and only when an entry point
        // exists.
        val visible = messengerEntryPoint != null
        viewBinding.run {
            divider1.setVisibility(visible)
            messengerEntryPointButton.setVisibility(visible)
            messengerEntryPointButton.text = messengerEntryPoint?.text
            // The listener is set even when the entry point is null, so the click passes null in
            // that case.
            messengerEntryPointButton.setOnClickListener {
                clickListener.onMessengerEntryPointClick(messengerEntryPoint)
            }
        }
    }

    /**
     * The callback receives the same entry point whose text is shown on the button.
     */
    interface ClickListener : FeedItemClickListener {
        fun onMessengerEntryPointClick(messengerEntryPoint: MessengerEntryPoint?)
    }
}
