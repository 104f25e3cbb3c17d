package ru.jaltatec.app.core.networking.globalModels

import ru.jaltatec.app.core.networking.models.MetaData

/** Data that unpaid users see only partly. */
interface RestrictableDataModel {
    val metadata: MetaData?

    fun contentRestricted(): Boolean = metadata?.isRestricted == true
}
