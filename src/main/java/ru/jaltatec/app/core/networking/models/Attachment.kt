package ru.jaltatec.app.core.networking.models

/** A file attached to a post or lesson: the same class as the chat's attachment. */
typealias Attachment = ru.jaltatec.chat.data.responses.Attachment
