package ru.jaltatec.app.core.networking.markDetailsScreen

import java.io.Serializable

/** The pupil's place in the class by the mark's subject. */
data class MarkDetailsRating(val place: Int? = null) : Serializable
