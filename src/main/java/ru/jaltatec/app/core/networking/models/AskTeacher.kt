package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** The offer to ask the teacher about a day's homework (in the messenger): its button text. */
data class AskTeacher(val text: String? = null) : Serializable
