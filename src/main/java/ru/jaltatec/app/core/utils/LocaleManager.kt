/*
 * Applies the app language to an Android Context, reading and saving the choice through a
 * LanguageRepository. setLocale reuses the stored language, falling back to Russian, while
 * setNewLocale saves the new code before applying it. Both paths build a Locale, make it the JVM
 * default and return a Context that carries it. The companion fixes the language list per build
 * flavour, and both Storage.getDefaultLanguage and getLocaleByLang search that list.
 */
package ru.jaltatec.app.core.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale
import ru.jaltatec.app.BuildConfig
import ru.jaltatec.app.core.storage.LanguageRepository

class LocaleManager(private var languageRepository: LanguageRepository) {

    companion object {
        /**
         * Storage reads and writes the language under this same key.
         */
        const val LANGUAGE_KEY = "language_key"

        val LOCALE_RUSSIAN = CultureCode("ru", "ru-RU")
        val LOCALE_KAZAKH = CultureCode("kk", "kk-KZ")
        val LOCALE_UZBEK_L = CultureCode("uz", "uz-Latn-UZ")
        val LOCALE_UZBEK_R = CultureCode("ruz", "uz-Cyrl-UZ")

        // Kazakh is offered only in the DnevnikKz build
        private val availableLanguages: Array<CultureCode> = when (BuildConfig.FLAVOR) {
            "DnevnikKz" -> arrayOf(LOCALE_RUSSIAN, LOCALE_KAZAKH)
            else -> arrayOf(LOCALE_RUSSIAN)
        }

        fun getAvailableLanguages(): Array<CultureCode> {
            return availableLanguages
        }
    }

    fun setLocale(c: Context): Context {
        return updateResources(c, getLanguage())
    }

    fun setNewLocale(c: Context, language: String): Context {
        persistLanguage(language)
        return updateResources(c, language)
    }

    private fun getLanguage(): String {
        return languageRepository.getLanguage() ?: LOCALE_RUSSIAN.language
    }

    private fun persistLanguage(language: String) {
        languageRepository.setLanguage(language)
    }

    private fun updateResources(context: Context, language: String): Context {
        var ctx = context
        // "ruz" becomes Uzbek with region UZ and "uz" becomes Uzbek with no region; any other code
        // is passed to Locale unchanged.
        var locale = when (language) {
            "uz" -> Locale("uz")
            "ruz" -> Locale("uz", "UZ")
            else -> Locale(language)
        }
        // Changes the process-wide default, so anything that uses Locale.getDefault is affected as
        // well.
        Locale.setDefault(locale)

        val res = ctx.resources
        val config = Configuration(res.configuration)

        // From API 17, a new Context is returned and the passed one keeps its old configuration,
        // so callers must use the return value. Older versions change the shared resources in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
            ctx = ctx.createConfigurationContext(config)
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
            res.updateConfiguration(config, res.displayMetrics)
        }
        return ctx
    }

    fun getLocaleByLang(lang: String?): CultureCode? {
        // Matches only the short code, ignoring case; codes outside the flavour list, such as
        // "uz", return null.
        for (code in getAvailableLanguages()) {
            if (code.language.equals(lang, ignoreCase = true)) {
                return code
            }
        }
        return null
    }
}
