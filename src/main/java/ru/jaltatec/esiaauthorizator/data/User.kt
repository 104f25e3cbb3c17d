package ru.jaltatec.esiaauthorizator.data

import java.io.Serializable

/** A user of the app linked to the ESIA account. */
class User(val userId: Long? = null) : Serializable
