package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** Whether the content is restricted to paid users. */
data class MetaData(val isRestricted: Boolean? = null) : Serializable
