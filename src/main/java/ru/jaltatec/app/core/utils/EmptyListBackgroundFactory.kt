package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import java.util.Calendar
import ru.jaltatec.app.R

/** The illustration of a day's list, by the day's date (seconds): one for weekdays, one for the weekend. */
object EmptyListBackgroundFactory {
    fun getBackgroundImage(context: Context, date: Long?): Drawable? {
        val day = Calendar.getInstance().apply { timeInMillis = (date ?: 0) * 1000 }[Calendar.DAY_OF_WEEK]
        val weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY
        return ContextCompat.getDrawable(context, if (weekend) R.drawable.daybook_illustration_weekend else R.drawable.daybook_illustration)
    }
}
