package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** A work of a lesson that counts for the marks (a test, a control work). */
data class LessonImportantWork(val id: Long? = null, val workTypeName: String? = null) : Serializable
