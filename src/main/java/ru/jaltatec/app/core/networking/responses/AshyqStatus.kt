/*
 * Named integer constants 1 to 4; being const, they can be used directly in when branches.
 */
package ru.jaltatec.app.core.networking.responses

object AshyqStatus {
    const val RED = 1
    const val YELLOW = 2
    const val GREEN = 3
    const val BLUE = 4
}
