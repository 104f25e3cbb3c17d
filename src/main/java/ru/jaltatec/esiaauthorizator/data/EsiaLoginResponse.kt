/*
 * ESIA sign-in answer holding an optional access token and user id.
 */
package ru.jaltatec.esiaauthorizator.data

class EsiaLoginResponse(val loginResponse: LoginResponse? = null) {
    class LoginResponse(val accessToken: String? = null, val userId: Long = 0)
}
