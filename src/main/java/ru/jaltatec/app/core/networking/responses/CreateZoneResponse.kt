package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.Zone

/** The place the backend created. */
data class CreateZoneResponse(val zone: Zone)
