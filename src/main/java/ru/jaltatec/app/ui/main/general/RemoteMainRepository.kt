/*
 * Implements MainRepository by forwarding each request to dnevnikApi and returning its Single or
 * Completable unchanged.
 */
package ru.jaltatec.app.ui.main.general

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.NewContentResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.storage.Storage

open class RemoteMainRepository : RemoteRepository(), MainRepository {
    /**
     * Unlike the other methods, this one takes the token from the caller instead of reading it
     * from Storage.
     */
    override fun getIsNewContentIds(
            token: String,
            personId: Long,
            schoolId: Long,
            groupId: Long): Single<NewContentResponse> {
        // Arguments pass through unchanged (the path one first), with no mapping or error
        // handling added here.
        return dnevnikApi.getIsNewContentIds(
                personId,
                token,
                schoolId,
                groupId
        )
    }

    /**
     * Storage.getAccessToken() is evaluated when this method is called, so a token changed
     * afterwards is not picked up by the returned Single.
     */
    override fun getUserContext(userId: Long): Single<UserContextResponse> =
        dnevnikApi.getUserContext(userId, Storage.getAccessToken())

    override fun changeLanguage(userId: Long, locale: String): Single<BaseResponse> =
        dnevnikApi.changeLanguage(userId, Storage.getAccessToken(), locale)

    override fun getSubscriptionInfo(userId: Long): Single<SubscriptionInfoResponse> =
        dnevnikApi.getSubscriptionInfo(userId, Storage.getAccessToken())

    /**
     * A Completable reports only completion or an error, so the banner tracking call hands back no
     * response body.
     */
    override fun trackFullScreenBannerShown(experimentId: String): Completable =
        dnevnikApi.trackFullScreenBannerShown(experimentId, Storage.getAccessToken())
}
