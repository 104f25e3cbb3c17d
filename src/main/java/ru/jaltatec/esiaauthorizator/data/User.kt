package ru.jaltatec.esiaauthorizator.data

import java.io.Serializable

/** A user of the app linked to the ESIA account. */
data class User(val userId: Long? = null, val firstName: String? = null, val lastName: String? = null) :
    BaseItem, Serializable {
    fun getFullName(divider: String): String = listOfNotNull(firstName, lastName).joinToString(divider)
}
