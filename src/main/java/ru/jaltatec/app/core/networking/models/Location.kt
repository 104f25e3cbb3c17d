package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** A position of a child's phone at a time (seconds), with the place it was in, if any. */
data class Location(
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long?,
    val zone: Zone? = null,
) : Serializable
