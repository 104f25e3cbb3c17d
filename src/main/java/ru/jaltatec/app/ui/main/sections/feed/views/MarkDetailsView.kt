/*
 * Declares what a mark-details screen must show, on top of the core view and the share behaviour:
 * the details, a chart, the mark itself and a ranking place, two of them with a paid flag.
 */
package ru.jaltatec.app.ui.main.sections.feed.views

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.ui.main.sections.rating.view.VkShareView

interface MarkDetailsView : CoreView, VkShareView {
    fun showMarkDetails(markDetails: MarkDetailsResponse, paid: Boolean)
    fun showChart(markDetails: MarkDetailsResponse)
    fun showMark(recentMark: RecentMark?)
    fun showRankingPlace(rankingPlace: RankingPlace?, paid: Boolean)
}
