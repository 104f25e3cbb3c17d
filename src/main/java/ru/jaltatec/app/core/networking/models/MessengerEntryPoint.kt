package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** A button that opens a chat (jid) about the item. */
data class MessengerEntryPoint(val text: String? = null, val jid: String? = null) : Serializable
