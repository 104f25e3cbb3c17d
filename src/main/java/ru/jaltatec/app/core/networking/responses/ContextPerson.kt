package ru.jaltatec.app.core.networking.responses

data class ContextPerson(
    val personId: Long? = null,
    val userId: Long? = null,
    val fullName: String? = null,
)
