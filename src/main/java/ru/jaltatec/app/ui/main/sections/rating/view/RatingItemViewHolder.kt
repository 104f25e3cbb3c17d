/*
 * Binds each non-header row of the rating list. It shows the image, place, subject name and
 * average mark, and it adds a share menu that slides in from the side. The menu is moved by one
 * ValueAnimator owned by the holder, and the same animator is used across binds. The row itself
 * and the three share buttons report to the click listener given by the adapter.
 */
package ru.jaltatec.app.ui.main.sections.rating.view

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.button.MaterialButton

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.esiaauthorizator.toPx

class RatingItemViewHolder(view: View, val clickListener: RatingViewHolder.ClickListener) : RatingViewHolder(view) {

    /**
     * The animation runs from the value of 260.toPx() down to 0 over 300 ms, writing each frame to
     * the menu's translationX. start slides the menu from that offset to 0, and reverse takes it
     * back out.
     */
    private val menuOpenAnimator = ValueAnimator.ofFloat(260.toPx(), 0f).apply {
        duration = 300
        addUpdateListener {
            // The constructor's view is used here, and the menu is looked up again on every
            // animation frame.
            view.findViewById<LinearLayout>(R.id.menu).translationX = it.animatedValue as Float
        }
    }

    override fun bindTo(rankingPlace: RankingPlace) {

        view.apply {

            Glide.with(view)
                .load(rankingPlace.imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<ImageView>(R.id.achieve))

            findViewById<TextView>(R.id.titleText).text = context.getString(
                R.string.d_place,
                rankingPlace.place
            )

            findViewById<TextView>(R.id.subtitle).text = rankingPlace.subject?.name

            // The fallback order matches the header: plain average, then weighted average, then an
            // empty string.
            findViewById<TextView>(R.id.averageMark).text =
                (rankingPlace.averageMark?.averageMark ?: rankingPlace.averageMark?.weightedAverageMark
                ?: "").toString()

            // A tap anywhere on the row opens the place, unlike the header, where only the
            // background image does.
            setOnClickListener { clickListener.rankingPlaceClick(rankingPlace) }

            // The open and close buttons run the same animator in opposite directions rather than
            // using two animations.
            findViewById<MaterialButton>(R.id.shareMenuButton).setOnClickListener { menuOpenAnimator.start() }

            findViewById<MaterialButton>(R.id.closeButton).setOnClickListener { menuOpenAnimator.reverse() }

            findViewById<MaterialButton>(R.id.shareVkButton).setOnClickListener { clickListener.shareWithVkClick(rankingPlace) }

            findViewById<MaterialButton>(R.id.shareOkButton).setOnClickListener { clickListener.shareWithOkClick(rankingPlace) }

            findViewById<MaterialButton>(R.id.shareButton1).setOnClickListener { clickListener.shareClick(rankingPlace) }
        }
    }
}
