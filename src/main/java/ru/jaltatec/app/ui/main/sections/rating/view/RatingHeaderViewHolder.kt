/*
 * Binds the top row of the rating list. It shows the place's image, the place with its subject,
 * and the average mark, and it routes the background tap and three share buttons to the shared
 * click listener.
 */
package ru.jaltatec.app.ui.main.sections.rating.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.button.MaterialButton

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RankingPlace

class RatingHeaderViewHolder(
    view: View,
    val clickListener: RatingViewHolder.ClickListener
) : RatingViewHolder(view) {

    override fun bindTo(rankingPlace: RankingPlace) {

        view.apply {

            // Glide loads the image into the achieve view with a cross-fade.
            Glide.with(view)
                .load(rankingPlace.imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<ImageView>(R.id.achieve))

            findViewById<TextView>(R.id.titleText).text = context.getString(
                R.string.d_place_by_subject_s, rankingPlace.place, rankingPlace.subject?.name
            )

            // The plain average is used first, then the weighted one, then an empty string. For
            // example, a null averageMark with weightedAverageMark 4.5 shows "4.5", and a null
            // averageMark object shows nothing.
            findViewById<TextView>(R.id.averageMark).text =
                (rankingPlace.averageMark?.averageMark ?: rankingPlace.averageMark?.weightedAverageMark
                ?: "").toString()

            // Only the background image opens the place; taps elsewhere on the header are not
            // handled here.
            findViewById<ImageView>(R.id.backgroundImg).setOnClickListener { clickListener.rankingPlaceClick(rankingPlace) }

            findViewById<MaterialButton>(R.id.shareButton).setOnClickListener { clickListener.shareClick(rankingPlace) }

            findViewById<MaterialButton>(R.id.shareVkButton).setOnClickListener { clickListener.shareWithVkClick(rankingPlace) }

            findViewById<MaterialButton>(R.id.shareOkButton).setOnClickListener { clickListener.shareWithOkClick(rankingPlace) }
        }
    }
}
