package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.Tumbler

/** The push notifications the user can receive, each on or off. */
class PushSettingsResponse(val tumblers: List<Tumbler>? = null) : BaseResponse()
