/*
 * Feed element holding rating places, placed in the feed by its timestamp, or at 0 when absent.
 */
package ru.jaltatec.app.core.networking.responses

data class FeedStudentRating(
  val content: RankingPlacesWrapper,
  val timeStamp: Long?
) : FeedElement  {

  override fun getType(): FeedElement.Type = FeedElement.Type.StudentRating
  override fun getFeedPosition(): Long = timeStamp ?: 0
}
