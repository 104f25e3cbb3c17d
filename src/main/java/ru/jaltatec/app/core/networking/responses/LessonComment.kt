package ru.jaltatec.app.core.networking.responses

import java.io.Serializable
import ru.jaltatec.app.core.networking.models.LessonTeacher

/** A teacher's comment on a lesson. */
data class LessonComment(val author: LessonTeacher? = null, val text: String? = null) : Serializable
