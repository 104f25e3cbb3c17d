package ru.jaltatec.app.core.networking.models

/** A comment of a post, or a reply (level 2): the same class as the responses' Comment. */
typealias PostComment = ru.jaltatec.app.core.networking.responses.Comment
