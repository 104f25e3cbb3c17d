package ru.jaltatec.app.core.networking.responses

import java.io.Serializable

/** A mark given at a lesson for one work. */
data class WorkMark(val workId: Long? = null, val marks: List<Mark>? = null) : Serializable
