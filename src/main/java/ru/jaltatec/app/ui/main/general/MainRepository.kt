/*
 * Declares the main screen's backend calls as Rx streams: new-content ids for a person in a school
 * and group, the user's context, a language change, subscription info, and a report that a
 * full-screen banner experiment was shown. Only the banner report completes without a value.
 */
package ru.jaltatec.app.ui.main.general

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.NewContentResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse

interface MainRepository {
    fun getIsNewContentIds(token: String, personId: Long, schoolId: Long, groupId: Long): Single<NewContentResponse>
    fun getUserContext(userId: Long): Single<UserContextResponse>
    fun changeLanguage(userId: Long, locale: String): Single<BaseResponse>
    fun getSubscriptionInfo(userId: Long): Single<SubscriptionInfoResponse>
    fun trackFullScreenBannerShown(experimentId: String): Completable
}
