/*
 * Renders a name as centered text on a square bitmap filled with a solid color. Size and padding
 * are scaled from dp to pixels using the screen density. Colors passed to createAvatar overwrite
 * the stored defaults, so they carry over to later calls that omit them.
 */
package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import kotlin.math.roundToInt

class LetterAvatarNew(
    applicationContext: Context,
    private var defaultTextColor: Int = Color.WHITE,
    private var defaultBackgroundColor: Int = 0xFF8DA5B1.toInt()
) {
    private val density = applicationContext.resources.displayMetrics.density

    fun createAvatar(
        name: String,
        size: Int = 300,
        padding: Int = 60,
        bgColor: Int = defaultBackgroundColor,
        textColor: Int = defaultTextColor
    ): Bitmap {
        defaultBackgroundColor = bgColor
        defaultTextColor = textColor

        // At density 2 the defaults give a 600-pixel square with 120-pixel padding, which leaves a
        // 360-pixel text area.
        val realSize = (size * density).roundToInt()
        val realPadding = (padding * density).roundToInt()
        val avatarImage = Bitmap.createBitmap(realSize, realSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(avatarImage)
        val bounds = Rect()
        val textPaint = Paint().apply {
            isAntiAlias = true
            color = defaultTextColor
            textAlign = Paint.Align.CENTER
        }
        canvas.drawRect(0f, 0f, realSize.toFloat(), realSize.toFloat(), Paint().apply {
            isAntiAlias = true
            color = defaultBackgroundColor
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        })
        // An empty name is measured as a single space so that the bounds and width stay defined.
        val measuredName = name.ifEmpty { " " }
        val textAreaSize = realSize - (realPadding * 2.0f)
        // Grow the text until it fills the area inside the padding.
        do {
            // The size starts from the paint's default and grows by one until either the height or
            // the width reaches the area, so the final size can slightly exceed it.
            textPaint.textSize++
            textPaint.getTextBounds(measuredName, 0, measuredName.length, bounds)
        } while (bounds.height() < textAreaSize && textPaint.measureText(measuredName) < textAreaSize)
        // The baseline sits half the text height below the center, which centers the glyph bounds
        // vertically; Align.CENTER handles horizontal centering.
        canvas.drawText(
            name,
            realSize.toFloat() * .5f,
            realSize.toFloat() * .5f + bounds.height() * .5f,
            textPaint
        )

        return avatarImage
    }
}
