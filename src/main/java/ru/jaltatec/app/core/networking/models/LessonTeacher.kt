package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** The teacher who wrote a lesson comment. */
data class LessonTeacher(val fio: String? = null, val avatarUrl: String? = null, val initials: String? = null) : Serializable
