/*
 * Binds a class ranking card. It shows a title with the selected person's first name and up to
 * three place rows taken from the sorted ranking list. The card click and three share buttons go
 * to a ClickListener that extends the feed listener with share callbacks.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.esiaauthorizator.setVisibility

class RankingPlacesViewHolder(val view: View,
                              val clickListener: ClickListener
) :
    FeedItemHolder<RankingPlacesWrapper>(view) {

    interface ClickListener : FeedItemClickListener {
        fun onShareClick(data: RankingPlacesWrapper)
        fun onShareWithVkClick(data: RankingPlacesWrapper)
        fun onShareWithOkClick(data: RankingPlacesWrapper)
    }

    override fun applyData(data: RankingPlacesWrapper?, paid: Boolean) {
        // Uses the two-argument feedItemClick, passing the card view along with the item.
        view.setOnClickListener {
            clickListener.feedItemClick(data, view)
        }

        view.findViewById<MaterialButton>(R.id.shareButton).setOnClickListener {
            // Taps are ignored while no item is bound.
            data?.let { clickListener.onShareClick(it) }
        }

        view.findViewById<MaterialButton>(R.id.shareVkButton).setOnClickListener {
            data?.let { clickListener.onShareWithVkClick(it) }
        }

        view.findViewById<MaterialButton>(R.id.shareOkButton).setOnClickListener {
            data?.let { clickListener.onShareWithOkClick(it) }
        }

        // Read from the user context on every bind, so the title follows whichever person was
        // selected last.
        val firstName = Storage.userContext.lastSelectedPerson()?.firstName

        view.findViewById<TextView>(R.id.title).text =
            view.context.getString(R.string.where_is_s_in_class, firstName)

        // Sorts by place with null treated as 0, and breaks ties by subject name; places 2, 1 and
        // null come out as null, 1, 2.
        data?.rankingPlaces?.sortedWith(compareBy({ it.place ?: 0 }, { it.subject?.name }))
            .let(this::bindPlaces)
    }

    /**
     * Fills three fixed slots from indexes 0 to 2; a shorter or null list leaves the extra slots
     * empty.
     */
    private fun bindPlaces(list: List<RankingPlace>?) {
        view.findViewById<TextView>(R.id.first_label)
            .bindRankingPlace(view.findViewById(R.id.first_label_text), list?.getOrNull(0))
        view.findViewById<TextView>(R.id.second_label)
            .bindRankingPlace(view.findViewById(R.id.second_label_text), list?.getOrNull(1))
        view.findViewById<TextView>(R.id.third_label)
            .bindRankingPlace(view.findViewById(R.id.third_label_text), list?.getOrNull(2))
    }

    private fun TextView.bindRankingPlace(subjectTV: TextView, rankingPlace: RankingPlace?) {
        // Both labels get their visibility from whether a place exists for the slot, so empty
        // slots are hidden rather than showing stale text.
        this.setVisibility(rankingPlace != null)
        subjectTV.setVisibility(rankingPlace != null)
        this.text = context.getString(R.string.n_place, rankingPlace?.place)
        subjectTV.text = rankingPlace?.subject?.name
    }
}
