/*
 * Declares the remote calls the menu needs: fetching subscription info and user context, and
 * changing the language. Each returns an RxJava Single that emits one response.
 */
package ru.jaltatec.app.ui.main.sections.menu.repositories

import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse

interface MenuRemoteRepository {

    fun getSubscriptionInfo(token: String, userId: Long): Single<SubscriptionInfoResponse>

    fun getUserContext(token: String):Single<UserContextResponse>

    fun changeLanguage(token: String, userId: Long, locale:String):Single<BaseResponse>
}
