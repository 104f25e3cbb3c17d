package ru.jaltatec.app.core.networking

/** Body of the pass request: the value read from a scanned code. */
data class UriRequest(val uri: String)
