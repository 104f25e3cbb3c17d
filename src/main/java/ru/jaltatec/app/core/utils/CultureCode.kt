/*
 * Pairs a short language code with a full locale tag such as "ru-RU".
 */
package ru.jaltatec.app.core.utils

data class CultureCode (
    val language : String,
    val locale   : String
)
