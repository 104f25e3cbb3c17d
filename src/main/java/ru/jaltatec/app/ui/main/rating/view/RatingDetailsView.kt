/*
 * The rating screen's contract, driven by its presenter: the person's place and trend, the
 * history, the class places with a show-all step, the subject tops, a description label, and
 * navigation to subject details or grades. Several show calls carry a paid flag, so the view can
 * hide paid content.
 */
package ru.jaltatec.app.ui.main.rating.view

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.models.RankingPosition
import ru.jaltatec.app.core.networking.models.RatingHistoryItem
import ru.jaltatec.app.core.networking.models.RatingSubjectItem
import ru.jaltatec.app.core.networking.responses.Period
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlaceItem

/** The rating screen. The display…DataContainer calls get true when there is data to show. */
interface RatingDetailsView : CoreView {
    fun showPersonRating(position: RankingPosition, paid: Boolean)
    fun showTrend(position: RankingPosition)
    fun showRatingHistory(items: List<RatingHistoryItem>, paid: Boolean)
    fun displayEmptyHistoryDataContainer(hasData: Boolean)
    fun displayEmptyRatingDataContainer(hasData: Boolean)
    fun displayEmptySubjectDataContainer(hasData: Boolean)
    fun showRankingPlaces(places: MutableList<RankingPlaceItem>, paid: Boolean)
    /**
     * The paid flag travels with the button's visibility, though the fragment applies only the
     * visibility.
     */
    fun showOpenAllRankingPlacesButton(visible: Boolean, paid: Boolean)
    fun showSubjectTop(subjects: List<RatingSubjectItem>, paid: Boolean)
    fun showDescriptionLabel(text: String?)
    fun showSubjectDetails(personId: Long, groupId: Long, subjectId: Long, periodId: Long)
    /**
     * The expanded list for the show-all step; the fragment also hides the show-all button here.
     */
    fun showAllRankingPlaces(places: MutableList<RankingPlaceItem>, paid: Boolean)
    fun openGradesScreen(period: Period?)
}
