/*
 * Response holding one uploadTask; it has no default, so decoding requires it to be present.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
class TaskStateResponse(
    val uploadTask: Task
) : BaseResponse()
