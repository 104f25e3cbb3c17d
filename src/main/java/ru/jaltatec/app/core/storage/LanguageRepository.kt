/*
 * Contract for saving and reading a language code, with a non-null fallback.
 */
package ru.jaltatec.app.core.storage

interface LanguageRepository {
    fun setLanguage(language: String)
    fun getLanguage(): String?
    fun getDefaultLanguage(): String
}
