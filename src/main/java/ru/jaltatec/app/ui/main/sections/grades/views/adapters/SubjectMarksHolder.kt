/*
 * Binds one SubjectMarks entry into a grades list row: the subject name, a rounded mood
 * background, an optional rating badge, one of three mark displays and a strip of recent marks.
 * applyData is the only entry point. It stores the subject for the click handler and picks the
 * final, formative or average display, in that priority. It then fills the recent-marks strip,
 * waiting with post until the strip has been laid out, because the fit check needs measured
 * widths. For restricted content, mark text is left empty and lock icons are shown;
 * settingsRepository is injected in init, before any bind reads it.
 */
package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.canFitIntoContainer
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.core.networking.responses.GradesRankingPlace
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.networking.responses.SubjectMarks
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.utils.SubjectMoodImageFactory
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.databinding.GradesMoreMarksBinding
import ru.jaltatec.app.databinding.ItemMarkBinding
import ru.jaltatec.app.databinding.ItemSubjectMarksBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.esiaauthorizator.setVisibility
import androidx.core.content.ContextCompat

class SubjectMarksHolder(
    private val viewBinding: ItemSubjectMarksBinding,
    private val clickListener: FeedItemClickListener
) : FeedItemHolder<SubjectMarks>(viewBinding.root) {

    /**
     * Filled by appComponent.inject in init, so it is set before applyData reads the rating
     * setting.
     */
    @Inject
    lateinit var settingsRepository: SettingsRepository

    /**
     * The click listener reads this field when the click happens, so a click reports the subject
     * bound most recently, not one captured at an earlier bind.
     */
    private var currentSubject: SubjectMarks? = null

    init {
        DnevnikApp.appComponent.inject(this)
    }

    override fun applyData(data: SubjectMarks?, paid: Boolean) {
        currentSubject = data
        // A null entry counts as not restricted.
        val isContentRestricted = data?.contentRestricted() ?: false
        viewBinding.root.setOnClickListener {
            clickListener.feedItemClick(currentSubject, it)
            Log.logViewAction(viewBinding::class.java, it)
        }

        viewBinding.subjectTextView.text = data?.subject?.name
        loadBackground(viewBinding.moodImageView, data)
        // When the setting is off, every rating view is hidden and the badge background is
        // cleared, so a reused row shows no rating left over from an earlier bind.
        if (settingsRepository.getMainRatingSetting()) {
            displayRating(data?.rankingPlace, data?.hasFinalMark() == true)
        } else {
            viewBinding.ratingPositionTextView.setVisibility(false)
            viewBinding.ratingPositionTextView.text = ""
            viewBinding.crownImageView.setVisibility(false)
            viewBinding.ratingLockImageView.setVisibility(false)
            viewBinding.ratingPositionTextView.background = null
        }
        when {
            data?.hasFinalMark() == true -> displayFinalMark(data, isContentRestricted)
            data?.hasFormativeMark() == true -> displayFormativeMark(data)
            data != null -> displayAvgMark(data, isContentRestricted)
        }
        viewBinding.recentLabelTextView.setVisibility(!data?.recentMarks.isNullOrEmpty())
        // The fit check in drawMark compares against the strip's measured size. Before the first
        // layout pass the work is therefore posted, so it runs after layout.
        if (viewBinding.periodMarks.isLaidOut) {
            replaceRecentMarks(data, isContentRestricted)
        } else {
            viewBinding.periodMarks.post {
                replaceRecentMarks(data, isContentRestricted)
            }
        }
    }

    private fun replaceRecentMarks(data: SubjectMarks?, isRestricted: Boolean) {
        // Views are cleared first, so a reused row does not append the new marks after the marks
        // of its previous subject.
        viewBinding.periodMarks.removeAllViews()

        drawRecentMarks(data?.recentMarks, viewBinding.periodMarks, isRestricted)
    }

    private fun displayRating(rankingPlace: GradesRankingPlace?, hasFinalMark: Boolean) {
        // Restriction applies only when a place exists; a null place is never treated as locked.
        val isRestricted = rankingPlace != null && rankingPlace.contentRestricted()
        // The badge is hidden whenever a final mark is shown, even when a place exists.
        viewBinding.ratingPositionTextView.setVisibility(rankingPlace != null && !hasFinalMark)
        viewBinding.ratingPositionTextView.text = if (!isRestricted) rankingPlace?.place.toString() else ""
        // Example: place 1, not restricted, no final mark shows "1" with a crown on a yellow
        // rhombus. Place 5 shows "5" on a white rhombus. A restricted place 2 shows empty text and
        // a lock on a white rhombus.
        viewBinding.crownImageView.setVisibility(rankingPlace?.place == 1 && !hasFinalMark && !isRestricted)
        viewBinding.ratingLockImageView.setVisibility(isRestricted)
        viewBinding.ratingPositionTextView.background = ContextCompat.getDrawable(
            viewBinding.root.context,
            when {
                rankingPlace?.place in (1..3) && !isRestricted -> R.drawable.ic_rhombus_yellow
                else -> R.drawable.ic_rhombus_white
            }
        )
    }

    private fun loadBackground(view: ImageView, data: SubjectMarks?) {
        val cornerTransform = RequestOptions.bitmapTransform(
            RoundedCorners(16.toPx())
        )

        // A final mark always uses the neutral background, whatever the subject's mood is.
        @DrawableRes val background = when {
            data?.hasFinalMark() == true -> R.drawable.mark_mood_neutral
            else -> SubjectMoodImageFactory.getSubjectMoodBackgroundRes(data?.subject?.subjectMood)
        }
        Glide.with(view)
            .load(ContextCompat.getDrawable(view.context, background))
            .apply(cornerTransform)
            .into(view)
    }

    private fun displayFinalMark(subject: SubjectMarks, isRestricted: Boolean) {
        viewBinding.avgMarkContainer.setVisibility(false)
        viewBinding.finalMarkContainer.setVisibility(true)
        Glide.with(viewBinding.root.context).load(subject.finalMark?.markBackground).into(viewBinding.finalImageView)
        // Shows the value of the first entry in finalMark.marks. A restricted entry shows empty
        // text, and only the lock is visible.
        viewBinding.finalMarkTextView.text = if (!isRestricted) subject.finalMark?.marks?.get(0)?.value.toString() else ""
        val lockDrawable = if (!isRestricted) {
            null
        } else {
            ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_lock_24dp)
        }
        // setTint runs only when a lock exists, because lockDrawable is null for unrestricted
        // content.
        lockDrawable?.setTint(ContextCompat.getColor(viewBinding.root.context, R.color.dk_transparent_black_50))
        viewBinding.finalMarkTextView.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, null, null)
    }

    private fun displayFormativeMark(subject: SubjectMarks) {
        val isContentRestricted = subject.contentRestricted()
        viewBinding.avgMarkContainer.setVisibility(true)
        viewBinding.finalMarkContainer.setVisibility(false)
        // The label appears only when formativeMarks is present and not empty. The value view is
        // always visible.
        viewBinding.markTypeTextView.setVisibility(subject.formativeMarks?.isNotEmpty() == true)
        viewBinding.averageMarkTextView.setVisibility(true)
        viewBinding.markTypeTextView.text = viewBinding.root.context.getString(R.string.avg_formative_mark_label)
        viewBinding.averageMarkTextView.text = if (isContentRestricted) "" else subject.formativeMarks?.averageFormatMark_2
        val lockDrawable = if (!isContentRestricted) {
            null
        } else {
            ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_lock_24dp)
        }
        // Only a start-side lock is set here; no trend icon is shown in the formative display.
        viewBinding.averageMarkTextView.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, null, null)
    }

    private fun displayAvgMark(subject: SubjectMarks, isRestricted: Boolean) {
        viewBinding.avgMarkContainer.setVisibility(true)
        viewBinding.finalMarkContainer.setVisibility(false)
        viewBinding.markTypeTextView.setVisibility(subject.averageMarks?.averageMark != null, View.INVISIBLE)
        viewBinding.averageMarkTextView.setVisibility(subject.averageMarks?.averageMark != null)
        // The label depends on hasWeightedMark, and the same check picks which value the text
        // shows below.
        viewBinding.markTypeTextView.text = viewBinding.root.context.getString(
            if (subject.averageMarks?.hasWeightedMark() == true) {
                R.string.avg_weighted_mark_label
            } else {
                R.string.mark_details_w_average_enabled_right_ball_text
            }
        )

        // The trend icon is requested at 24 by 24 for averageMarkTrend and goes on the end side of
        // the value.
        val trend = TrendImageFactory.getTrendDrawable(viewBinding.root.context, subject.averageMarks?.averageMarkTrend, 24, 24)

        val lockDrawable = if (!isRestricted) {
            null
        } else {
            ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_lock_24dp)
        }
        lockDrawable?.setTint(ContextCompat.getColor(viewBinding.root.context, R.color.dk_transparent_black_50))

        // Lock at the start and trend at the end; when a slot is null, nothing is drawn in it.
        viewBinding.averageMarkTextView.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, trend, null)
        viewBinding.averageMarkTextView.text = if (!isRestricted) {
            if (subject.averageMarks?.hasWeightedMark() == true) {
                subject.averageMarks?.weightedAverageMark.toString()
            } else {
                // A missing averageMark becomes "null" through toString and then an empty string
                // through replace, for example null → "null" → "". A value of 4.5 stays "4.5".
                subject.averageMarks?.averageMark.toString().replace("null", "")
            }
        } else {
            ""
        }
    }

    private fun drawRecentMarks(recentMarks: List<RecentMark>?, parentView: LinearLayout, isRestricted: Boolean) {
        // The strip is hidden when the list is null or empty, so no empty row takes up space.
        parentView.setVisibility(!recentMarks.isNullOrEmpty())
        // At most ten marks are tried. Here return exits drawRecentMarks itself, so drawing stops
        // at the first mark that does not fit. Example: ten marks where six fit gives six marks,
        // one "more" indicator, and the last four are skipped.
        recentMarks?.take(10)?.forEach { mark ->
            val drew = drawMark(mark, parentView, isRestricted)
            if (!drew) return
        }
    }

    // Returns false when the mark no longer fits; a "more" indicator is added in its place.
    private fun drawMark(mark: RecentMark, container: LinearLayout, isRestricted: Boolean): Boolean {
        // Inflated against periodMarks without attaching, so the view gets that parent's layout
        // params for measuring. It is added only if it fits.
        val markBinding = ItemMarkBinding.inflate(LayoutInflater.from(container.context), viewBinding.periodMarks, false)
        if (!isRestricted) {
            markBinding.markTextView.text = mark.value
            markBinding.lockImageView.setImageDrawable(null)
        } else {
            markBinding.markTextView.text = ""
            markBinding.lockImageView.setImageResource(R.drawable.ic_lock_18dp)
        }
        // The new-mark marker shows only when isNew is exactly true; null counts as not new.
        markBinding.isNewMarkerImageView.setVisibility(mark.isNew == true)
        if (markBinding.root.canFitIntoContainer(container)) {
            container.addView(markBinding.root)
            return true
        } else {
            drawMoreView(container)
            return false
        }
    }

    /**
     * The indicator goes after the marks already added, without a fit check of its own.
     */
    private fun drawMoreView(container: LinearLayout) {
        val binding = GradesMoreMarksBinding.inflate(
            LayoutInflater.from(container.context),
            viewBinding.periodMarks,
            false
        )
        viewBinding.periodMarks.addView(binding.root)
    }
}
