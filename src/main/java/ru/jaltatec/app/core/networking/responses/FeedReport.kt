/*
 * Wraps the average-mark reports as one feed item and classifies their overall trend direction.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class FeedReport(val averageMarksReports: List<FeedAverageMarkReport>) :
  FeedItem() {

  override fun getItemId() = hashCode().toLong()

  override fun getViewType() = ViewType.FEED_REPORT

  /**
   * An empty list gives false; any trend other than "Down", null included, passes, so a list of
   * all-null trends makes both checks true.
   */
  fun hasOnlyUpTrend(): Boolean = !averageMarksReports.any { it.averageMarkTrend == "Down" } && averageMarksReports.isNotEmpty()

  fun hasOnlyDownTrend(): Boolean = !averageMarksReports.any { it.averageMarkTrend == "Up" } && averageMarksReports.isNotEmpty()
}
