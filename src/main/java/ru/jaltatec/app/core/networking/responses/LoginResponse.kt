package ru.jaltatec.app.core.networking.responses

class LoginResponse(
    val refreshToken: String? = null,
    val accessToken: String? = null,
    val userId: Long = 0,
    /** When the access token expires, in seconds since the epoch. */
    val tokenExpiration: Long = 0,
) : BaseResponse()
