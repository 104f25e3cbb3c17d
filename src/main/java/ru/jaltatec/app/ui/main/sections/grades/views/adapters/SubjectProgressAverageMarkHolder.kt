/*
 * Fills a period header row with the period name, a block of two marks and a mood image for the
 * subject. applyData picks one of two binders: summative marks first, and average marks otherwise.
 * Each binder shows the container and rewrites both marks, their titles and their trend icons, so
 * a recycled row does not mix the two layouts. The mood image depends on the build flavor and on
 * whether the period has final marks.
 */
package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import ru.jaltatec.app.BuildConfig
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.Mark
import ru.jaltatec.app.core.networking.responses.SubjectProgressAverageMarksWrapper
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.core.utils.MoodImageFactory
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.esiaauthorizator.setVisibility

class SubjectProgressAverageMarkHolder(val view: View) : FeedItemHolder<SubjectProgressAverageMarksWrapper>(view) {
    override fun applyData(data: SubjectProgressAverageMarksWrapper?, paid: Boolean) {
        val context = view.context

        view.findViewById<TextView>(R.id.periodNameView).text = data?.periodName

        // When data is null or has neither kind of mark, no binder runs, and the container and
        // mark views are not touched in this bind.
        data?.let {
            when {
                it.hasSummativeMark() -> bindSummativeMark(it, context)
                it.hasAverageMark() -> bindAverageMark(it, context)
            }
        }

        // The DnevnikKz flavor always uses the subject mood. In other flavors, a period with final
        // marks gets the neutral mood instead.
        if (BuildConfig.FLAVOR == "DnevnikKz") {
            view.findViewById<ImageView>(R.id.subjectMoodImage).setImageDrawable(MoodImageFactory.getSubjectMoodImage(context, data?.subject))
        } else {
            view.findViewById<ImageView>(R.id.subjectMoodImage).setImageDrawable(
                if (data?.hasFinalMarks == true) MoodImageFactory.getNeutralSubjectMoodImage(context)
                else MoodImageFactory.getSubjectMoodImage(context, data?.subject)
            )
        }

    }

    private fun bindSummativeMark(data: SubjectProgressAverageMarksWrapper, context: Context) {
        val layoutView = view.findViewById<FrameLayout>(R.id.averageMarkContainer)
        layoutView.setVisibility(true)

        val containerTitle = view.findViewById<TextView>(R.id.averageContainerTitle)
        containerTitle.setVisibility(true)

        // The background comes from the subject through the weather-based factory, not from a mark
        // mood as in bindAverageMark.
        layoutView.background = MarkBackgroundFactory.getAverageMarkBackgroundByWeather(context, data.subject)

        containerTitle.text = context.getString(R.string.summative_assessment)

        val leftMark = view.findViewById<TextView>(R.id.leftMark)
        leftMark.text = data.summativeMarks?.sectionMarkString
        // Summative marks have no trend: icons of an earlier average bind are cleared.
        leftMark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        val leftMarkTitle = view.findViewById<TextView>(R.id.leftMarkTitle)
        leftMarkTitle.text = context.getString(R.string.sor).lowercase()

        val rightMark = view.findViewById<TextView>(R.id.rightMark)
        rightMark.text = data.summativeMarks?.quarterMarkString
        rightMark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        val rightMarkTitle = view.findViewById<TextView>(R.id.rightMarkTitle)
        rightMarkTitle.text = context.getString(R.string.soch).lowercase()
    }

    private fun bindAverageMark(data: SubjectProgressAverageMarksWrapper, context: Context) {
        val layoutView = view.findViewById<FrameLayout>(R.id.averageMarkContainer)
        layoutView.setVisibility(true)

        val containerTitle = view.findViewById<TextView>(R.id.averageContainerTitle)
        containerTitle.setVisibility(true)

        val averageMarkMood = data.averageMark?.averageMarkMood
        // A Mark that holds only the average mood is built so that the Mark-based background
        // factory can serve an average.
        layoutView.background = MarkBackgroundFactory.getAverageMarkBackground(context, Mark(averageMarkMood = averageMarkMood))

        val leftMark = view.findViewById<TextView>(R.id.leftMark)
        val leftMarkTitle = view.findViewById<TextView>(R.id.leftMarkTitle)
        val rightMark = view.findViewById<TextView>(R.id.rightMark)
        val rightMarkTitle = view.findViewById<TextView>(R.id.rightMarkTitle)

        // With a weighted mark, the left view shows it and the right view shows the general
        // average, for example weightedAvgMark "4.2" on the left and avgMark "4.0" on the right.
        // Without one, the general average moves left and the average by important works goes
        // right.
        if (data.averageMark?.hasWeightedMark() == true) {
            leftMark.text = data.averageMark?.weightedAvgMark
            leftMarkTitle.text = context.getString(R.string.weighted).lowercase()

            rightMark.text = data.averageMark?.avgMark
            rightMarkTitle.text = context.getString(R.string.general).lowercase()
        } else {
            leftMark.text = data.averageMark?.avgMark
            leftMarkTitle.text = context.getString(R.string.general).lowercase()
            rightMark.text = data.averageMark?.avgMarkByImpWork
            rightMarkTitle.text = context.getString(R.string.by_important_works).lowercase()
        }


        // Trend icons go to the end side of each mark and replace the empty drawables that a
        // summative bind leaves. The right mark always gets the important-works trend, even when
        // the weighted branch has put the general average there.
        view.findViewById<TextView>(R.id.leftMark).apply {
            setCompoundDrawablesWithIntrinsicBounds(null, null, TrendImageFactory.getAverageMarkTrendImage(context, data.averageMark), null)
        }

        view.findViewById<TextView>(R.id.rightMark).apply {
            setCompoundDrawablesWithIntrinsicBounds(null, null, TrendImageFactory.getImportantAverageMarkTrendImage(context, data.averageMark), null)
        }
    }
}
