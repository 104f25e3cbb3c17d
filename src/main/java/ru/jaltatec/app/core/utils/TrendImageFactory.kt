package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import ru.jaltatec.app.R
import ru.jaltatec.app.core.toPx
import androidx.annotation.DrawableRes
import ru.jaltatec.app.core.networking.responses.AverageMark
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark

/**
 * Trend strings are matched case-sensitively against "Up" and "Down". Any other value, including
 * null, yields an empty or transparent image.
 */
object TrendImageFactory {

    /**
     * Получение изображения, указывающего на средний балл.
     * */
    fun getTrendDrawable(
        context: Context,
        trend: String?,
        width: Int? = null,
        height: Int? = null,
    ): Drawable? {
        val drawableResId = when (trend) {
            "Up" -> R.drawable.ic_mark_avg_up
            "Down" -> R.drawable.ic_mark_avg_down
            else -> return ContextCompat.getDrawable(context, R.drawable.empty)
        }

        var drawable = ContextCompat.getDrawable(context, drawableResId)

        // Scaling happens only when both sizes are given. A single size on its own is ignored.
        if (width != null && height != null) {
            // To be scaled, the arrow resource must load as a BitmapDrawable; otherwise this cast
            // throws.
            val bitmap = (drawable as BitmapDrawable).bitmap
            drawable = BitmapDrawable(
                context.resources,
                Bitmap.createScaledBitmap(bitmap, width.toPx(), height.toPx(), true),
            )
        }

        return drawable
    }

    /**
     * Получение тренда(стрелки - вверх/вниз).
     * Данный метод определяет, в какую сторону указывает стрелка, и её цвет.
     * */
    fun getTrend(context: Context, trendIsUp: Boolean?): Drawable? {
        // "== true" folds null into false, so the separate "trendIsUp == false" check is what
        // tells a down trend from no trend.
        val isUp = trendIsUp == true
        val imageRes = when {
            isUp -> R.drawable.ic_trend_up
            trendIsUp == false -> R.drawable.ic_trend_down
            else -> android.R.color.transparent
        }

        val drawable = ContextCompat.getDrawable(context, imageRes)

        val colorRes = when {
            isUp -> R.color.dk_grass
            trendIsUp == false -> R.color.dk_scarlet
            else -> android.R.color.transparent
        }

        val color = ContextCompat.getColor(context, colorRes)
        // SRC_IN keeps the arrow's alpha shape and replaces its colours with the single tint. For
        // null the tint is transparent, so nothing is visible.
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        drawable?.colorFilter = filter

        return drawable
    }

    /**
     * Метод определяет лишь, вверх или вниз (без цвета).
     * */
    fun getUniversalTrend(context: Context, trend: String?): Drawable? {
        val imageRes = when (trend) {
            "Up" -> R.drawable.ic_up_blue
            "Down" -> R.drawable.ic_down_blue
            else -> android.R.color.transparent
        }
        return ContextCompat.getDrawable(context, imageRes)
    }

    /**
     * Получение тренда(стрелки - вверх/вниз) и окраска по ним, согласно определённым критериям.
     * */
    fun getColoredTrend(
        trendIsUp: String?,
        context: Context,
        width: Int? = null,
        height: Int? = null,
    ): Drawable? {
        val baseDrawableResId = when (trendIsUp) {
            "Up" -> R.drawable.ic_mark_avg_up
            "Down" -> R.drawable.ic_mark_avg_down
            else -> return ContextCompat.getDrawable(context, R.drawable.empty)
        }

        var baseDrawable = ContextCompat.getDrawable(context, baseDrawableResId)

        if (width != null && height != null) {
            // Scaling must come before colorizing. A new BitmapDrawable replaces the loaded one,
            // so a filter set earlier would stay on the discarded drawable.
            val bitmap = (baseDrawable as BitmapDrawable).bitmap
            baseDrawable = BitmapDrawable(
                context.resources,
                Bitmap.createScaledBitmap(bitmap, width.toPx(), height.toPx(), true),
            )
        }

        // Окрашиваем нужными/требуемыми нам цветами.
        return colorizeTrendDrawable(baseDrawable, trendIsUp, context)
    }

    /**
     * Окрашивание тренда (вверх/вниз) согласно требуемым условиям.
     * Является вспомогательным методом для внутренней реализации метода [getColoredTrend].
     *
     * @param resultDrawable уже изменённый (трансформация размера, изменение resource id)
     * ресурс.
     * @param trendIsUp строковый формат указания тренда. Допустимые варианты: "Up", "Down".
     * */
    private fun colorizeTrendDrawable(
        resultDrawable: Drawable?,
        trendIsUp: String?,
        context: Context,
    ): Drawable? {
        // Colours follow the same strings as the arrow choice, so "Up" is always green and "Down"
        // always scarlet.
        val colorRes = when (trendIsUp) {
            "Up" -> R.color.dk_grass
            "Down" -> R.color.dk_scarlet
            else -> android.R.color.transparent
        }

        val color = ContextCompat.getColor(context, colorRes)

        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        resultDrawable?.colorFilter = filter

        return resultDrawable
    }


    /**
     * Получение тренда(стрелки) и заданием для него цвета, зависимого от настроении.
     * Данный метод вернёт либо красный, либо белый (с прозрачным фоном) тренд(стрелку).
     * Метод работает лишь с двумя вариантами трендов: Up, Down.
     * */
    fun getMoodDependentColoredTrend(
        trend: String?,
        context: Context,
        width: Int,
        height: Int,
        mood: String?,
    ): Drawable? {
        // Only the exact string "Good" gives scarlet. Null or any other mood gives white.
        val neededColor =
            if (mood == "Good") R.color.dk_scarlet else R.color.dk_white_const

        val drawableId = when(trend) {
            "Up" -> R.drawable.ic_trend_up
            "Down" -> R.drawable.ic_trend_down
            else -> return ContextCompat.getDrawable(context, R.drawable.empty)
        }

        val trendDrawable = ContextCompat.getDrawable(context, drawableId)?.mutate()
        val tintResolvedColor = ContextCompat.getColor(context, neededColor)

        trendDrawable?.setTint(tintResolvedColor)

        return trendDrawable
    }

    /** The arrow of a subject's average in the grades report. */
    @DrawableRes
    fun getSubjectAverageMarkTrendImage(mark: SubjectAverageMark?): Int = when (mark?.averageMarkTrend) {
        "Up" -> R.drawable.ic_mark_avg_up
        "Down" -> R.drawable.ic_mark_avg_down
        else -> R.drawable.empty
    }

    /** The arrow of the average mark, coloured by its direction. */
    fun getAverageMarkTrendImage(context: Context, averageMark: AverageMark?): Drawable? =
        getColoredTrend(averageMark?.averageMarkTrend, context)

    /** The arrow of the average of the important works, coloured by its direction. */
    fun getImportantAverageMarkTrendImage(context: Context, averageMark: AverageMark?): Drawable? =
        getColoredTrend(averageMark?.averageMarkByImportantWorkTrend, context)
}
