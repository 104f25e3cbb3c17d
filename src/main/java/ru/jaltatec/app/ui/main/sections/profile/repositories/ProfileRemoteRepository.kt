/*
 * Wraps the profile's DnevnikApi calls and fills in the access token and the user id from
 * SettingsRepository. Both values are read through getters at each use, and every call is wrapped
 * in defer, so each request is built at subscription time. A retry that subscribes again therefore
 * reads the current token and sends a new request. getFaqList also keeps the topics of each
 * successful load for getTopics.
 */
package ru.jaltatec.app.ui.main.sections.profile.repositories

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.models.TopicFAQ
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.FaqResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.storage.SettingsRepository

/** The profile's calls for the signed-in user; keeps the FAQ topics of the last load. */
class ProfileRemoteRepository(private val api: DnevnikApi, private val settingsRepository: SettingsRepository) {
    /**
     * Replaced on every successful getFaqList; a failed load keeps the previous topics.
     */
    private var topics: List<TopicFAQ>? = null

    private val token get() = settingsRepository.accessToken
    private val userId get() = settingsRepository.userId

    fun getFaqList(): Single<FaqResponse> =
        Single.defer { api.getFaqList(token) }.doOnSuccess { topics = it.topics }

    /** The topics of the last loaded FAQ, or null before one loaded. */
    fun getTopics(): List<TopicFAQ>? = topics

    fun getUserContext(): Single<UserContextResponse> = Single.defer { api.getUserContext(userId, token) }

    fun getSubscriptionInfo(): Single<SubscriptionInfoResponse> = Single.defer { api.getSubscriptionInfo(userId, token) }

    fun changeLanguage(locale: String): Single<BaseResponse> = Single.defer { api.changeLanguage(userId, token, locale) }

    fun cancelAutoRenew(): Single<BaseResponse> = Single.defer { api.cancelAutoRenew(userId, token) }

    /**
     * No user id is sent here, only the token and the store purchase data.
     */
    fun validatePayment(productId: String, purchaseToken: String): Single<BaseResponse> =
        Single.defer { api.validatePayment(token, productId, purchaseToken) }

    fun unregisterPushToken(): Completable = Completable.defer { api.unregisterPushToken(token) }
}
