/*
 * Holds OkHttp interceptors that each wrap chain.proceed with one concern: a platform header,
 * dropping a rejected token, turning error answers into exceptions, tracking payment state, and
 * logging failures. ErrorInterceptor throws for every unsuccessful answer, so an interceptor that
 * runs outside it gets the exception instead of the response. The token dropping works together
 * with RetryManager.observeRetry, which treats an empty stored token as one to renew.
 */
package ru.jaltatec.app.core.networking.interceptors

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Interceptor
import okhttp3.Response
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.ApiException
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp


/** Tells the backend which platform calls it. */
class XPlatformInterceptor : Interceptor {
    /**
     * header replaces any X-Platform value the request already has.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("X-Platform", "Android").build())
}

/** A token the backend no longer accepts is forgotten, so it is not sent again. */
class AuthTokenLifecycleInterceptor(private val settingsRepository: SettingsRepository) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val token = request.header("Access-Token")
        // The token is cleared only while it is still the stored one, so a newer token saved in
        // the meantime is kept.
        if (response.code == 401 && token != null && token == settingsRepository.accessToken) {
            settingsRepository.accessToken = ""
        }
        return response
    }
}

/** Turns an error answer into an ApiException whose message is the backend's description. */
class ErrorInterceptor(private val context: Context, private val gson: Gson) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) return response
        // peekBody copies the body without consuming it, and Long.MAX_VALUE sets no size limit;
        // the response is closed afterwards because it is never returned.
        val body = response.peekBody(Long.MAX_VALUE).string()
        val error = try {
            gson.fromJson(body, BaseResponse::class.java)
        } catch (e: Exception) {
            null
        }
        response.close()
        // A body that fails to parse, or a missing or blank description, falls back to the
        // unknown_error string.
        val message = error?.description?.takeIf { it.isNotBlank() } ?: context.getString(R.string.unknown_error)
        // The HTTP code travels in the exception; RetryManager renews the token when it is 401.
        throw ApiException(response.code, error, message)
    }
}

/** Each answer that reports mobileSubscriptionStatus updates the app's payment state. */
class PaymentStateInterceptor : Interceptor {
    private val gson = Gson()
    /**
     * The getter resolves the provider from the app component on each access.
     */
    private val subscriptionStateProvider get() = DnevnikApp.dnevnikAppComponent.subscriptionStateProvider()

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Every answer is read, whether it succeeded or not; a body that is not JSON parses to
        // null and is ignored.
        val body = response.peekBody(Long.MAX_VALUE).string()
        val json = try {
            gson.fromJson(body, JsonObject::class.java)
        } catch (e: Exception) {
            null
        }
        if (json?.has("mobileSubscriptionStatus") == true) {
            // The same tree is parsed a second time as BaseResponse to read isPaid.
            subscriptionStateProvider.setPaymentState(gson.fromJson(json, BaseResponse::class.java).isPaid)
        }
        return response
    }
}

/** Reports failed calls with the user they failed for. */
class CrashlyticsErrorsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            // The log line holds the code, the method and the path only, for example "500 GET
            // /feed", with no query string.
            Crashlytics.setUserIdentifier(DnevnikApp.dnevnikAppComponent.settingsRepository().userId.toString())
            Crashlytics.log("${response.code} ${chain.request().method} ${chain.request().url.encodedPath}")
        }
        return response
    }
}
