/*
 * Wraps the push check screen's backend calls in Rx types, each built with defer, so the user id
 * and access token are read from SettingsRepository only when a subscriber starts the call, not
 * when the method is called.
 */
package ru.jaltatec.app.ui.main.sections.menu.push_check

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.PushSettingsResponse
import ru.jaltatec.app.core.storage.SettingsRepository

/** The push settings of the signed-in user, its device token and the test push. */
class CheckPushRepository(private val api: DnevnikApi, private val settingsRepository: SettingsRepository) {
    /**
     * A getter, not a stored value: each read goes to settingsRepository, so a token changed after
     * construction is used by later calls.
     */
    private val token get() = settingsRepository.accessToken

    fun getPushSettings(): Single<PushSettingsResponse> =
        Single.defer { api.getPushSettings(settingsRepository.userId, token) }

    fun setPushSetting(type: String, enabled: Boolean): Single<BaseResponse> =
        Single.defer { api.setPushSetting(settingsRepository.userId, token, type, enabled) }

    fun registerToken(deviceToken: String): Completable = Completable.defer { api.sendDeviceToken(token, deviceToken) }

    fun sendTestPush(): Completable = Completable.defer { api.sendTestPush(token) }
}
