/*
 * Names two ways to hide something, visible only inside its module.
 */
package ru.jaltatec.esiaauthorizator

internal enum class InvisibleType {
    Invisible,
    Gone
}
