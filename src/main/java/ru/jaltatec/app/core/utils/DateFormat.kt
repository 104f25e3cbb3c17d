/*
 * Converts between server time strings, epoch timestamps and localized date text, and tests
 * timestamps against the current day or against each other. Most methods take epoch seconds and
 * multiply them by 1000. isSameDay and isSameYear take milliseconds, and stringToTime returns
 * milliseconds. The comparison methods share two Calendar fields in the device's default zone and
 * set their time first on every call. weekStart and weekEnd walk a private Calendar to the week
 * boundary before passing it to the seconds-based formatter.
 */
package ru.jaltatec.app.core.utils

import androidx.appcompat.app.AppCompatDelegate

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import ru.jaltatec.app.core.toSec

object DateFormat {

    /**
     * A fixed 24-hour span in milliseconds, used to build day boundaries around today's midnight.
     */
    private val oneDay = TimeUnit.DAYS.toMillis(1)
    /**
     * Reused instead of allocated per call; every method that reads either calendar first assigns
     * timeInMillis, so no value carries over from a previous call.
     */
    private val calendarInstance = Calendar.getInstance()
    private val calendarCompare = Calendar.getInstance()

    /** Epoch ms of a UTC time "yyyy-MM-dd HH:mm:ss[.ffffff][Z]" (the chat server's stamps); null when unreadable. */
    fun stringToTime(s: String): Long? = try {
        // Parses in UTC with the US locale, so device settings cannot shift the result. For
        // example, "12:30:45.123456Z" loses everything from the dot, which also removes the Z.
        // removeSuffix handles stamps that end in Z with no fraction, and the remainder must match
        // FORMAT_API.
        SimpleDateFormat(FORMAT_API, java.util.Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(s.substringBefore(".").removeSuffix("Z"))?.time
    } catch (e: java.text.ParseException) {
        null
    }

    // Timestamp is in seconds.
    fun dateFromTimestamp(timestamp: Long?, pattern: String): String =
        try {
            // Formats in the device default zone with the first per-app locale, or the system
            // default when no app locale is set. A null timestamp throws at !!, and like any other
            // formatting error it yields an empty string.
            SimpleDateFormat(
                pattern,
                AppCompatDelegate.getApplicationLocales()[0] ?: java.util.Locale.getDefault()
            ).format(Date(timestamp!! * 1000L))
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    fun dateFromTimestamp(date: Date?, pattern: String): String {
        if (date == null) return ""
        return try {
            // Unlike the seconds overload, this one sets an explicit time zone on the formatter
            // instead of using the device default.
            val simpleDateForm = SimpleDateFormat(pattern, AppCompatDelegate.getApplicationLocales()[0]).apply {
                timeZone = TimeZone.getTimeZone("GMT 00:00")
            }
            simpleDateForm.format(date)
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }

    }

    /**
     * Moves the calendar to the start of its current day in its own zone and keeps the date.
     */
    private fun Calendar.resetToMidnight() {
        set(Calendar.HOUR_OF_DAY, getActualMinimum(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, getActualMinimum(Calendar.MINUTE))
        set(Calendar.SECOND, getActualMinimum(Calendar.SECOND))
        set(Calendar.MILLISECOND, getActualMinimum(Calendar.MILLISECOND))
    }

    fun isToday(ts: Long): Boolean {
        val day = calendarInstance.apply {
            timeInMillis = ts * 1000
        }
        // calendarCompare becomes today's local midnight. The list below holds that midnight
        // shifted by -2 to +2 days, so index 2 is today and index 3 is tomorrow.
        val today = calendarCompare.apply {
            timeInMillis = System.currentTimeMillis()
            resetToMidnight()
        }

        val days = mutableListOf<Long>()
        days.add(today.timeInMillis - oneDay * 2)
        days.add(today.timeInMillis - oneDay)
        days.add(today.timeInMillis)
        days.add(today.timeInMillis + oneDay)
        days.add(today.timeInMillis + oneDay * 2)

        // True when the instant falls in [midnight, next midnight). For example, with midnight M,
        // ts*1000 = M + 23h passes and M + 24h fails.
        return day.timeInMillis >= days[2] && day.timeInMillis < days[3]
    }

    /**
     * Takes milliseconds, not seconds, and compares calendar day, month and year in the default
     * zone. Two instants an hour apart across midnight therefore give false.
     */
    fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        val firstDate = calendarInstance.apply {
            timeInMillis = timestamp1
        }
        val secondDate = calendarCompare.apply {
            timeInMillis = timestamp2
        }

        val firstDay = firstDate[Calendar.DAY_OF_MONTH]
        val secondDay = secondDate[Calendar.DAY_OF_MONTH]

        val firstMonth = firstDate[Calendar.MONTH]
        val secondMonth = secondDate[Calendar.MONTH]

        val firstYear = firstDate[Calendar.YEAR]
        val secondYear = secondDate[Calendar.YEAR]

        return firstDay == secondDay && firstMonth == secondMonth && firstYear == secondYear
    }

    /**
     * Also takes milliseconds; only the YEAR fields are compared.
     */
    fun isSameYear(timestamp: Long, other: Long): Boolean {
        val firstDate = calendarInstance.apply {
            timeInMillis = timestamp
        }
        val secondDate = calendarCompare.apply {
            timeInMillis = other
        }

        return firstDate[Calendar.YEAR] == secondDate[Calendar.YEAR]
    }

    fun isTomorrow(ts: Long): Boolean {
        val day = calendarInstance.apply {
            timeInMillis = ts * 1000
        }
        val today = calendarCompare.apply {
            timeInMillis = System.currentTimeMillis()
            resetToMidnight()
        }

        val days = mutableListOf<Long>()
        days.add(today.timeInMillis - oneDay * 2)
        days.add(today.timeInMillis - oneDay)
        days.add(today.timeInMillis)
        days.add(today.timeInMillis + oneDay)
        days.add(today.timeInMillis + oneDay * 2)

        // The window is [tomorrow's midnight, the next midnight), from index 3 to index 4.
        return day.timeInMillis >= days[3] && day.timeInMillis < days[4]
    }

    fun isYesterday(ts: Long): Boolean {
        val day = calendarInstance.apply {
            timeInMillis = ts * 1000
        }
        val today = calendarCompare.apply {
            timeInMillis = System.currentTimeMillis()
            resetToMidnight()
        }

        val days = mutableListOf<Long>()
        days.add(today.timeInMillis - oneDay * 2)
        days.add(today.timeInMillis - oneDay)
        days.add(today.timeInMillis)
        days.add(today.timeInMillis + oneDay)
        days.add(today.timeInMillis + oneDay * 2)

        // The window is [yesterday's midnight, today's midnight), from index 1 to index 2.
        return day.timeInMillis >= days[1] && day.timeInMillis < days[2]
    }

    fun leftDaysFromDate(ts: Long, days: Int = 1): Boolean {
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val secondsLeft = nowSeconds - ts

        // Whole elapsed days are truncated, so 36 hours ago gives 1, which is true for days = 1
        // and false for days = 2. A future ts gives zero or less and is false for any positive
        // days.
        return (secondsLeft / 86400) >= days
    }

    fun leftHoursFromDate(ts: Long, hours: Int = 1): Boolean {
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val secondsLeft = nowSeconds - ts

        // toHours truncates, so 5,400 elapsed seconds count as 1 hour.
        return TimeUnit.SECONDS.toHours(secondsLeft) >= hours
    }

    /**
     * Returns Calendar's constants, SUNDAY = 1 through SATURDAY = 7, in the default zone.
     */
    fun dayOfWeek(ts: Long): Int =
        calendarInstance.apply {
            timeInMillis = ts * 1000
        }[Calendar.DAY_OF_WEEK]

    fun dayOfYear(ts: Long): Int =
        calendarInstance.apply {
            timeInMillis = ts * 1000
        }[Calendar.DAY_OF_YEAR]

    fun weekStart(timeStamp: Long, format: String): String {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timeStamp * 1000
        }

        var day = calendar.get(Calendar.DAY_OF_YEAR)
        // Steps back one day until Monday, whatever the locale's first day of week, and keeps the
        // time of day. On day 1, setting day 0 is rolled by the lenient Calendar into the previous
        // year's last day, and reading DAY_OF_YEAR back keeps day in step. A Wednesday takes two
        // steps.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            day -= 1
            calendar.set(Calendar.DAY_OF_YEAR, day)
            day = calendar.get(Calendar.DAY_OF_YEAR)
        }

        // The Long overload expects seconds, so the calendar's milliseconds go through toSec
        // first.
        return dateFromTimestamp(calendar.timeInMillis.toSec(), format)
    }

