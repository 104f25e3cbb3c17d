/*
 * Implements the menu's remote calls by passing them to the injected API, except subscription
 * info, which goes through the app singleton.
 */
package ru.jaltatec.app.ui.main.sections.menu.repositories

import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.general.DnevnikApp

class MenuRemoteRepositoryImpl(val api: DnevnikApi) : MenuRemoteRepository {
    override fun getSubscriptionInfo(
        token: String,
        userId: Long
    ): Single<SubscriptionInfoResponse> {
        // Skips the injected api and lets the app singleton make this request.
        return DnevnikApp.getInstance().getSubscriptionInfo(token, userId)
    }

    override fun getUserContext(token: String): Single<UserContextResponse> {
        // The user id is read from Storage rather than passed in, and it comes before the token
        // here.
        return api.getUserContext(Storage.getUserId(), token)
    }

    override fun changeLanguage(token: String, userId: Long, locale:String): Single<BaseResponse> {
        // The API takes the user id first, then the token, then the locale.
        return api.changeLanguage(userId, token, locale)
    }
}
