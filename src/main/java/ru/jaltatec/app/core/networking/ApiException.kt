package ru.jaltatec.app.core.networking

import ru.jaltatec.app.core.networking.responses.BaseResponse

/**
 * An error answer of the backend; its message is the one to show. Not an IOException, which
 * stands for a lost connection.
 */
class ApiException(val code: Int, val response: BaseResponse?, message: String) : RuntimeException(message)
