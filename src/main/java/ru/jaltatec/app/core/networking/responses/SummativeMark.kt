package ru.jaltatec.app.core.networking.responses

/** The summative marks of a section and of the quarter. */
data class SummativeMark(val sectionMarkString: String? = null, val quarterMarkString: String? = null)
