/*
 * Holds average-mark numbers with their trend and mood strings, an Indicator and restriction
 * metadata, and formats the numbers as text. The OrElse functions turn a null number into a
 * fallback, "-" by default, while the property getters give null instead.
 */
package ru.jaltatec.app.core.networking.responses

import java.io.Serializable

import ru.jaltatec.app.core.networking.globalModels.RestrictableDataModel
import ru.jaltatec.app.core.networking.models.MetaData

data class AverageMark(
        var averageMark: Double? = null,
        var averageMarkTrend: String? = null,
        var averageMarkMood: String? = null,
        var averageMarkByImportantWork: Double? = null,
        var averageMarkByImportantWorkTrend: String? = null,
        var weightedAverageMark: Double? = null,
        var weightedAverageMarkTrend: String? = null,
        var indicator: Indicator? = null,
        override val metadata: MetaData?
) : RestrictableDataModel, Serializable {

    enum class Indicator {
        Up,
        Down,
        NotSet
    }

    /**
     * Checks if response have any values for weighted Average mark
     */
    fun hasWeightedMark(): Boolean {
        return this.weightedAverageMark != null
    }

    /**
     * For an averageMark of 4.5 this returns "4.5"; for null it returns the given value.
     */
    fun getAvgMarkOrElse(value: String = "-") = this.averageMark?.toString() ?: value

    fun getImpWorkAvgOrElse(value: String = "-") = this.averageMarkByImportantWork?.toString()
            ?: value

    val avgMark: String? get() = averageMark?.toString()
    val weightedAvgMark: String? get() = weightedAverageMark?.toString()
    val avgMarkByImpWork: String? get() = averageMarkByImportantWork?.toString()

    /**
     * Because hasWeightedMark repeats the null test, this gives the same result as the elvis
     * alone.
     */
    fun getWeightedAvgOrElse(value: String = "-") = if (hasWeightedMark()) this.weightedAverageMark?.toString()
            ?: value else value;
}
