package ru.jaltatec.app.core.networking.models

/** A lesson's time as text: the same class as responses.Hours. */
typealias Hours = ru.jaltatec.app.core.networking.responses.Hours
