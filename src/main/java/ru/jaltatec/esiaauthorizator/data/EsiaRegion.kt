package ru.jaltatec.esiaauthorizator.data

import java.io.Serializable

/** A region whose ESIA sign-in page the web screen opens. */
class EsiaRegion(val name: String? = null, val esiaUrl: String? = null, val regionId: Int? = null) : Serializable
