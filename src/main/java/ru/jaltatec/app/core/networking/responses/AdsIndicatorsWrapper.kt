package ru.jaltatec.app.core.networking.responses

/** The ids of the posts (ads) the user has seen. */
data class AdsIndicatorsWrapper(val ids: List<Long>)
