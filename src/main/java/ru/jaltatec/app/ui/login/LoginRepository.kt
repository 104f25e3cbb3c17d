/*
 * Declares the login backend calls as Rx streams: trading a login and password for a user token,
 * registering a device token under that token, and signing in with Esia credentials.
 */
package ru.jaltatec.app.ui.login

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.esiaauthorizator.data.EsiaCredentials
import ru.jaltatec.esiaauthorizator.data.EsiaLoginResponse

interface LoginRepository {
    fun getUserToken(login: String, password: String): Single<LoginResponse>
    fun setDeviceToken(token: String, deviceToken: String): Completable
    fun loginOverEsia(esiaCredentials: EsiaCredentials): Single<EsiaLoginResponse>
}
