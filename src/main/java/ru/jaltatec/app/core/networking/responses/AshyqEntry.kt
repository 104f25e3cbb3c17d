/*
 * Holds a name, a bin_iin string, an optional entry and an optional list of status codes.
 */
package ru.jaltatec.app.core.networking.responses

data class AshyqEntry(
    val name: String,
    val bin_iin: String,
    val entry: String?,
    val statuses: List<Int>?,
) {}
