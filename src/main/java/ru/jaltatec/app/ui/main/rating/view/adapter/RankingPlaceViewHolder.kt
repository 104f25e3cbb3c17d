/*
 * Binds one pupil's row in the ranking list: a place badge, a progress bar weighted by percent, an
 * optional average mark with trend, a row highlight and a circular avatar. bindTo takes the
 * RankingPlace from the item and passes it through private setters that all write to the same view
 * binding. Colours follow one precedence: the context user's row is blue, places 1 to 3 are yellow
 * only when paid, and every other row is gray. When paid is false, the place and mark text are
 * blanked and lock icons are shown. The injected settings repository supplies the initials for the
 * context user's fallback avatar.
 */
package ru.jaltatec.app.ui.main.rating.view.adapter

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.LetterAvatarNew
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.databinding.ItemRankingPlaceBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp

class RankingPlaceViewHolder(val viewBinding: ItemRankingPlaceBinding) :
    RatingItemViewHolder<RankingPlaceItem>(viewBinding.root) {

    /**
     * Injection runs at construction, so settingsRepository is set before any bindTo call reaches
     * loadAvatar.
     */
    init {
        DnevnikApp.appComponent.inject(this)
    }

    @Inject
    lateinit var settingsRepository: SettingsRepository

    override fun bindTo(
        item: RankingPlaceItem,
        paid: Boolean,
        showAvgMarkAndTrend: Boolean
    ) {
        val data = item.data
        with(viewBinding) {
            setPlace(data, paid)
            setProgressColor(data, paid)
            (progress.layoutParams as LinearLayout.LayoutParams).weight =
                (data.percent ?: 0).toFloat()
            // When this flag is false, avgMark is not touched here at all.
            if (showAvgMarkAndTrend) {
                setAvgMarkAndTrend(data, paid)
            }
            setBackgroundColor(data.isContextUser)
            loadAvatar(data.imageUrl, data.isContextUser)
            // Unlike the subject row, the crown also requires paid, so a place-1 row shows no
            // crown when paid is false.
            crown.setVisibility(data.place == 1 && paid)
        }
    }

    private fun setPlace(rankingPlace: RankingPlace, paid: Boolean) = with(viewBinding) {
        // Precedence is checked top-down. A context user at place 2 gets blue whether paid or not.
        // Another pupil at place 2 gets yellow only when paid, and gray otherwise.
        val backgroundColor = when {
            rankingPlace.isContextUser -> R.color.dk_perwinkle_blue
            rankingPlace.place in 1..3 && paid -> R.color.dk_light_yellow
            else -> R.color.dk_system_gray
        }
        val backgroundFilter = PorterDuffColorFilter(
            ContextCompat.getColor(root.context, backgroundColor),
            PorterDuff.Mode.SRC_IN
        )
        position.background.colorFilter = backgroundFilter

        val textColor = when {
            rankingPlace.isContextUser -> R.color.dk_white_const
            rankingPlace.place in 1..3 && paid -> R.color.dk_olive
            else -> R.color.dk_wild_gray
        }
        // The lock icon is tinted with the same colour as the place text, so both look alike
        // whichever one is visible.
        val textFilter = PorterDuffColorFilter(ContextCompat.getColor(root.context, textColor), PorterDuff.Mode.SRC_IN)
        place.setTextColor(ContextCompat.getColor(root.context, textColor))
        placeLock.drawable.colorFilter = textFilter

        place.text = if (paid) rankingPlace.place.toString() else ""
        placeLock.setVisibility(!paid)
    }

    private fun setProgressColor(rankingPlace: RankingPlace, paid: Boolean) = with(viewBinding) {
        // This uses the same precedence as the badge, so the bar and the badge of a row always
        // share a colour.
        val backgroundColor = when {
            rankingPlace.isContextUser -> R.color.dk_perwinkle_blue
            rankingPlace.place in 1..3 && paid -> R.color.dk_light_yellow
            else -> R.color.dk_system_gray
        }

        val color = ContextCompat.getColor(root.context, backgroundColor)
        val progressFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        progress.background.colorFilter = progressFilter
    }

    private fun setAvgMarkAndTrend(rankingPlace: RankingPlace, paid: Boolean) = with(viewBinding) {
        // avgMark is made visible on every call, including unpaid rows, where its text is blank.
        avgMark.setVisibility(true)
        // Only the context user's row gets the trend icon and the darker text colour; a recycled
        // row of another pupil has them cleared.
        if (rankingPlace.isContextUser) {
            avgMark.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                TrendImageFactory.getTrend(
                    root.context,
                    when (rankingPlace.trend) {
                        RankingPlace.Trend.Up -> true
                        RankingPlace.Trend.Down -> false
                        else -> null
                    }
                ), null
            )
        } else {
            avgMark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        avgMark.text = if (paid) rankingPlace.averageMark else ""
        avgLock.setVisibility(!paid)

        if (rankingPlace.isContextUser) {
            avgMark.setTextColor(ContextCompat.getColor(root.context, R.color.dk_text_colour))
        } else {
            avgMark.setTextColor(ContextCompat.getColor(root.context, R.color.dk_light_text))
        }
    }

    /**
     * Loads url circle-cropped into animal. Only the context user's request gets an error
     * fallback, so other rows show nothing if the load fails.
     */
    private fun loadAvatar(url: String?, contextUser: Boolean) = with(viewBinding) {
        val requestOptions = RequestOptions().circleCrop()

        // The initials are read on every bind, even for rows that never use them. If no person is
        // selected, the initials are an empty string.
        val initials = settingsRepository.getSelectedPerson()?.initials ?: ""

        Glide.with(root)
            .load(url)
            .apply(requestOptions)
            .also {
                // The current user falls back to a letter avatar with their initials
                if (contextUser) {
                    // The error request is itself a Glide load of the letter avatar with the same
                    // circle crop, so the fallback has the same shape as the photo.
                    it.error(
                        Glide.with(root)
                            .load(
                                LetterAvatarNew(root.context).createAvatar(
                                    initials
                                )
                            )
                            .apply(requestOptions)
                    )
                }
            }
            .into(animal)
    }

    /**
     * Other rows clear the filter, so a recycled row does not keep the light-blue tint of the
     * context user.
     */
    private fun setBackgroundColor(isCurrentUser: Boolean) = with(viewBinding.root) {
        if (isCurrentUser) {
            val color = ContextCompat.getColor(context, R.color.dk_Light_blue)
            val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            background.colorFilter = colorFilter
        } else {
            background.clearColorFilter()
        }
    }
}
