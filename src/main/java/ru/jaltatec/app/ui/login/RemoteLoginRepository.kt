/*
 * Sends login, device-token and ESIA requests through dnevnikApi inherited from RemoteRepository
 * and returns them as Rx types. getUserToken and setDeviceToken subscribe on the IO scheduler
 * themselves, so callers only choose the observing thread.
 */
package ru.jaltatec.app.ui.login

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.models.Credentials
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.esiaauthorizator.data.EsiaCredentials
import ru.jaltatec.esiaauthorizator.data.EsiaLoginResponse

class RemoteLoginRepository : RemoteRepository(), LoginRepository {
    override fun getUserToken(login: String, password: String): Single<LoginResponse> {
        return dnevnikApi
                .login(Credentials(login, password))
                .subscribeOn(Schedulers.io())
    }

    override fun setDeviceToken(token: String, deviceToken: String): Completable {
        return dnevnikApi.sendDeviceToken(token, deviceToken)
                .subscribeOn(Schedulers.io())
    }

    override fun loginOverEsia(esiaCredentials: EsiaCredentials): Single<EsiaLoginResponse> {
        // No scheduler is set here, so the caller must subscribe on a background thread.
        return dnevnikApi.authorizationEsiaInfo(esiaCredentials)
    }
}
