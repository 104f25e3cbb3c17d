/*
 * Sends the payment calls through the inherited dnevnikApi and adds the access token from Storage.
 */
package ru.jaltatec.app.ui.payments.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.storage.Storage

open class RemotePaymentRepository : RemoteRepository(), PaymentRepository {
    /**
     * The token is read when the method is called, not when the returned Single is subscribed. A
     * later subscription to the same Single therefore sends that same token.
     */
    override fun getSubscriptionInfo(userId: Long): Single<SubscriptionInfoResponse> =
        dnevnikApi.getSubscriptionInfo(userId, Storage.getAccessToken())

    override fun validatePayment(productId: String, purchaseToken: String): Single<BaseResponse> =
        dnevnikApi.validatePayment(Storage.getAccessToken(), productId, purchaseToken)

    override fun trackFullScreenBannerShown(experimentId: String): Completable =
        dnevnikApi.trackFullScreenBannerShown(experimentId, Storage.getAccessToken())
}
