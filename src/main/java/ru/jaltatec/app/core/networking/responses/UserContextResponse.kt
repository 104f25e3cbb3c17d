package ru.jaltatec.app.core.networking.responses

/** The signed-in user and the persons (children or the pupil) the app shows. */
data class UserContextResponse(
    val info: Info? = null,
    val contextPersons: List<ContextPerson>? = null,
) {
    fun hasContextPersons(): Boolean = !contextPersons.isNullOrEmpty()
}
