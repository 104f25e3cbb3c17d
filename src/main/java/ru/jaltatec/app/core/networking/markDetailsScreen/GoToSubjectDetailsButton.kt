package ru.jaltatec.app.core.networking.markDetailsScreen

import java.io.Serializable

/** The button that opens all the marks of the subject. */
data class GoToSubjectDetailsButton(val text: String? = null) : Serializable