    fun weekEnd(timeStamp: Long, format: String): String {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timeStamp * 1000
        }

        var day = calendar.get(Calendar.DAY_OF_YEAR)
        // Mirrors weekStart by stepping forward until Sunday, rolling into the next year after the
        // year's last day.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            day += 1
            calendar.set(Calendar.DAY_OF_YEAR, day)
            day = calendar.get(Calendar.DAY_OF_YEAR)
        }

        return dateFromTimestamp(calendar.timeInMillis.toSec(), format)
    }

    /**
     * SimpleDateFormat patterns for the formatters above; name fields such as EEEE and MMMM follow
     * the formatter's locale.
     */
    const val HUMAN_FORMAT_2 = "EEEE, dd MMM"
    const val HUMAN_FORMAT_4 = "d MMM, EEEE"
    const val HUMAN_FORMAT_5 = "dd MMMM, EEEE"
    const val HUMAN_FORMAT_6 = "dd MMM, HH:mm"
    const val HUMAN_FORMAT_7 = "dd MMM (EEEE)"
    const val HUMAN_FORMAT_9 = "dd MMM, EEE"
    const val HUMAN_FORMAT_10 = "d MMM (EEEE)"
    const val FORMAT_YMD = "yyyy-MMMM-dd"
    /**
     * stringToTime parses with this pattern after removing the fraction and the Z.
     */
    const val FORMAT_API = "yyyy-MM-dd HH:mm:ss"
    const val FORMAT_WEEKDAY_FULL = "EEEE"
    const val FORMAT_WEEKDAY_SHORT = "EEE"
    const val FORMAT_MMM = "MMM"
    const val FORMAT_HHMM = "HH:mm"
    const val FORMAT_DATE = "d MMMM"
    const val SHORT_DATE = "d MMM"
    const val HUMAN_FORMAT_13 = "d MMMM yyyy"
    const val HUMAN_FORMAT_11 = "d MMM yyyy"
    const val HUMAN_FORMAT_12 = "d MMMM"
    const val FORMAT_MENU_SUBSCRIBTION_DATE = "d MMMM yyyy"
}
