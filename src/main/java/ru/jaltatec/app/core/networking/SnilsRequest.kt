package ru.jaltatec.app.core.networking

/** Body of the SNILS save: the number the user entered. */
data class SnilsRequest(val snils: String)
