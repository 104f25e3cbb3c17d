/*
 * Average mark for one knowledge area, with a trend string that FeedReport compares against "Up"
 * and "Down".
 */
package ru.jaltatec.app.core.networking.responses

data class FeedAverageMarkReport(
  val knowledgeArea: String?,
  val averageMarkTrend: String?,
  val averageMark: Float
)
