package ru.jaltatec.app.ui.main.sections.daybook.data

import java.io.Serializable

/** A day of the daybook, in milliseconds, as a navigation argument. */
data class DateWrapper(val date: Long) : Serializable
