/*
 * Declares the calls that ChildrenPositionPresenter makes on the tracker map screen. The presenter
 * invokes them on the main thread after its requests return, and always through a nullable view
 * reference.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.view

import android.content.Context
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo
import ru.jaltatec.app.core.networking.models.Location
import ru.jaltatec.app.ui.main.sections.feed.tracker.presenter.ChildrenPositionPresenter

/** The tracker's map screen as its presenter drives it. */
interface ChildrenPositionView : CoreView {
    /**
     * The presenter passes its paid flag here, so true means a paying user.
     */
    fun initBanner(hideBanner: Boolean)
    fun showFullScreenBanner(fullScreenBannerInfo: FullScreenBannerInfo)
    fun displayPayBanner()
    /**
     * The presenter hands this context to RetryManager when the view is attached.
     */
    override fun getContext(): Context?
    fun displaySelectPersonPanel(visibility: Boolean)
    fun showChildrenInfo(items: List<ChildLocationInfo>)
    fun attachHourlyAdapter()
    fun attachDailyAdapter()
    fun showAlertDialog(text: String)
    /**
     * The mode tells the panel whether the hourly or the daily list is shown.
     */
    fun displayPersonInfo(childLocationInfo: ChildLocationInfo, locationHistoryDisplayMode: ChildrenPositionPresenter.DisplayHistoryMode)
    fun displayLinkInstruction(childLocationInfo: ChildLocationInfo?)
    fun collapseBottomView()
    fun expandBottomView()
    fun addToLocationHistory(locations: ArrayList<Location>)
    fun displayHistoryLoadingProgress(status: Boolean)
    fun displayEmptyHistoryLabel(visibility: Boolean)
    /**
     * Called from the submitList callback, after the new history is committed to the adapter.
     */
    fun triggerScroll()
    fun scrollToPosition(position: Int)
    fun clearMap()
    fun moveToMyPosition(lastLocation: Location)
    fun showChildCode(code: String)
    fun showChildLocation(childLocationInfo: ChildLocationInfo, location: Location?, moveCamera: Boolean)
    fun clearChildLocation()
    fun showState(childLocationInfo: ChildLocationInfo)
    /**
     * The presenter always passes false for moveToLastLocation here and passes its paid flag.
     */
    fun showLocationHistoryOnMap(locations: List<Location>, moveToLastLocation: Boolean, paid: Boolean)
    fun showPlaces(childLocationInfo: ChildLocationInfo)
}
