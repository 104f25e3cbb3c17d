package ru.jaltatec.app.ui.payments.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse

interface PaymentRepository {
    fun getSubscriptionInfo(userId: Long): Single<SubscriptionInfoResponse>

    /** The backend checks the store's purchase token and, when it is valid, makes the subscription paid. */
    fun validatePayment(productId: String, purchaseToken: String): Single<BaseResponse>

    fun trackFullScreenBannerShown(experimentId: String): Completable
}
