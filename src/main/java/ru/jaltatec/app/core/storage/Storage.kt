/*
 * Keeps session, user and settings values in one private SharedPreferences file, which init must
 * open before anything is stored. Until then, most reads return their fallback values and writes
 * are skipped, but getLastAccount throws. setLoginData writes the login data in one commit and
 * removeUser clears it. The selected person and the user context are stored as Gson JSON strings.
 * The object also serves as the LanguageRepository for LocaleManager, keeping the language under
 * LocaleManager.LANGUAGE_KEY.
 */
package ru.jaltatec.app.core.storage

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import com.google.gson.Gson
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.utils.LocaleManager

object Storage : LanguageRepository {
    private const val KEY_CURRENT_PERSON = "currentPerson"
    private const val KEY_USER_CONTEXT = "userContext"
    private const val KEY_ACCESS_TOKEN = "accessToken"
    private const val KEY_USER_ID = "userId"
    private const val KEY_REFRESH_TOKEN = "refreshToken"
    private const val KEY_TOKEN_EXPIRES = "token_expires_timestamp"
    private const val KEY_BACKEND_PAYMENT_ENABLED = "backend_payment_enabled"

    /**
     * Null until init runs; readable from outside, so other code can reach the same preferences.
     */
    var storage: SharedPreferences? = null
        private set

    fun init(context: Context) {
        // Only the first call opens the file; later calls keep the existing instance, whatever
        // context they pass.
        if (storage == null) {
            storage = context.getSharedPreferences(context.packageName + ".storage", Context.MODE_PRIVATE)
        }
    }

    // Callers read these both as properties and through their getters
    val accessToken: String @JvmName("accessToken") get() = getAccessToken()
    val userId: Long @JvmName("userId") get() = getUserId()
    val selectedPerson: ContextPerson? @JvmName("selectedPerson") get() = getSelectedPerson()
    val userContext: UserContextResponse @JvmName("userContext") get() = getUserContext()

    fun getAccessToken(): String {
        // Returns a one-space string when the key is absent or storage is not open.
        return storage?.getString(KEY_ACCESS_TOKEN, " ") ?: " "
    }

    fun getUserId(): Long {
        return storage?.getLong(KEY_USER_ID, 0L) ?: 0L
    }

    fun getLastAccount(): String {
        // Unlike the other getters, this throws if init has not run. The account key is the same
        // literal that setLoginData writes.
        return storage!!.getString("current_account", "")!!
    }

    /**
     * All five values go into one synchronous commit, so they are stored together. Returns null if
     * storage is not open, otherwise commit's success flag.
     */
    fun setLoginData(loginData : LoginResponse, login: String): Boolean? {
        return storage?.edit()?.putString(KEY_ACCESS_TOKEN, loginData.accessToken)
            ?.putString("current_account", login)
            ?.putString(KEY_REFRESH_TOKEN, loginData.refreshToken)
            ?.putLong(KEY_USER_ID, loginData.userId)
            ?.putLong(KEY_TOKEN_EXPIRES, loginData.tokenExpiration)
            ?.commit()
    }

    fun removeUser(): Boolean? {
        // The access token is overwritten rather than removed, so afterwards getAccessToken
        // returns the written value instead of its one-space fallback.
        invalidateToken()
        return storage?.edit()
            ?.remove("current_account")
            ?.remove(KEY_REFRESH_TOKEN)
            ?.remove(KEY_USER_ID)
            ?.remove(KEY_TOKEN_EXPIRES)
            ?.commit()
    }

    fun updateToken(token: String) {
        // apply writes to disk in the background, but readers in the same process see the new
        // value at once.
        storage?.edit()?.putString(KEY_ACCESS_TOKEN, token)?.apply()
    }

    fun rememberSelectedPerson(person: ContextPerson) {
        val json = Gson().toJson(person)

        storage?.edit()?.putString(KEY_CURRENT_PERSON, json)?.apply()
    }

    fun getSelectedPerson(): ContextPerson? {
        // With no stored person, the "{}" default parses into an object built from empty JSON
        // rather than null. Null comes back only when storage is not open, since Gson returns null
        // for null input.
        val serializedPerson = storage?.getString(KEY_CURRENT_PERSON, "{}")

        return Gson().fromJson(serializedPerson, ContextPerson::class.java)
    }

    fun storeUserContext(userContext: UserContextResponse) {
        val json = Gson().toJson(userContext)
        storage?.edit()?.putString(KEY_USER_CONTEXT, json)?.apply()
    }

    fun getUserContext(): UserContextResponse {
        // As with the selected person, a missing key yields an object parsed from empty JSON.
        val serializedUserContext = storage?.getString(KEY_USER_CONTEXT, "{}")

        return Gson().fromJson(serializedUserContext, UserContextResponse::class.java)
    }

    fun removeLastSelectedPerson() {
        // After removal, getSelectedPerson falls back to the "{}" default.
        storage?.edit()?.remove(KEY_CURRENT_PERSON)?.apply()
    }

    private fun invalidateToken(): Boolean? {
        // commit blocks until the value is written, so the overwrite is finished before removeUser
        // edits the other keys.
        return storage?.edit()?.putString(KEY_ACCESS_TOKEN, "123")?.commit()
    }

    override fun setLanguage(language: String) {
        storage?.edit()?.putString(LocaleManager.LANGUAGE_KEY, language)?.commit()
    }

    override fun getLanguage(): String? {
        // The default is computed on every call, even when a language is already stored.
        return storage?.getString(LocaleManager.LANGUAGE_KEY, getDefaultLanguage())
    }

    override fun getDefaultLanguage(): String {
        // Starts from Russian and switches to the available culture whose code matches the system
        // locale. For example, a "kk" device locale gives "kk" only in the flavour that offers
        // Kazakh, and "ru" everywhere else.
        var currentCode = LocaleManager.LOCALE_RUSSIAN.language
        for (code in LocaleManager.getAvailableLanguages()) {
            if(code.language == Resources.getSystem().configuration.locale.language){
                currentCode = code.language
            }
        }
        return currentCode
    }

    fun setBackendPaymentState(backendPaymentState: Boolean) {
        storage?.edit()?.putBoolean(KEY_BACKEND_PAYMENT_ENABLED, backendPaymentState)?.apply()
    }

    fun getBackendPaymentState(): Boolean {
        // Reads false when the flag was never set or storage is not open.
        return storage?.getBoolean(KEY_BACKEND_PAYMENT_ENABLED, false) ?: false
    }
}
