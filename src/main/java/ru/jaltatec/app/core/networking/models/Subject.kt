package ru.jaltatec.app.core.networking.models

/** The subject model: the same class as responses.Subject. */
typealias Subject = ru.jaltatec.app.core.networking.responses.Subject
