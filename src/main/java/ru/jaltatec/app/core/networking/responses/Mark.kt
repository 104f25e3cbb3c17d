package ru.jaltatec.app.core.networking.responses

import java.io.Serializable

/** One mark: its value ("5", "4-") and mood (Good, Average, Bad). */
data class Mark(val id: Long? = null, val value: String? = null, val mood: String? = null) : Serializable
