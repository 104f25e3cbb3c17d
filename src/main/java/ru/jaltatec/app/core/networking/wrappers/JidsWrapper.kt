/*
 * Wraps a plain list of strings in a one-field data class.
 */
package ru.jaltatec.app.core.networking.wrappers

data class JidsWrapper(val jids: List<String>)
