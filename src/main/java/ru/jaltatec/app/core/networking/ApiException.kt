package ru.jaltatec.app.core.networking

import java.io.IOException
import ru.jaltatec.app.core.networking.responses.BaseResponse

/** An error answer of the backend; its message is the one to show. */
class ApiException(val code: Int, val response: BaseResponse?, message: String) : IOException(message)
