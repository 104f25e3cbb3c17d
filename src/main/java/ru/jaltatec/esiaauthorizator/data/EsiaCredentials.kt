package ru.jaltatec.esiaauthorizator.data

/** Body of the sign-in with a finished ESIA task. */
class EsiaCredentials(
    val userId: Long,
    val taskId: String,
    val regionId: Int,
    val clientId: String,
    val clientSecret: String,
    val scope: String,
)
